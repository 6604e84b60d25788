package com.paypal.merchant.sdk.internal.service;

import com.paypal.merchant.sdk.domain.credentials.OAuthCredentials;

/**
 * Renews OAuth credentials.
 */
public interface AuthenticationService {

    /**
     * Asks the refresh URL for a new access token; the callback gets the new credentials, or null
     * with errors.
     */
    void refreshAccessToken(String refreshUrl, ServiceCallback<OAuthCredentials> serviceCallback);
}
