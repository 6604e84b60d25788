/*
 * Adds nothing of its own; the swiper compatibility, possibly null, goes straight to the base
 * class.
 */
package com.paypal.merchant.sdk.internal.compatibility;

/**
 * Device compatibility for AU merchants.
 */
public class AUCompatibility extends DeviceCompatibilityPrivate {

    public AUCompatibility(SwiperCompatibility swiperCompatibility) {
        super(swiperCompatibility);
    }
}
