package com.paypal.merchant.sdk.internal.compatibility;

/**
 * Decides which external card readers work with this device.
 */
public interface DeviceCompatibilityService {
    void registerCompatibilityListener(CompatibilityCheckListener listener);

    void unregisterCompatibilityListener(CompatibilityCheckListener listener);

    /**
     * @return the reader support of this device, or null before the first check
     */
    SwiperCompatibility getSwiperCompatibility();

    boolean hasCompatibilityCheckFinished();
}
