package com.paypal.merchant.sdk.internal.domain;

/**
 * Ways a merchant may take payment, from the merchant status and unavailable features.
 */
public enum AvailablePaymentTypes {
    Card,
    Checkin,
    Chip,
    Contactless_MSD,
    Contactless_EMV,
    None
}
