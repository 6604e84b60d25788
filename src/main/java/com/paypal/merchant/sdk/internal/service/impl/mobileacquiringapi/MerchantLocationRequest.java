package com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi;

import com.paypal.merchant.sdk.internal.service.AllServers;
import com.paypal.merchant.sdk.internal.util.Logging;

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
    public String getPayloadAsString() {
        final JSONObject request = new JSONObject();
        try {
            request.put("locationId", mLocationId);
            request.put("requestEnvelope", new JSONObject().put("errorLanguage", "en_US"));
        } catch (JSONException e) {
            Logging.e(mApiKey, "Exception in getPayloadAsString. Exception: ", e);
        }
        return request.toString();
    }
}
