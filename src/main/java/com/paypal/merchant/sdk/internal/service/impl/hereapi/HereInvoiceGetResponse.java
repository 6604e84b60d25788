/*
 * Wraps the invoice passed in. On a successful reply, it hands that invoice and the parsed JSON to
 * InvoiceGetResponse.updateInvoice and then marks success. getInvoice returns that same object, so
 * callers see the update in place.
 */
package com.paypal.merchant.sdk.internal.service.impl.hereapi;

import com.paypal.merchant.sdk.internal.domain.InvoiceImpl;
import com.paypal.merchant.sdk.internal.service.ServiceNetworkResponse;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.InvoiceGetResponse;

import org.json.JSONObject;

/**
 * Brings the invoice it was made with up to date from the invoice details on the server.
 */
public class HereInvoiceGetResponse extends AbstractHereJsonResponse {

    private final InvoiceImpl mInvoice;

    public HereInvoiceGetResponse(InvoiceImpl invoice) {
        mInvoice = invoice;
    }

    @Override
    public void onSuccess(JSONObject jsonObject) {
        // Success is set only after the update returns, so an exception thrown by the update
        // leaves isSuccess as it was.
        InvoiceGetResponse.updateInvoice(mInvoice, jsonObject);
        isSuccess = true;
    }

    @Override
    public void onFailure(ServiceNetworkResponse networkResponse) {
        isSuccess = false;
    }

    public InvoiceImpl getInvoice() {
        return mInvoice;
    }
}
