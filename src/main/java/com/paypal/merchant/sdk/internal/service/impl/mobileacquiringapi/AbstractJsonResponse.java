package com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi;

import com.paypal.merchant.sdk.internal.exception.ServiceError;
import com.paypal.merchant.sdk.internal.service.ServiceNetworkResponse;
import com.paypal.merchant.sdk.internal.service.ServiceResponse;
import com.paypal.merchant.sdk.internal.service.impl.AbstractResponse;
import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.merchant.sdk.internal.util.StringUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for JSON responses of the mobile acquiring and invoicing services. A body is a failure
 * when it carries an "error" list (one ServiceError per entry, its "parameter" values as the
 * details), an "errorCode", or comes with an HTTP error status; any other body goes to onSuccess.
 */
public abstract class AbstractJsonResponse extends AbstractResponse implements ServiceResponse<JSONObject, ServiceNetworkResponse> {

    private static final String LOG_TAG = AbstractJsonResponse.class.getSimpleName();

    @Override
    public void parseResponse(ServiceNetworkResponse response) {
        networkResponse = response;
        final JSONObject json;
        try {
            json = new JSONObject(new String(response.data));
        } catch (JSONException e) {
            addError(new ServiceError("01034", "Error parsing JSON.", null));
            Logging.e(LOG_TAG, "Exception while parsing JSON response string. Exception: ", e);
            return;
        }

        final JSONArray errors = json.optJSONArray("error");
        for (int i = 0; errors != null && i < errors.length(); i++) {
            final JSONObject error = errors.optJSONObject(i);
            if (error != null) {
                addError(new ServiceError(response, error.optString("errorId"), error.optString("category"),
                        error.optString("message"), error.optString("parameter", null), null));
            }
        }
        final String errorCode = json.optString("errorCode");
        if (StringUtil.isNotEmpty(errorCode)) {
            final String message = json.optString("message");
            // Reported like the Here API does, so an expired token is refreshed the same way.
            addError(new ServiceError(response, message.contains("Invalid Token") ? "520003" : errorCode,
                    json.optString("errorType"), message, json.optString("developerMessage"), null));
        }
        if (response.statusCode >= 400 && !hasErrors()) {
            basicHttpFailureResponse(response);
        }

        if (hasErrors()) {
            onFailure(response);
        } else {
            onSuccess(json);
        }
    }
}
