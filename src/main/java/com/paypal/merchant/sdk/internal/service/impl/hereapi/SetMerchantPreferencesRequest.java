/*
 * Builds a PUT that updates the merchant profile's preferences: the card statement name and the
 * VAT id. getURI points at the OAuth form of the base URI. getPayloadAsString nests the non-empty
 * values under "preferences".
 */
package com.paypal.merchant.sdk.internal.service.impl.hereapi;

import com.paypal.merchant.sdk.internal.service.AllServers;
import com.paypal.merchant.sdk.internal.service.ServiceRequest;
import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.merchant.sdk.internal.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SetMerchantPreferencesRequest extends AbstractHereJsonRequest {

    private static final String LOG_TAG = SetMerchantPreferencesRequest.class.getSimpleName();

    private String mCCStatementName;
    private String mVatID;

    public SetMerchantPreferencesRequest(String statementName, String vatID ){
        mCCStatementName = statementName;
        mVatID = vatID;
    }
    @Override
    public String getURI() {
        String url = AllServers.getHereAPIBaseURI();
        url = AllServers.Utils.transformUrlOAuth(url);
        return url + "/v1/retail/profile/preferences";
    }

    @Override
    public ServiceRequest.RequestMethod getRequestMethod() {
        return ServiceRequest.RequestMethod.PUT;
    }

    @Override
    public String getLoggingName() {
        return LOG_TAG;
    }

    @Override
    public String getPayloadAsString() {
        JSONObject jsonPayload = new JSONObject();
        JSONObject preferences = new JSONObject();
        String jsonString = null;
        try {
            // Empty values are left out; with both empty the body is {"preferences":{}}.
            if(!StringUtil.isEmpty(mCCStatementName)) {
                preferences.put("ccStmtName", mCCStatementName);
            }
            if(!StringUtil.isEmpty(mVatID)) {
                preferences.put("vatID", mVatID);
            }

            jsonPayload.put("preferences", preferences);
            jsonString = jsonPayload.toString();
        } catch (JSONException e) {
            Logging.e(LOG_TAG, "Exception while creating Json for setMerchantPreferencesRequest. Exception: ", e);
        }
        // Null only if JSON construction threw.
        return jsonString;
    }

}
