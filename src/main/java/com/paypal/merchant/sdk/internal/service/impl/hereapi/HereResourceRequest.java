package com.paypal.merchant.sdk.internal.service.impl.hereapi;

/**
 * A request without a body, for a resource that needs nothing but its URL; a GET unless a
 * subclass says otherwise.
 */
public class HereResourceRequest extends AbstractHereJsonRequest {

    private final String mUri;
    private final String mLoggingName;

    public HereResourceRequest(String uri, String loggingName) {
        mUri = uri;
        mLoggingName = loggingName;
    }

    @Override
    public String getURI() {
        return mUri;
    }

    @Override
    public RequestMethod getRequestMethod() {
        return RequestMethod.GET;
    }

    @Override
    public String getLoggingName() {
        return mLoggingName;
    }

    @Override
    public String getPayloadAsString() {
        return null;
    }
}
