package com.paypal.merchant.sdk.domain;

/**
 * The currency of a reader transaction, carrying the ISO 4217 numeric code that the terminal
 * expects.
 */
public final class Currency {

    private final java.util.Currency mCurrency;

    private Currency(java.util.Currency currency) {
        mCurrency = currency;
    }

    /**
     * Gives null for a null currency.
     */
    public static Currency toCurrency(java.util.Currency currency) {
        return currency == null ? null : new Currency(currency);
    }

    /**
     * The ISO 4217 numeric code, e.g. 840 for USD and 826 for GBP.
     */
    public int getCode() {
        return mCurrency.getNumericCode();
    }

    public String getISOCurrencyCode() {
        return mCurrency.getCurrencyCode();
    }
}
