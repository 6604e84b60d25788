package com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi;

import com.paypal.merchant.sdk.internal.service.ServiceRequest;
import com.paypal.merchant.sdk.internal.util.Logging;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Base for the JSON requests of the mobile acquiring and invoicing services, POSTed to the URLs
 * that AllServers gives for their API keys.
 */
public abstract class AbstractJsonRequest extends ServiceRequest {

    @Override
    public Map<String, String> getHeaderValues() {
        final Map<String, String> headers = super.getHeaderValues();
        headers.put("X-PAYPAL-REQUEST-DATA-FORMAT", "JSON");
        headers.put("X-PAYPAL-RESPONSE-DATA-FORMAT", "JSON");
        return headers;
    }

    @Override
    public String getLoggingName() {
        return getClass().getSimpleName();
    }

    /**
     * Puts the request's own fields, which the payload carries before the request envelope.
     */
    protected void putPayload(JSONObject request) throws JSONException {
    }

    @Override
    public String getPayloadAsString() {
        final JSONObject request = new JSONObject();
        try {
            putPayload(request);
            request.put("requestEnvelope", new JSONObject().put("errorLanguage", "en_US"));
        } catch (JSONException e) {
            Logging.e(getLoggingName(), "Exception in getPayloadAsString of " + getLoggingName() + ". Exception: ", e);
        }
        return request.toString();
    }
}
