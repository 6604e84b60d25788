/*
 * Reads a saved-invoice reply in onSuccess. Only a non-empty invoiceID counts as success, and only
 * then is a status built from the id, number and URL.
 */
package com.paypal.merchant.sdk.internal.service.impl.hereapi;

import com.paypal.merchant.sdk.internal.domain.InvoiceStatus;
import com.paypal.merchant.sdk.internal.service.ServiceNetworkResponse;

import org.json.JSONObject;

/**
 * The id (required), number and URL of a saved invoice.
 */
public class HereInvoiceUpdateResponse extends AbstractHereJsonResponse {

    private InvoiceStatus mInvoiceStatus;

    @Override
    public void onSuccess(JSONObject jsonObject) {
        final String invoiceId = jsonObject.optString("invoiceID");
        // optString returns an empty string for a missing key, so a body such as {} gives a
        // failure with no status.
        isSuccess = invoiceId.length() > 0;
        if (isSuccess) {
            mInvoiceStatus = new InvoiceStatus();
            mInvoiceStatus.setInvoiceId(invoiceId);
            // The number and URL stay null when they are absent; unlike the id, they are not
            // checked.
            mInvoiceStatus.setInvoiceNumber(jsonObject.optString("invoiceNumber", null));
            mInvoiceStatus.setUrl(jsonObject.optString("invoiceURL", null));
        }
    }

    @Override
    public void onFailure(ServiceNetworkResponse networkResponse) {
        isSuccess = false;
    }

    /**
     * @return null until a successful response has been parsed
     */
    public InvoiceStatus getInvoiceStatus() {
        return mInvoiceStatus;
    }
}
