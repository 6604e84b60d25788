package com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi;

import com.paypal.merchant.sdk.internal.util.Logging;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for the invoicing requests that name a single invoice by its id.
 */
public abstract class InvoiceIdRequest extends AbstractJsonRequest {

    private final String mInvoiceId;

    protected InvoiceIdRequest(String invoiceId) {
        mInvoiceId = invoiceId;
    }

    @Override
    public String getLoggingName() {
        return getClass().getSimpleName();
    }

    @Override
    public String getPayloadAsString() {
        final JSONObject request = new JSONObject();
        try {
            request.put("invoiceID", mInvoiceId);
            request.put("requestEnvelope", new JSONObject().put("errorLanguage", "en_US"));
        } catch (JSONException e) {
            Logging.e(getLoggingName(), "Exception in getPayloadAsString. Exception: ", e);
        }
        return request.toString();
    }
}
