/*
 * Keeps the signed-in session and the price settings in static fields, so every caller in the
 * process reads the same values until a setter replaces them. Price text is built in two steps:
 * convertToPrice multiplies a base price by the rate, then formatPrice puts the sign and currency
 * symbol around formatNumber, which follows the configured precision and decimal symbol.
 * parseFloat reads back the output of formatNumber by turning that same symbol into a dot.
 * formatTime stands apart and turns server timestamps into device-local text.
 */
package com.bribedor.app.util;

import com.bribedor.app.lib.model.config.ConfigPriceFormat;
import com.bribedor.app.lib.model.customer.Customer;
import com.bribedor.app.lib.model.directory.Currency;
import com.bribedor.app.lib.model.staff.Staff;
import com.bribedor.app.lib.model.store.Store;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * State of the signed-in session (filled at sign-in) and the price formatting that follows the
 * store's currency. Prices of the server are in the base currency; convertToPrice gives them in
 * the current currency.
 */
public class ConfigUtil {
    /**
     * Pattern of the server timestamps, which formatTime reads in UTC.
     */
    private static final String SERVER_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private static Staff mStaff;
    private static List<Store> mListStore;
    private static Store mStore;
    /**
     * Held as text; getStoreId parses it, so a non-numeric id throws NumberFormatException there.
     */
    private static String mStoreId;
    private static Customer mCustomerGuest;
    private static Currency mCurrentCurrency;
    /**
     * Starts at 1 so prices pass unchanged until a rate is set; a rate of 0 makes
     * convertToBasePrice return infinity, or NaN for a zero price.
     */
    private static float mCurrencyRate = 1;
    private static ConfigPriceFormat mConfigPriceFormat;
    private static boolean mEnableGiftCard;
    private static boolean mEnableRewardPoint;
    private static boolean mEnableStoreCredit;
    private static boolean mCheckActiveKey;
    private static boolean mIsDevLicense;

    public static Staff getStaff() {
        return mStaff;
    }

    public static void setStaff(Staff staff) {
        mStaff = staff;
    }

    public static List<Store> getListStore() {
        return mListStore;
    }

    public static void setListStore(List<Store> listStore) {
        mListStore = listStore;
    }

    public static Store getStore() {
        return mStore;
    }

    public static void setStore(Store store) {
        mStore = store;
    }

    /**
     * 0 while no store was chosen (sign-in gave no store list).
     */
    public static int getStoreId() {
        return mStoreId == null ? 0 : Integer.parseInt(mStoreId);
    }

    public static void setStoreId(String storeId) {
        mStoreId = storeId;
    }

    public static Customer getCustomerGuest() {
        return mCustomerGuest;
    }

    public static void setCustomerGuest(Customer customerGuest) {
        mCustomerGuest = customerGuest;
    }

    public static Currency getCurrentCurrency() {
        return mCurrentCurrency;
    }

    public static void setCurrentCurrency(Currency currency) {
        mCurrentCurrency = currency;
    }

    /**
     * Rate of the current currency to the base currency.
     */
    public static void setCurrencyRate(float currencyRate) {
        mCurrencyRate = currencyRate;
    }

    public static ConfigPriceFormat getConfigPriceFormat() {
        return mConfigPriceFormat;
    }

    public static void setConfigPriceFormat(ConfigPriceFormat configPriceFormat) {
        mConfigPriceFormat = configPriceFormat;
    }

    public static boolean isEnableGiftCard() {
        return mEnableGiftCard;
    }

    public static void setEnableGiftCard(boolean enable) {
        mEnableGiftCard = enable;
    }

    public static boolean isEnableRewardPoint() {
        return mEnableRewardPoint;
    }

    public static void setEnableRewardPoint(boolean enable) {
        mEnableRewardPoint = enable;
    }

    public static boolean isEnableStoreCredit() {
        return mEnableStoreCredit;
    }

    public static void setEnableStoreCredit(boolean enable) {
        mEnableStoreCredit = enable;
    }

    /**
     * Whether the server's active key was verified at sign-in.
     */
    public static boolean isCheckActiveKey() {
        return mCheckActiveKey;
    }

    public static void setCheckActiveKey(boolean checkActiveKey) {
        mCheckActiveKey = checkActiveKey;
    }

    public static boolean isDevLicense() {
        return mIsDevLicense;
    }

