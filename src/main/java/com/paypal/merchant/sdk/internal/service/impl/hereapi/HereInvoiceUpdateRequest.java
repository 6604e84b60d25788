/*
 * Reuses the create request's invoice and JSON body but sends it as a PUT, under its own logging
 * name. The target is the invoices URL plus "/" and the invoice id, read each time getURI is
 * called.
 */
package com.paypal.merchant.sdk.internal.service.impl.hereapi;

import com.paypal.merchant.sdk.internal.domain.InvoiceImpl;

/**
 * Replaces a saved invoice through the Here API.
 */
public class HereInvoiceUpdateRequest extends HereInvoiceCreateRequest {

    private static final String LOG_TAG = HereInvoiceUpdateRequest.class.getSimpleName();

    public HereInvoiceUpdateRequest(InvoiceImpl invoice) {
        super(invoice);
    }

    @Override
    public String getURI() {
        return getInvoicesUri() + "/" + mInvoice.getId();
    }

    @Override
    public RequestMethod getRequestMethod() {
        return RequestMethod.PUT;
    }

    @Override
    public String getLoggingName() {
        return LOG_TAG;
    }
}
