package com.paypal.merchant.sdk.domain;

/**
 * Data read from the connected chip-and-PIN reader.
 */
public interface EMVDeviceData {
}
