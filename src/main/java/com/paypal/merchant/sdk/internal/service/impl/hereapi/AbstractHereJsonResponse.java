/*
 * Turns a raw network response into either a success or a failure for subclasses. parseResponse
 * decodes the body as one JSON object: a non-empty errorCode field records a ServiceError, stores
 * the correlation id and calls onFailure, while no errorCode hands the whole object to the
 * subclass's onSuccess. The raw response is kept in networkResponse for getNetworkResponse. A body
 * that is not valid JSON records a parsing error and logs it, and neither onSuccess nor onFailure
 * runs.
 */
package com.paypal.merchant.sdk.internal.service.impl.hereapi;

import com.paypal.merchant.sdk.internal.exception.ServiceError;
import com.paypal.merchant.sdk.internal.service.ServiceNetworkResponse;
import com.paypal.merchant.sdk.internal.service.ServiceResponse;
import com.paypal.merchant.sdk.internal.service.impl.AbstractResponse;
import com.paypal.merchant.sdk.internal.util.Logging;

import org.json.JSONException;
import org.json.JSONObject;

abstract public class AbstractHereJsonResponse extends AbstractResponse implements ServiceResponse<JSONObject,ServiceNetworkResponse> {

	private final static String LOG_TAG = AbstractHereJsonResponse.class.getSimpleName();
	protected ServiceNetworkResponse networkResponse;
    private String mCorrelationId;

	@Override
	public ServiceNetworkResponse getNetworkResponse() {
		return networkResponse;
	}

	@Override
	public void parseResponse(ServiceNetworkResponse response) {
		networkResponse = response;

		try {

			final String serviceResponse = new String(response.data);
			final JSONObject jsonObject = new JSONObject(serviceResponse);

			// optString with a null fallback returns null when errorCode is absent, so both a
			// missing and an empty code count as success.
			final String errorCode = jsonObject.optString("errorCode", null);

			if (errorCode != null && errorCode.length() > 0) {
				final String errorType = jsonObject.getString("errorType");
				final String errorMessage = jsonObject.optString("message");
				final String developerMessage = jsonObject.optString("developerMessage");
                // getString throws if correlationId or errorType is missing, which lands in the
                // catch below, so such an error body is reported as a JSON parsing error instead.
                setCorrelationId(jsonObject.getString("correlationId"));

                // Any message containing Invalid Token is mapped to the fixed code 520003 rather
                // than the code the service sent.
                if (errorMessage != null && errorMessage.indexOf("Invalid Token") >= 0) {
                    // Generic service error that is added to the errors to appear as if that error was returned back
                    // from the service response
                    addError(new ServiceError("520003", errorType, errorMessage, developerMessage));
                } else {
                    addError(new ServiceError(response, errorCode, errorType, errorMessage, developerMessage, null));
                }

				onFailure(response);
				return;
			} else {
				onSuccess(jsonObject);
			}


		} catch (JSONException eJson) {
			// Neither onSuccess nor onFailure runs on this path, so a subclass's isSuccess is left
			// untouched.
			addError(new ServiceError("01034", "Error parsing JSON.", null));
			Logging.e(LOG_TAG, "Exception while parsing JSON response string. Exception: ", eJson );
		}

	}

	@Override
	public void basicHttpFailureResponse(ServiceNetworkResponse response) {
		// Uses the HTTP status code as the error code and the raw body text as the message.
		addError(new ServiceError(String.valueOf(response.statusCode), "", new String(response.data)));
	}

    @Override
    public boolean canHandleEmptyResponse() {
        return false;
    }

    @Override
    public String getCorrelationId() {
        return mCorrelationId;
    }

    @Override
    public void setCorrelationId(String correlationId) {
        mCorrelationId = correlationId;
    }

}
