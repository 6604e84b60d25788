package com.paypal.merchant.sdk.internal.compatibility;

import com.paypal.merchant.sdk.domain.DeviceCompatibility;

/**
 * The device compatibility model of one merchant country, built on the device's swiper
 * compatibility (which may be null).
 */
public abstract class DeviceCompatibilityPrivate implements DeviceCompatibility {

    protected final SwiperCompatibility mSwiperCompatibility;

    protected DeviceCompatibilityPrivate(SwiperCompatibility swiperCompatibility) {
        mSwiperCompatibility = swiperCompatibility;
    }
}
