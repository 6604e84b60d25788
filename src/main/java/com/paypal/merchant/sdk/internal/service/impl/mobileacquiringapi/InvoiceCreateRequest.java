/*
 * Sends a new invoice to the create-invoice URL from AllServers; the invoice's JSON text is parsed
 * back into an object and put under "invoice".
 */
package com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi;

import com.paypal.merchant.sdk.internal.domain.InvoiceImpl;
import com.paypal.merchant.sdk.internal.service.AllServers;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates an invoice on the server; the response carries its new id, number and URL.
 */
public class InvoiceCreateRequest extends AbstractJsonRequest {

    private final InvoiceImpl mInvoice;

    public InvoiceCreateRequest(InvoiceImpl invoice) {
        mInvoice = invoice;
    }

    @Override
    public String getURI() {
        return AllServers.getUrlForApi(AllServers.CreateInvoiceApiPath);
    }

    @Override
    protected void putPayload(JSONObject request) throws JSONException {
        // If getAsJSON returns text that is not a JSON object, the JSONException also skips the
        // request envelope, and the base class sends "{}".
        request.put("invoice", new JSONObject(mInvoice.getAsJSON()));
    }
}
