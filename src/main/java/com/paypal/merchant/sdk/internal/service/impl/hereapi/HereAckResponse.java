package com.paypal.merchant.sdk.internal.service.impl.hereapi;

import com.paypal.merchant.sdk.internal.service.ServiceNetworkResponse;

import org.json.JSONObject;

/**
 * A response that carries nothing but its outcome: an empty body or any body without an error is
 * a success.
 */
public class HereAckResponse extends AbstractHereJsonResponse {

    @Override
    public void onSuccess(JSONObject jsonObject) {
        isSuccess = true;
    }

    @Override
    public void onFailure(ServiceNetworkResponse networkResponse) {
        isSuccess = false;
    }

    @Override
    public boolean canHandleEmptyResponse() {
        return true;
    }
}
