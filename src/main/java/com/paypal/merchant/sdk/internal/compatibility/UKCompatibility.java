/*
 * Adds nothing of its own; the swiper compatibility, possibly null, goes straight to the base
 * class.
 */
package com.paypal.merchant.sdk.internal.compatibility;

/**
 * Device compatibility for GB merchants.
 */
public class UKCompatibility extends DeviceCompatibilityPrivate {

    public UKCompatibility(SwiperCompatibility swiperCompatibility) {
        super(swiperCompatibility);
    }
}
