package com.paypal.merchant.sdk.internal.compatibility;

/**
 * Device compatibility for countries without their own model.
 */
public class DefaultCompatibility extends DeviceCompatibilityPrivate {

    public DefaultCompatibility(SwiperCompatibility swiperCompatibility) {
        super(swiperCompatibility);
    }
}
