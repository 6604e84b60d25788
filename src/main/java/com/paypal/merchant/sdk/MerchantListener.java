package com.paypal.merchant.sdk;

/**
 * Registered with {@link MerchantManager#registerMerchantListener(MerchantListener)}.
 */
public interface MerchantListener {
}
