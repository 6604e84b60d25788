package com.paypal.merchant.sdk.internal.util;

import com.paypal.merchant.sdk.internal.SDKCore;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Currency;

/**
 * Rounding helpers, all HALF_UP. The currency-based methods keep 0 digits for JPY, 1 for HKD and 2
 * for others; the tax methods always keep 2.
 */
public class BigDecimalUtils {
    private static Currency _currency = null;

    /**
     * Rounds the double value "doubleItem" half up to the fraction digits of the SDK's default currency.
     *
     * @param doubleItem A double value to be rounded.
     * @return A rounded String value.
     */
    public static String formatAsString(final double doubleItem) {
        // BigDecimal.valueOf(double) uses the double's shortest decimal form, so 2.675 rounds to
        // 2.68.
        BigDecimal bd = BigDecimal.valueOf(doubleItem);
        return formatAsString(bd);
    }

    /**
     * A null counts as zero. compareTo ignores scale, so 0.00 is zero too.
     */
    public static boolean isZero(BigDecimal d){
        return d == null || d.compareTo(BigDecimal.ZERO) == 0;
    }

    /**
     * Rounds the double value "doubleItem" half up to the fraction digits of the SDK's default currency.
     *
     * @param doubleItem A double value to be rounded.
     * @return A rounded Double value.
     */
    public static Double formatAsDouble(final double doubleItem) {
        BigDecimal bd = BigDecimal.valueOf(doubleItem);
        return formatAsDouble(bd);
    }

    /**
     * Takes a String value and rounds it half up to the fraction digits of the SDK's default currency.
     *
     * @param stringItem A string value to be rounded.
     * @return A rounded String value.
     */
    public static String formatAsString(final String stringItem) {
        // The String form is exact: "2.675" rounds to 2.68. A non-numeric or empty string throws
        // NumberFormatException.
        BigDecimal bd = new BigDecimal(stringItem);
        return formatAsString(bd);
    }

    /**
     * Takes a String value and rounds it half up to the fraction digits of the SDK's default currency.
     *
     * @param stringItem A string value to be rounded.
     * @return A rounded Double value.
     */
    public static Double formatAsDouble(final String stringItem) {
        BigDecimal bd = new BigDecimal(stringItem);
        return formatAsDouble(bd);
    }

    /**
     * The value yielded after a non bankers rounding to the nearest of two digits places for the
     * double value "doubleItem".
     *
     * @param doubleItem A double value to be rounded.
     * @return A rounded String value.
     */
    public static String formatTaxAsString(final double doubleItem) {
        // Tax is always rounded to two places regardless of currency, so a JPY tax keeps its
        // cents.
        return BigDecimal.valueOf(doubleItem).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    /**
     * The value yielded after a non bankers rounding to the nearest of two digits places for the
     * double value "doubleItem".
     *
     * @param doubleItem A double value to be rounded.
     * @return A rounded Double value.
     */
    public static Double formatTaxAsDouble(final double doubleItem) {
        return BigDecimal.valueOf(doubleItem).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * Takes a String value and returns a value rounded half up to 2 decimal places.
     *
     * @param stringItem A string value to be rounded.
     * @return A rounded String value.
     */
    public static String formatTaxAsString(final String stringItem) {
        return new BigDecimal(stringItem).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    /**
     * Takes a BigDecimal value and returns a value rounded half up to 2 decimal places.
     *
     * @param bd A BigDecimal value to be rounded.
     * @return A rounded String value.
     */
    public static String formatTaxAsString(final BigDecimal bd) {
        return bd.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    /**
     * Takes a String value and returns a value rounded half up to 2 decimal places.
     *
     * @param stringItem A string value to be rounded.
     * @return A rounded Double value.
     */
    public static Double formatTaxAsDouble(final String stringItem) {
        return new BigDecimal(stringItem).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * Takes a BigDecimal value and rounds it half up to the fraction digits of the SDK's default currency.
     *
     * @param bd A BigDecimal value to be rounded.
     * @return A rounded String value.
     */
    public static String formatAsString(final BigDecimal bd) {
        // The default currency is read from SDKCore on every call and written to _currency,
        // replacing any value given to setCurrency.
        _currency = SDKCore.getDefaultCurrency();
        int numberOfDecimals = getDefaultFractionDigits(_currency);
        return bd.setScale(numberOfDecimals, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    /**
     * Takes a BigDecimal value and rounds it half up to the fraction digits of the SDK's default currency.
     *
     * @param bd A BigDecimal value to be rounded.
     * @return A rounded Double value.
     */
    public static Double formatAsDouble(final BigDecimal bd) {
        _currency = SDKCore.getDefaultCurrency();
        int numberOfDecimals = getDefaultFractionDigits(_currency);
        // The rounded value may not be exact as a double; use the String variant where exact
        // digits matter.
        double doubleValue = bd.setScale(numberOfDecimals, BigDecimal.ROUND_HALF_UP).doubleValue();
        return doubleValue;
    }

    /**
     * Takes a BigDecimal value and returns a value rounded half up to n decimal places, where n depends on the currency.
     *
     * @param bd A BigDecimal value to be rounded.
     * @param c  A Currency value whose default fraction digits will be applied in rounding the value
     * @return A rounded String value.
     */
    public static String formatAsString(final BigDecimal bd, final Currency c) {
        int numberOfDecimals = getDefaultFractionDigits(c);
        return bd.setScale(numberOfDecimals, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    /**
     * Takes a BigDecimal value and returns a value rounded half up to n decimal places, where n depends on the currency.
     *
     * @param bd A BigDecimal value to be rounded.
     * @param c  A Currency value whose default fraction digits will be applied in rounding the value
     * @return A rounded Double value.
     */
    public static Double formatAsDouble(final BigDecimal bd, final Currency c) {
        int numberOfDecimals = getDefaultFractionDigits(c);
        double value = bd.setScale(numberOfDecimals, BigDecimal.ROUND_HALF_UP).doubleValue();
        return value;
    }

    /**
     * Returns the number of fraction digits for a given Currency value:
     * 0 for JPY, 1 for HKD and 2 for all others.
     *
     * @param c A Currency value whose fraction digits are needed.
     * @return An integer value indicating the number of fraction digits for
     * the given currency.
     */
    public static int getDefaultFractionDigits(final Currency c) {
        // Codes are compared exactly, and a null currency throws. For example, 1234.56 rounds to
        // "1235" in JPY, "1234.6" in HKD and "1234.56" in others.
        return c.getCurrencyCode().equals("JPY") ?
                0 : c.getCurrencyCode().equals("HKD") ?
                1 : 2;
    }

    /**
     * Allows setting of the default currency for the class.
     *
     * @param c A Currency value to set as the default currency for the class.
     */
    public static void setCurrency(final Currency c) {
        // Only stores the value; the formatAs methods without a currency argument overwrite it.
        _currency = c;
    }

    /**
     * Rounding takes place according to the Half Up rule:
     * 7.5 becomes 8, while -7.5 becomes -8.
     *
     * @param quantityToAdd BigDecimal to format
     * @return formatted quantity as BigDecimal
     */
    public static BigDecimal roundingQuantityFraction(final BigDecimal quantityToAdd) {
        // Keeps two fraction digits: 7.5 stays 7.50 and 1.005 becomes 1.01. Null returns null.
        return quantityToAdd != null ? quantityToAdd.setScale(2, RoundingMode.HALF_UP) : null;
    }

}
