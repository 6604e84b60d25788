package com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi;

import com.paypal.merchant.sdk.internal.service.ServiceNetworkResponse;

import org.json.JSONObject;

/**
 * A response that carries nothing but its outcome: any body without errors is a success.
 */
public class JsonAckResponse extends AbstractJsonResponse {

    @Override
    public void onSuccess(JSONObject response) {
        isSuccess = true;
    }

    @Override
    public void onFailure(ServiceNetworkResponse networkResponse) {
        isSuccess = false;
    }
}
