package com.paypal.merchant.sdk.internal.service.impl.hereapi;

/**
 * Asks the refresh URL of the OAuth credentials, which the merchant's own server provides, for a
 * new access token.
 */
public class AccessTokenRefreshRequest extends AbstractHereJsonRequest {

    private static final String LOG_TAG = AccessTokenRefreshRequest.class.getSimpleName();
    private final String mRefreshUrl;

    public AccessTokenRefreshRequest(String refreshUrl) {
        mRefreshUrl = refreshUrl;
    }

    @Override
    public String getURI() {
        return mRefreshUrl;
    }

    @Override
    public RequestMethod getRequestMethod() {
        return RequestMethod.GET;
    }

    @Override
    public String getLoggingName() {
        return LOG_TAG;
    }

    @Override
    public String getPayloadAsString() {
        return null;
    }
}
