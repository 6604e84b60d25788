/*
 * Compares currencies by their three-letter codes, so a sort puts "EUR" before "USD".
 */
package com.paypal.merchant.sdk.internal.util;

import java.util.Comparator;
import java.util.Currency;

/**
 * Orders currencies alphabetically by ISO 4217 code.
 */
public class CurrencyComparator implements Comparator<Currency> {

    @Override
    public int compare(Currency lhs, Currency rhs) {
        return lhs.getCurrencyCode().compareTo(rhs.getCurrencyCode());
    }
}
