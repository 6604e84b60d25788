package com.paypal.merchant.sdk.internal.service.impl;

import com.paypal.merchant.sdk.internal.exception.ServiceError;
import com.paypal.merchant.sdk.internal.service.ServiceNetworkResponse;
import com.paypal.merchant.sdk.internal.service.impl.hereapi.AbstractHereJsonResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for the payments platform responses (/v1/payments). These report a failure with an HTTP
 * error status and a body of name, message and debug_id; any other body is read like a Here API
 * response.
 */
public abstract class AbstractPlatformResponse extends AbstractHereJsonResponse {

    @Override
    public void parseResponse(ServiceNetworkResponse response) {
        if (response.statusCode < 400) {
            super.parseResponse(response);
            return;
        }
        networkResponse = response;
        try {
            final JSONObject error = new JSONObject(new String(response.data));
            setCorrelationId(error.optString("debug_id"));
            addError(new ServiceError(response, error.optString("name"), error.optString("name"),
                    error.optString("message"), error.optString("details", null), null));
        } catch (JSONException e) {
            addError(new ServiceError("01034", "Error parsing JSON.", null));
        }
        onFailure(response);
    }
}
