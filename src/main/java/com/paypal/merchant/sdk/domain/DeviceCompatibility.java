package com.paypal.merchant.sdk.domain;

/**
 * The per-country model of which card readers this device supports.
 */
public interface DeviceCompatibility {
}
