package com.paypal.merchant.sdk.internal.service.impl.hereapi;

import com.paypal.merchant.sdk.internal.service.ServiceNetworkResponse;

import org.json.JSONObject;

/**
 * Keeps the body of a successful response as text, whatever its JSON shape.
 */
public class HereTextResponse extends AbstractHereJsonResponse {

    private String mText;

    @Override
    public void parseResponse(ServiceNetworkResponse response) {
        networkResponse = response;
        if (response.statusCode >= 400) {
            basicHttpFailureResponse(response);
            onFailure(response);
        } else {
            mText = new String(response.data);
            isSuccess = true;
        }
    }

    @Override
    public void onSuccess(JSONObject jsonObject) {
        mText = jsonObject.toString();
        isSuccess = true;
    }

    @Override
    public void onFailure(ServiceNetworkResponse networkResponse) {
        isSuccess = false;
    }

    /**
     * @return the body, or null until a successful response has been parsed
     */
    public String getText() {
        return mText;
    }
}
