package com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi;

import com.paypal.merchant.sdk.internal.service.AllServers;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checks the merchant in at a position, with a message shown to nearby customers.
 */
public class MerchantCheckinRequest extends AbstractJsonRequest {

    private final double mLatitude;
    private final double mLongitude;
    private final String mBannerMessage;

    public MerchantCheckinRequest(double latitude, double longitude, String bannerMessage) {
        mLatitude = latitude;
        mLongitude = longitude;
        mBannerMessage = bannerMessage;
    }

    @Override
    public String getURI() {
        return AllServers.getUrlForApi(AllServers.MerchantCheckinApiPath);
    }

    @Override
    protected void putPayload(JSONObject request) throws JSONException {
        // Coordinates go as strings, as in the other location payloads.
        request.put("location", new JSONObject()
                .put("latitude", String.valueOf(mLatitude))
                .put("longitude", String.valueOf(mLongitude)));
        request.put("bannerMessage", mBannerMessage);
    }
}
