/*
 * Chooses a device compatibility strategy from the active merchant's country code, each built
 * around the swiper compatibility that the compatibility service singleton currently holds.
 */
package com.paypal.merchant.sdk.internal.compatibility;

import com.paypal.merchant.sdk.domain.Merchant;
import com.paypal.merchant.sdk.internal.SDKCore;
import com.paypal.merchant.sdk.internal.domain.Country;

/**
 * Factory to create the correct device compatibility
 *
 */
public class DeviceCompatibilityFactory {

    /**
     * Returns the device compatibility strategy for the current active merchant's country
     * @return The DeviceCompatibilityPrivate object for the current active merchant's country code
     */
    public static DeviceCompatibilityPrivate createDeviceCompatibility() {

        // Stays null when there is no active merchant, so callers get null in that case.
        DeviceCompatibilityPrivate deviceCompatibility = null;

        Merchant activeMerchant = SDKCore.getActiveMerchant();

        if (activeMerchant != null) {
            Country countryCode = activeMerchant.getUserCountry();
            // This is whatever the service last stored; it is null until the service first checks
            // or parses the compatibility list.
            SwiperCompatibility swiperCompatibility = DeviceCompatibilityServiceImpl.getInstance()
                .getSwiperCompatibility();
            // The default strategy covers a missing country code and any code other than US, GB,
            // AU or JP.
            deviceCompatibility = new DefaultCompatibility(swiperCompatibility);

            if (countryCode != null && countryCode.getCode() != null) {
                // Codes are compared ignoring case, so "us" also selects USCompatibility.
                if (countryCode.getCode().equalsIgnoreCase("US")) {
                    deviceCompatibility = new USCompatibility(swiperCompatibility);
                } else if (countryCode.getCode().equalsIgnoreCase("GB")) {
                    deviceCompatibility = new UKCompatibility(swiperCompatibility);
                } else if (countryCode.getCode().equalsIgnoreCase("AU")) {
                    deviceCompatibility = new AUCompatibility(swiperCompatibility);
                } else if (countryCode.getCode().equalsIgnoreCase("JP")) {
                    deviceCompatibility = new JPCompatibility(swiperCompatibility);
                }
            }
        }
        return deviceCompatibility;
    }

}
