package com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi;

import com.paypal.merchant.sdk.internal.domain.InvoiceStatus;
import com.paypal.merchant.sdk.internal.service.ServiceNetworkResponse;

import org.json.JSONObject;

/**
 * A response that names the invoice acted on: its id (required), number and URL.
 */
public class InvoiceStatusResponse extends AbstractJsonResponse {

    private InvoiceStatus mInvoiceStatus;

    @Override
    public void onSuccess(JSONObject response) {
        final String invoiceId = response.optString("invoiceID");
        isSuccess = invoiceId.length() > 0;
        if (isSuccess) {
            mInvoiceStatus = new InvoiceStatus();
            mInvoiceStatus.setInvoiceId(invoiceId);
            mInvoiceStatus.setInvoiceNumber(response.optString("invoiceNumber", null));
            mInvoiceStatus.setUrl(response.optString("invoiceURL", null));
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
