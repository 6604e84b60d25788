/*
 * Parses a create reply the way the update response does. Then, only if that found an invoice id,
 * it copies the id, number and URL from the parsed status into the invoice given at construction.
 */
package com.paypal.merchant.sdk.internal.service.impl.hereapi;

import com.paypal.merchant.sdk.internal.domain.InvoiceImpl;

import org.json.JSONObject;

/**
 * Also writes the new id, number and URL into the invoice that was created.
 */
public class HereInvoiceCreateResponse extends HereInvoiceUpdateResponse {

    private final InvoiceImpl mInvoice;

    public HereInvoiceCreateResponse(InvoiceImpl invoice) {
        mInvoice = invoice;
    }

    @Override
    public void onSuccess(JSONObject jsonObject) {
        super.onSuccess(jsonObject);
        if (isSuccess) {
            mInvoice.setInvoiceID(getInvoiceStatus().getInvoiceId());
            mInvoice.setInvoiceNumber(getInvoiceStatus().getInvoiceNumber());
            mInvoice.setInvoiceUrl(getInvoiceStatus().getUrl());
        }
    }
}
