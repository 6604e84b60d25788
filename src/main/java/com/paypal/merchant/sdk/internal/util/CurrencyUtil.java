/*
 * Static helpers that turn amounts and ISO 4217 codes into display text: symbols, decimal
 * separators, fraction digits, symbol position and a country-to-currency table. Locale lookups go
 * through getLocaleFromCurrencyCode, which scans the available locales and caches each match in
 * LOCALES. JPY and HKD take a separate path through
 * formatAmountWithoutDecimalWithCurrencySymbolAndNoSpace, which places the symbol itself and
 * applies fixed digit patterns. Other currencies use NumberFormat.getCurrencyInstance with the
 * locale found for their code.
 */
package com.paypal.merchant.sdk.internal.util;

import com.paypal.merchant.sdk.internal.domain.Country;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CurrencyUtil {

    /**
     * currency symbol appears on the left side of the amount
     */
    public static final int CURRENCY_SYMBOL_LEFT = 0;

    /**
     * currency symbol appears on the right side of the amount
     */
    private static final int CURRENCY_SYMBOL_RIGHT = 1;

    /**
     * International currency code for Euros
     */
    public static final String EUR_CURRENCY = "EUR";
    /**
     * Built once at class load from the default locale; getCurrencySymbolLocation changes its
     * currency on each call, which is why that method is synchronized.
     */
    private static NumberFormat currencyFormatter = DecimalFormat.getCurrencyInstance(getApplicatonDefaultLocale());
    /**
     * Parsed lazily by getSupportedCurrencies; each entry is trimmed, so the spaces after the
     * commas do no harm.
     */
    private static String supportedISO4217Currencies = "AUD, BRL, CAD, CZK, DKK, EUR, HKD, HUF, ILS, JPY, " +
            "MYR, MXN, NOK, NZD, PHP, PLN, GBP, SGD, SEK, CHF, TWD, THB, USD";
    public static final String CURRENCY_JAPAN = "JPY";
    public static final String CURRENCY_HONGKONG = "HKD";
    /**
     * Checked with indexOf in decimalsAllowedForCurrency; these codes get the whole-number pattern
     * in formatAmount.
     */
    private static String decimalsNotAllowedStrings = "JPY, HUF, TWD";
    private static final Locale LOCALE_WITH_PERIOD = Locale.US;
    private static final Locale LOCALE_WITH_COMMA = Locale.GERMANY;

    /**
     * The pattern #.## prints at most two fraction digits and drops trailing zeros, so 12.50
     * becomes 12.5 and 3.00 becomes 3.
     */
    private static final DecimalFormat STRIP_TRAILING_ZEROS_DECIMAL_FORMAT = new DecimalFormat("#.##");
    /**
     * Maps a currency code to the first matching locale; only successful lookups are stored.
     */
    private static final Map<String, Locale> LOCALES = new HashMap<String, Locale>();
    private static List<Currency> supportedCurrencies = null;

    private static Locale getApplicatonDefaultLocale() {
        Locale locale = Locale.getDefault();

        // A locale missing its country or its language, such as a language-only one, is replaced
        // by Locale.US so the currency formatter gets a full locale.
        if (locale.getCountry().equals("") || locale.getLanguage().equals("")) {
            // incomplete default locale, fall back to US
            locale = Locale.US;
        }
        return locale;
    }

    protected static String formatAmountWithoutDecimalWithCurrencySymbolAndNoSpace(double amount, String currencySymbol, boolean formatAmount) {
        return formatAmountWithoutDecimalWithCurrencySymbolAndNoSpace(amount, currencySymbol, formatAmount, false);
    }

    private static String formatAmountWithoutDecimalWithCurrencySymbolAndNoSpace(double amount, String currencySymbol,
                                                                                 boolean formatAmount, boolean isPercent) {
        // A locale that uses this currency supplies the local symbol; when none is found,
        // Currency.getSymbol gives the symbol for the default locale instead.
        Locale strCountryCode = getLocaleFromCurrencyCode(currencySymbol);
        String strCurrencySymbol;

        if(strCountryCode != null) {
            DecimalFormatSymbols decimalFormatSymbols = DecimalFormatSymbols.getInstance(strCountryCode);
            strCurrencySymbol = decimalFormatSymbols.getCurrencySymbol();
        }
        else {
            strCurrencySymbol = Currency.getInstance(currencySymbol).getSymbol();
        }

        // Divides by 100 except for JPY and HKD, so 1234 with USD becomes 12.34 while 1234 with
        // JPY stays 1234. Because && binds tighter than ||, isPercent forces the division for
        // every currency.
        if(!currencySymbol.equals(CURRENCY_JAPAN) && !currencySymbol.equals(CURRENCY_HONGKONG) || isPercent) {
            amount /= 100.0;
        }

        boolean prefix = getCurrencySymbolLocation(currencySymbol) == CURRENCY_SYMBOL_LEFT;

        // When the symbol lookup returns the bare code, no symbol is printed, so the code is not
        // shown next to the amount.
        if(strCurrencySymbol.equals(currencySymbol)) {
            strCurrencySymbol = "";
        }

        return new StringBuilder()
                .append(prefix ? strCurrencySymbol : "")
                .append(formatAmount ? formatAmount(amount, currencySymbol) : Double.toString(amount))
                .append(prefix ? "" : strCurrencySymbol)
                .toString();
    }

    /**
     * Formats the amount with the decimal separator used for the given
     * currency and the number of fraction digits it allows.
     */
    private static String formatAmount(double amount, String currencyString) {
        DecimalFormat formatter;

        // Only the separator character is taken from the locale: German symbols give a comma and
        // US symbols a period.
        if(getDecimalString(currencyString).equals(",")) {
            formatter = (DecimalFormat) DecimalFormat.getInstance(LOCALE_WITH_COMMA);
        }
        else {
            formatter = (DecimalFormat) DecimalFormat.getInstance(LOCALE_WITH_PERIOD);
        }

        // JPY, HUF and TWD get whole numbers, HKD gets one fraction digit and all others get two.
        // For example, 12.3 prints as 12.30 with a period locale or as 12,30 with a comma locale.
        // None of the patterns contains a grouping separator.
        String formatString = "#######0";

        if(decimalsAllowedForCurrency(currencyString)) {

            if(currencyString.equalsIgnoreCase(CURRENCY_HONGKONG))
                formatString = "#####0.0";
            else
                formatString = "#####0.00";

        }

        formatter.applyPattern(formatString);

        return formatter.format(amount);
    }

    public static List<Currency> getSupportedCurrencies() {
        if(supportedCurrencies == null) {
            supportedCurrencies = new ArrayList<Currency>();
            // Split on commas; trim removes the space before each code, which Currency.getInstance
            // would otherwise reject.
            String[] codeStrings = supportedISO4217Currencies.split(",");

            for(String code : codeStrings) {
                supportedCurrencies.add(Currency.getInstance(code.trim()));
            }

            // Sorted once with CurrencyComparator; later calls return this same list instance.
            Collections.sort(supportedCurrencies, new CurrencyComparator());
        }
        return supportedCurrencies;
    }

    private static boolean decimalsAllowedForCurrency(String currencyString) {
        // Uppercases first so lower-case codes also match the list.
        return decimalsNotAllowedStrings.indexOf(currencyString.toUpperCase()) == -1;
    }

    /**
     * This will return CURRENCY_SYMBOL_LEFT or CURRENCY_SYMBOL_RIGHT depending
     * on where the default locale's currency format places the symbol of the
     * given currency. It's not supposed to be perfect.
     *
     * @return the location of the currency symbol.
     */
    public static synchronized int getCurrencySymbolLocation(String currencyCodeString) {
        // Formats 1234.56 with the requested currency in the default locale. If the text starts
        // with the digit 1, the symbol follows the number; otherwise it precedes it. A US default
        // locale gives $1,234.56, so the symbol is on the left.
        currencyFormatter.setCurrency(Currency.getInstance(currencyCodeString));
        String fmt = currencyFormatter.format(1234.56);

        if(fmt.indexOf('1') == 0) {
            return CURRENCY_SYMBOL_RIGHT;
        }
        else {
            return CURRENCY_SYMBOL_LEFT;
        }
    }

    private static String getDecimalString(String currencyCodeString) {

        String decimal;
        // Formats 1.56 with pattern 0.00 using the default locale's symbols: 1.56 has a period
        // after index 0 and yields a period, while 1,56 has none and yields a comma.
        DecimalFormat temp = new DecimalFormat("0.00");
        temp.setCurrency(Currency.getInstance(currencyCodeString));

        String tempValue = temp.format(1.56);
        int decimalOffset = tempValue.indexOf('.');

        if(decimalOffset > 0)
            decimal = ".";
        else
            decimal = ",";

        return decimal;

    }

    public static String getCurrencyCodeForCountry(Country c) {
        return getCurrencyCodeForCountry(c.getCode());
    }

    public static String getCurrencyCodeForCountry(String strCountryCode) {

        // Matching is case-insensitive, and both GB and UK map to GBP; ZA, and any country not
        // listed, gets USD.
        if(strCountryCode.equalsIgnoreCase("AU")) return "AUD";
        else if(strCountryCode.equalsIgnoreCase("GB")) return "GBP";
        else if(strCountryCode.equalsIgnoreCase("UK")) return "GBP";
        else if(strCountryCode.equalsIgnoreCase("CA")) return "CAD";
        else if(strCountryCode.equalsIgnoreCase("AT")) return "EUR";
        else if(strCountryCode.equalsIgnoreCase("CZ")) return "CZK";
        else if(strCountryCode.equalsIgnoreCase("DK")) return "DKK";
        else if(strCountryCode.equalsIgnoreCase("FR")) return "EUR";
        else if(strCountryCode.equalsIgnoreCase("DE")) return "EUR";
        else if(strCountryCode.equalsIgnoreCase("HU")) return "HUF";
        else if(strCountryCode.equalsIgnoreCase("HK")) return "HKD";
        else if(strCountryCode.equalsIgnoreCase("IE")) return "EUR";
        else if(strCountryCode.equalsIgnoreCase("IT")) return "EUR";
        else if(strCountryCode.equalsIgnoreCase("NL")) return "EUR";
        else if(strCountryCode.equalsIgnoreCase("PL")) return "PLN";
        else if(strCountryCode.equalsIgnoreCase("PT")) return "EUR";
        else if(strCountryCode.equalsIgnoreCase("ES")) return "EUR";
        else if(strCountryCode.equalsIgnoreCase("SE")) return "SEK";
        else if(strCountryCode.equalsIgnoreCase("ZA")) return "USD";
        else if(strCountryCode.equalsIgnoreCase("NZ")) return "NZD";
        else if(strCountryCode.equalsIgnoreCase("LT")) return "EUR";
        else if(strCountryCode.equalsIgnoreCase("JP")) return "JPY";
        else {
            return "USD";
        }
    }

    /**
     * Finds a locale whose currency matches the provided currency code. This
     * iterates over the full list of available locales on the first lookup and
     * caches the result; returns null when no locale matches.
     */
    private static Locale getLocaleFromCurrencyCode(String strCode) {
        Locale locale = null;

        // On a cache miss every available locale is scanned and the first whose currency format
        // reports this code is returned. A code with no match is not cached, so it is scanned
        // again on each call.
        if(!LOCALES.containsKey(strCode)) {
            Locale[] locs = NumberFormat.getAvailableLocales();

            for(Locale loc : locs) {
                String iso = NumberFormat.getCurrencyInstance(loc).getCurrency().getCurrencyCode();

                if(strCode.equals(iso)) {
                    locale = loc;
                    LOCALES.put(strCode, locale);
                    return locale;
                }
            }

            locale = null;
        }
        else {
            locale = LOCALES.get(strCode);
        }

        return locale;
    }

    /**
     * Gets currency symbol for a given currency code.
     *
     * @param currencyCode A string for which the currency symbol is to be obtained.
     * @return The currency symbol as string.
     */
    public static String getCurrencySymbol(String currencyCode) {
        Locale strCountryCode = getLocaleFromCurrencyCode(currencyCode);

        // The symbol comes from the first locale that uses this currency, not from the default
        // locale.
        DecimalFormatSymbols decimalFormatSymbols = DecimalFormatSymbols.getInstance(strCountryCode);

        return decimalFormatSymbols.getCurrencySymbol();
    }

    /**
     * Returns the number of fraction digits for a given currency code.
     *
     * @param currencyCode A string representing the currency code for which the fraction
     *                     digits count is needed.
     * @return An integer indicating the number of fraction digits for the
     * given currency code.
     */
    public static int getDefaultFractionDigits(String currencyCode) {
        // Null-safe because the constants are the receivers: null, or any code other than JPY and
        // HKD, yields 2.
        return CURRENCY_JAPAN.equals(currencyCode) ?
                0 : CURRENCY_HONGKONG.equals(currencyCode) ?
                1 : 2;
    }

    /**
     * Formats the value with at most two fraction digits, dropping trailing zeros.
     */
    protected static String formatStripTrailingZeros(BigDecimal bigDecimal) {
        return STRIP_TRAILING_ZEROS_DECIMAL_FORMAT.format(bigDecimal);
    }

    /**
     * @param price  double value to be formatted into a string
     * @param locale locale whose country decides the currency format
     * @return The formatted currency as a string.
     */
    @Deprecated
    protected static String toFormattedCurrency(Double price, Locale locale) {
        String symbol;
        // Chooses by the locale's country: JP and HK go through the symbol-placing helper with
        // formatting on, and because those currencies skip the division by 100, the price is
        // printed as given.
        if(locale.getCountry().equals("JP")) {
            symbol = formatAmountWithoutDecimalWithCurrencySymbolAndNoSpace(price, CurrencyUtil.CURRENCY_JAPAN, true);
        }
        else if(locale.getCountry().equals("HK")) {
            symbol = formatAmountWithoutDecimalWithCurrencySymbolAndNoSpace(price, CurrencyUtil.CURRENCY_HONGKONG, true);
        }
        else {
            final NumberFormat numberFormat = NumberFormat.getCurrencyInstance(locale);
            symbol = numberFormat.format(price);
        }
        return symbol;
    }

    protected static String toFormattedCurrency(Double price, Currency currency) {
        String symbol;
        if(currency.getCurrencyCode().equals(CurrencyUtil.CURRENCY_JAPAN)) {
            symbol = formatAmountWithoutDecimalWithCurrencySymbolAndNoSpace(price, CurrencyUtil.CURRENCY_JAPAN, true);
        }
        else if(currency.getCurrencyCode().equals(CurrencyUtil.CURRENCY_HONGKONG)) {
            symbol = formatAmountWithoutDecimalWithCurrencySymbolAndNoSpace(price, CurrencyUtil.CURRENCY_HONGKONG, true);
        }
        else {
            // Other currencies use the currency format of the first locale that uses this code, so
            // the symbol and separators follow that locale.
            final NumberFormat numberFormat = NumberFormat.getCurrencyInstance(getLocaleFromCurrencyCode(currency.getCurrencyCode()));
            symbol = numberFormat.format(price);
        }
        return symbol;
    }

    protected static String toFormattedCurrencyNoSymbol(Double price, Currency currency) {
        String symbol;
        if(currency.getCurrencyCode().equals(CurrencyUtil.CURRENCY_JAPAN)) {
            symbol = formatAmountWithoutDecimalWithCurrencySymbolAndNoSpace(price, CurrencyUtil.CURRENCY_JAPAN, true);
        }

        else if(currency.getCurrencyCode().equals(CurrencyUtil.CURRENCY_HONGKONG)) {
            symbol = formatAmountWithoutDecimalWithCurrencySymbolAndNoSpace(price, CurrencyUtil.CURRENCY_HONGKONG, true);
            // formatAmount can pick a comma separator, so the comma is turned back into a period
            // before the final filter.
            symbol = symbol.replace(',', '.');
        }

        else {
            final NumberFormat numberFormat = NumberFormat.getCurrencyInstance(getLocaleFromCurrencyCode(currency.getCurrencyCode()));
            symbol = numberFormat.format(price);
            DecimalFormatSymbols formatSymbols = ((DecimalFormat) numberFormat).getDecimalFormatSymbols();
            // Grouping separators are removed and the monetary decimal separator becomes a period:
            // with a German locale, 1234.5 EUR formats as 1.234,50 €, then becomes 1234,50 €, then
            // 1234.50 €.
            symbol = symbol.replace(String.valueOf(formatSymbols.getGroupingSeparator()), "")
                    .replace(formatSymbols.getMonetaryDecimalSeparator(), '.');
        }

        // Keeps only digits and periods, dropping the symbol, spaces and any sign, so 1234.50 €
        // becomes 1234.50.
        symbol = symbol.replaceAll("[^0-9.]", "");
        return symbol;
    }
}
