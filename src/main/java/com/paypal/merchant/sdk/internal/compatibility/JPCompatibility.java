/*
 * Adds nothing of its own; the swiper compatibility, possibly null, goes straight to the base
 * class.
 */
package com.paypal.merchant.sdk.internal.compatibility;

/**
 * Device compatibility for JP merchants.
 */
public class JPCompatibility extends DeviceCompatibilityPrivate {

    public JPCompatibility(SwiperCompatibility swiperCompatibility) {
        super(swiperCompatibility);
    }
}
