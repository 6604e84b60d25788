/*
 * Adds nothing of its own; the swiper compatibility, possibly null, goes straight to the base
 * class.
 */
package com.paypal.merchant.sdk.internal.compatibility;

/**
 * Device compatibility for US merchants.
 */
public class USCompatibility extends DeviceCompatibilityPrivate {

    public USCompatibility(SwiperCompatibility swiperCompatibility) {
        super(swiperCompatibility);
    }
}
