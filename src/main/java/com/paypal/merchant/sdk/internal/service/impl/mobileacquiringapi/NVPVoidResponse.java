/*
 * Reads the authorization id and correlation id from a void reply and records the outcome in the
 * inherited isSuccess flag.
 */
package com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi;

import com.paypal.merchant.sdk.internal.service.ServiceNetworkResponse;
import com.paypal.merchant.sdk.internal.service.impl.AbstractNVPResponse;

import org.json.JSONObject;

public class NVPVoidResponse extends AbstractNVPResponse {

    private String mId;
    private String mCorrelationId;

    /**
     * A null json leaves isSuccess untouched here, instead of setting it to true as the refund
     * response does.
     */
    @Override
    public void onSuccess(JSONObject json) {
        if (json != null) {
            mId = json.optString("AUTHORIZATIONID");
            mCorrelationId = json.optString("CORRELATIONID");
            isSuccess = true;
        }
    }

    @Override
    public void onFailure(ServiceNetworkResponse serviceNetworkResponse) {
        isSuccess = false;
    }

    public String getId() {
        return mId;
    }

    @Override
    public String getCorrelationId() {
        return mCorrelationId;
    }
}
