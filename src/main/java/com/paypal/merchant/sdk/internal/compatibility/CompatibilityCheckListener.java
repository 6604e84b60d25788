package com.paypal.merchant.sdk.internal.compatibility;

/**
 * Told once when the device compatibility check has finished or timed out.
 */
public interface CompatibilityCheckListener {
    void onCompatibilityCheckFinished();
}
