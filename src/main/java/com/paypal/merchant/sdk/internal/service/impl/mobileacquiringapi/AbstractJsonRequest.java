package com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi;

import com.paypal.merchant.sdk.internal.service.ServiceRequest;

import java.util.Map;

/**
 * Base for the JSON requests of the mobile acquiring and invoicing services, POSTed to the URLs
 * that AllServers gives for their API keys.
 */
public abstract class AbstractJsonRequest extends ServiceRequest {

    @Override
    public Map<String, String> getHeaderValues() {
        final Map<String, String> headers = super.getHeaderValues();
        headers.put("X-PAYPAL-REQUEST-DATA-FORMAT", "JSON");
        headers.put("X-PAYPAL-RESPONSE-DATA-FORMAT", "JSON");
        return headers;
    }
}