    public static void setIsDevLicense(boolean isDevLicense) {
        mIsDevLicense = isDevLicense;
    }

    public static float convertToPrice(float basePrice) {
        // Example: rate 0.9 turns base 10 into 9; convertToBasePrice divides to go back, up to
        // float rounding.
        return basePrice * mCurrencyRate;
    }

    public static float convertToBasePrice(float price) {
        return price / mCurrencyRate;
    }

    /**
     * The number with the store's decimals and decimal symbol, e.g. "12.50".
     */
    public static String formatNumber(float number) {
        // Two decimals when no price format has been set.
        int precision = mConfigPriceFormat == null ? 2 : mConfigPriceFormat.getPrecision();
        // Precision 3 gives "0.000"; 0 or less gives "0", rounding half-even to whole numbers. The
        // pattern has no grouping, so 1234.5 prints as "1234.50".
        StringBuilder pattern = new StringBuilder("0");
        if (precision > 0) {
            pattern.append('.');
            for (int i = 0; i < precision; i++) {
                pattern.append('0');
            }
        }
        // US symbols keep '.' and ASCII digits whatever the device locale; only the first
        // character of the configured symbol replaces the dot.
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
        if (mConfigPriceFormat != null && !StringUtil.isNullOrEmpty(mConfigPriceFormat.getDecimalSymbol())) {
            symbols.setDecimalSeparator(mConfigPriceFormat.getDecimalSymbol().charAt(0));
        }
        return new DecimalFormat(pattern.toString(), symbols).format(number);
    }

    /**
     * The number with the current currency's symbol, e.g. "$12.50" or "-$3.00".
     */
    public static String formatPrice(float price) {
        String symbol = mCurrentCurrency == null ? "" : mCurrentCurrency.getCurrencySymbol();
        // The absolute value is formatted so the minus lands before the symbol; -0.001 still
        // counts as negative and shows as "-$0.00" with a "$" symbol and two decimals.
        String number = formatNumber(Math.abs(price));
        return (price < 0 ? "-" : "") + (symbol == null ? "" : symbol) + number;
    }

    /**
     * Formats a number written with a "." decimal point.
     */
    public static String formatPrice(String price) {
        // Reads with Float.parseFloat, not the store's symbol: "12,5" throws NumberFormatException
        // and null throws NullPointerException.
        return formatPrice(Float.parseFloat(price));
    }

    /**
     * Formats a base-currency price in the current currency.
     */
    public static String formatPriceProduct(float basePrice) {
        return formatPrice(convertToPrice(basePrice));
    }

    public static String addZeroPrice() {
        return formatPrice(0f);
    }

    /**
     * A quantity without needless decimals, e.g. "2" or "1.5".
     */
    public static String formatQuantity(float quantity) {
        // Rounds to at most four decimals and always uses '.': 1.23456 gives "1.2346".
        return new DecimalFormat("0.####", new DecimalFormatSymbols(Locale.US)).format(quantity);
    }

    /**
     * Reads a number written with the store's decimal symbol.
     */
    public static float parseFloat(String number) {
        if (mConfigPriceFormat != null && !StringUtil.isNullOrEmpty(mConfigPriceFormat.getDecimalSymbol())) {
            // Example: with "," the text "12,5" becomes "12.5" and gives 12.5; grouping marks are
            // not removed, so "1.234,5" becomes "1.234.5" and parsing throws.
            number = number.replace(mConfigPriceFormat.getDecimalSymbol(), ".");
        }
        return Float.parseFloat(number);
    }

    /**
     * A server time (UTC) in the device's time zone and date format; unreadable text is returned
     * as it is.
     */
    public static String formatTime(String serverTime) {
        if (StringUtil.isNullOrEmpty(serverTime)) {
            return serverTime;
        }
        // Built per call, so threads never share a SimpleDateFormat, which is not thread-safe;
        // Locale.US fixes how the digits are read.
        SimpleDateFormat serverFormat = new SimpleDateFormat(SERVER_TIME_FORMAT, Locale.US);
        // Example: 12:00:00 from the server shows as 19:00 on a device in UTC+7.
        serverFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            Date date = serverFormat.parse(serverTime);
            // Short date and time style of the default locale, in the device's time zone.
            return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(date);
        } catch (ParseException e) {
            // Text whose start does not match the pattern is returned unchanged.
            return serverTime;
        }
    }
}
