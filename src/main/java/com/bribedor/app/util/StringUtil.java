/*
 * Static string helpers for null-or-empty tests, null-safe comparison where two nulls are equal,
 * and keeping only ASCII digits.
 */
package com.bribedor.app.util;

public class StringUtil {

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }

    /**
     * Null-safe equality.
     */
    public static boolean checkEqualsString(String first, String second) {
        return first == null ? second == null : first.equals(second);
    }

    /**
     * Keeps only the digits, e.g. "$1,250.05" gives "125005".
     */
    public static String removeAllSymbol(String value) {
        // Null input throws NullPointerException.
        return value.replaceAll("[^0-9]", "");
    }
}
