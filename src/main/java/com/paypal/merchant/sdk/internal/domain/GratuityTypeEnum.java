package com.paypal.merchant.sdk.internal.domain;

/**
 * How a merchant location takes gratuity.
 */
public enum GratuityTypeEnum {
    NONE
}
