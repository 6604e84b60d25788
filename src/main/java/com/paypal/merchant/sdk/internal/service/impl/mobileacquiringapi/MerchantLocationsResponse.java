/*
 * Parses a reply into a list of checked-in merchant locations, reading first each entry of
 * "locations" and then a lone "location", both through addLocation. A reply with neither still
 * counts as success with an empty list.
 */
package com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi;

import com.paypal.merchant.sdk.domain.CheckedInMerchantLocation;
import com.paypal.merchant.sdk.internal.CheckedInMerchantLocationImpl;
import com.paypal.merchant.sdk.internal.service.ServiceNetworkResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The merchant locations of a response: a "locations" list, or a single "location".
 */
public class MerchantLocationsResponse extends AbstractJsonResponse {

    /**
     * Never cleared, so a second onSuccess on the same object appends to the earlier entries.
     */
    private final List<CheckedInMerchantLocation> mLocations = new ArrayList<CheckedInMerchantLocation>();

    @Override
    public void onSuccess(JSONObject response) {
        final JSONArray locations = response.optJSONArray("locations");
        for (int i = 0; locations != null && i < locations.length(); i++) {
            addLocation(locations.optJSONObject(i));
        }
        // Appended after the array entries: for {"locations":[A,B],"location":C} the list is A, B,
        // C and getLocation gives A.
        addLocation(response.optJSONObject("location"));
        isSuccess = true;
    }

    private void addLocation(JSONObject json) {
        // Skips a missing "location" and array entries that are not objects, which optJSONObject
        // gives as null.
        if (json == null) {
            return;
        }
        final CheckedInMerchantLocationImpl location = new CheckedInMerchantLocationImpl();
        location.setLocationId(json.optString("locationId"));
        location.setInternalName(json.optString("internalName"));
        location.setStatus(json.optString("status"));
        location.setCreateDate(json.optString("createDate"));
        location.setUpdateDate(json.optString("updateDate"));
        // Missing coordinates become 0; other missing text fields become empty strings and
        // isDefault becomes false.
        location.setLatitude(json.optDouble("latitude", 0));
        location.setLongitude(json.optDouble("longitude", 0));
        location.setDefault(json.optBoolean("isDefault"));
        mLocations.add(location);
    }

    @Override
    public void onFailure(ServiceNetworkResponse networkResponse) {
        isSuccess = false;
    }

    public List<CheckedInMerchantLocation> getLocations() {
        return mLocations;
    }

    /**
     * @return the first location, or null when there is none
     */
    public CheckedInMerchantLocation getLocation() {
        return mLocations.isEmpty() ? null : mLocations.get(0);
    }
}
