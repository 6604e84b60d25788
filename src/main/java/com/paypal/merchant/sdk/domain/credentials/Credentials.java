package com.paypal.merchant.sdk.domain.credentials;

/**
 * What the SDK authenticates its service calls with.
 */
public interface Credentials {
}
