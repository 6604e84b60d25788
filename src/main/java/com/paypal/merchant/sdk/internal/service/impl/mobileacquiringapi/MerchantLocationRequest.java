package com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi;

import com.paypal.merchant.sdk.internal.service.AllServers;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A location call of the mobile acquiring service that carries at most a location id:
 * MerchantGetLocations, MerchantCancelCheckin or MerchantGetCustomerCheckins.
 */
public class MerchantLocationRequest extends AbstractJsonRequest {

    private final String mApiKey;
    private final String mLocationId;

    /**
     * @param apiKey     the AllServers key of the call
     * @param locationId the location, or null for none
     */
    public MerchantLocationRequest(String apiKey, String locationId) {
        mApiKey = apiKey;
        mLocationId = locationId;
    }

    @Override
    public String getURI() {
        return AllServers.getUrlForApi(mApiKey);
    }

    @Override
    public String getLoggingName() {
        return mApiKey;
    }

    @Override
    protected void putPayload(JSONObject request) throws JSONException {
        request.put("locationId", mLocationId);
    }
}
