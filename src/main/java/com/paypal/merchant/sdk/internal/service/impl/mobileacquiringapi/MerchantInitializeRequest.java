/*
 * Fetches merchant setup data with a GET to the merchant-initialize URL and no body.
 */
package com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi;

import com.paypal.merchant.sdk.internal.service.AllServers;

/**
 * Fetches the merchant's profile, product settings and preferences.
 */
public class MerchantInitializeRequest extends AbstractJsonRequest {

    @Override
    public String getURI() {
        return AllServers.getUrlForApi(AllServers.MerchantInitializeApiPath);
    }

    @Override
    public RequestMethod getRequestMethod() {
        return RequestMethod.GET;
    }

    @Override
    public String getPayloadAsString() {
        // Null payload text, since a GET carries no JSON body.
        return null;
    }
}
