package com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi;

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
    protected void putPayload(JSONObject request) throws JSONException {
        request.put("invoiceID", mInvoiceId);
    }
}
