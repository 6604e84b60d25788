/*
 * Builds the JSON body for a merchant search around one latitude and longitude, sent to the
 * endpoint that AllServers resolves for CustomerSearchMerchants. The payload asks for page 1 with
 * a page size of 1. It carries the coordinates as strings, along with an English error language
 * and an empty parameters object.
 */
package com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi;

import com.paypal.merchant.sdk.internal.service.AllServers;
import com.paypal.merchant.sdk.internal.util.Logging;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchMerchantsRequest extends AbstractJsonRequest {

    private static final String LOG_TAG = SearchMerchantsRequest.class.getSimpleName();

    private double mSearchLat;
    private double mSearchLong;

    public SearchMerchantsRequest(double lat, double lng) {
        mSearchLong = lng;
        mSearchLat = lat;
    }

    @Override
    public String getURI() {
        return AllServers.getUrlForApi("CustomerSearchMerchants");
    }

    @Override
    public String getLoggingName() {
        return LOG_TAG;
    }


    /**
     * A JSONException is logged, and whatever was added before it is still serialized and
     * returned.
     */
    @Override
    public String getPayloadAsString() {

        JSONObject searchMerchantsRequest = new JSONObject();
        try {
            //Empty parameters Object, added to the request below
            JSONObject parameters = new JSONObject();

            //Add page to the request
            searchMerchantsRequest.put("page", "1");
            //Add pageSize to the request
            searchMerchantsRequest.put("pageSize", "1");
            //Add location to the request
            JSONObject location = new JSONObject();
            // Coordinates are sent as strings from String.valueOf, so 37.25 becomes "37.25" but a
            // small value such as 0.0001 becomes "1.0E-4".
            location.put("latitude", String.valueOf(mSearchLat));
            location.put("longitude", String.valueOf(mSearchLong));

            searchMerchantsRequest.put("location", location);

            //Add requestEnvelope Object to the request
            JSONObject requestEnvelope = new JSONObject().put("errorLanguage", "en_US");
            searchMerchantsRequest.put("requestEnvelope", requestEnvelope);


            searchMerchantsRequest.put("parameters", parameters);


        } catch (JSONException e) {
            Logging.e(LOG_TAG, "Exception in getPayloadAsString of SearchMerchantsRequest. Exception: ", e);
        }
        return searchMerchantsRequest.toString();

    }
}
