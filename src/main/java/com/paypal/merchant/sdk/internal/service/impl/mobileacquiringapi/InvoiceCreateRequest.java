package com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi;

import com.paypal.merchant.sdk.internal.domain.InvoiceImpl;
import com.paypal.merchant.sdk.internal.service.AllServers;
import com.paypal.merchant.sdk.internal.util.Logging;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates an invoice on the server; the response carries its new id, number and URL.
 */
public class InvoiceCreateRequest extends AbstractJsonRequest {

    private static final String LOG_TAG = InvoiceCreateRequest.class.getSimpleName();
    private final InvoiceImpl mInvoice;

    public InvoiceCreateRequest(InvoiceImpl invoice) {
        mInvoice = invoice;
    }

    @Override
    public String getURI() {
        return AllServers.getUrlForApi(AllServers.CreateInvoiceApiPath);
    }

    @Override
    public String getLoggingName() {
        return LOG_TAG;
    }

    @Override
    public String getPayloadAsString() {
        final JSONObject request = new JSONObject();
        try {
            request.put("invoice", new JSONObject(mInvoice.getAsJSON()));
            request.put("requestEnvelope", new JSONObject().put("errorLanguage", "en_US"));
        } catch (JSONException e) {
            Logging.e(LOG_TAG, "Exception in getPayloadAsString of InvoiceCreateRequest. Exception: ", e);
        }
        return request.toString();
    }
}
