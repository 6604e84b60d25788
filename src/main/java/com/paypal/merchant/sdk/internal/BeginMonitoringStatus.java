package com.paypal.merchant.sdk.internal;

/**
 * Result of starting the audio jack reader monitoring.
 */
public enum BeginMonitoringStatus {
    Success,
    NoActiveMerchant,
    UnKnownError
}
