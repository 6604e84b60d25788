package com.paypal.merchant.sdk.domain.credentials;

/**
 * Credentials for the older MobileAcquiring and invoicing services.
 */
public interface HybridCredentials extends Credentials {
}
