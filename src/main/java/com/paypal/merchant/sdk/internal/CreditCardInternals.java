package com.paypal.merchant.sdk.internal;

/**
 * Keys of a card's secure data that are only used inside the SDK.
 */
public final class CreditCardInternals {
    public static final String KSN_TAG = "ksn";

    private CreditCardInternals() {
    }
}
