package com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi;

import com.paypal.merchant.sdk.internal.CheckedInMerchantLocationImpl;
import com.paypal.merchant.sdk.internal.service.AllServers;
import com.paypal.merchant.sdk.internal.util.Logging;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates the location, or updates it when it has an id, with its availability and gratuity type.
 */
public class MerchantSaveLocationRequest extends AbstractJsonRequest {

    private static final String LOG_TAG = MerchantSaveLocationRequest.class.getSimpleName();
    private final CheckedInMerchantLocationImpl mLocation;

    public MerchantSaveLocationRequest(CheckedInMerchantLocationImpl location) {
        mLocation = location;
    }

    @Override
    public String getURI() {
        return AllServers.getUrlForApi(AllServers.MerchantSaveLocationApiPath);
    }

    @Override
    public String getLoggingName() {
        return LOG_TAG;
    }

    @Override
    public String getPayloadAsString() {
        final JSONObject request = new JSONObject();
        try {
            final JSONObject location = new JSONObject()
                    .put("locationId", mLocation.getLocationId())
                    .put("internalName", mLocation.getInternalName())
                    .put("latitude", String.valueOf(mLocation.getLatitude()))
                    .put("longitude", String.valueOf(mLocation.getLongitude()))
                    .put("gratuityType", mLocation.getGratuityType());
            if (mLocation.getAvailabilityType() != null) {
                location.put("availability", mLocation.getAvailabilityType().name());
            }
            request.put("location", location);
            request.put("requestEnvelope", new JSONObject().put("errorLanguage", "en_US"));
        } catch (JSONException e) {
            Logging.e(LOG_TAG, "Exception in getPayloadAsString of MerchantSaveLocationRequest. Exception: ", e);
        }
        return request.toString();
    }
}
