package com.paypal.merchant.sdk.internal.domain;

/**
 * How mobile the merchant intends to be.
 */
public enum MobilityTypeEnum {
    MOBILE
}
