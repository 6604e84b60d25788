package com.paypal.merchant.sdk.internal.service.impl.hereapi;

import com.paypal.merchant.sdk.internal.service.ServiceRequest;

import java.util.Map;

/**
 * Base for the JSON requests of the Here API and the REST APIs, whose URLs the subclasses build
 * on AllServers.getHereAPIBaseURI().
 */
public abstract class AbstractHereJsonRequest extends ServiceRequest {

    @Override
    public Map<String, String> getHeaderValues() {
        final Map<String, String> headers = super.getHeaderValues();
        headers.put("Accept", "application/json");
        return headers;
    }
}
