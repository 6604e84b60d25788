/*
 * Wraps one location's id, name, coordinates, gratuity type and, when set, availability into a
 * "location" object posted to the save-location URL.
 */
package com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi;

import com.paypal.merchant.sdk.internal.CheckedInMerchantLocationImpl;
import com.paypal.merchant.sdk.internal.service.AllServers;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates the location, or updates it when it has an id, with its availability and gratuity type.
 */
public class MerchantSaveLocationRequest extends AbstractJsonRequest {

    private final CheckedInMerchantLocationImpl mLocation;

    public MerchantSaveLocationRequest(CheckedInMerchantLocationImpl location) {
        mLocation = location;
    }

    @Override
    public String getURI() {
        return AllServers.getUrlForApi(AllServers.MerchantSaveLocationApiPath);
    }

    @Override
    protected void putPayload(JSONObject request) throws JSONException {
        // Coordinates travel as strings, e.g. 37.5 becomes "37.5"; with org.json a null id, name
        // or gratuity type drops that key.
        final JSONObject location = new JSONObject()
                .put("locationId", mLocation.getLocationId())
                .put("internalName", mLocation.getInternalName())
                .put("latitude", String.valueOf(mLocation.getLatitude()))
                .put("longitude", String.valueOf(mLocation.getLongitude()))
                .put("gratuityType", mLocation.getGratuityType());
        // Availability is optional: it is sent as its enum constant name only when set, otherwise
        // the key is absent.
        if (mLocation.getAvailabilityType() != null) {
            location.put("availability", mLocation.getAvailabilityType().name());
        }
        request.put("location", location);
    }
}
