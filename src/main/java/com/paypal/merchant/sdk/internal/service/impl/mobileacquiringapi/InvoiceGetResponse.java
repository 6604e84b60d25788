package com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi;

import com.paypal.merchant.sdk.domain.Invoice;
import com.paypal.merchant.sdk.internal.domain.InvoiceImpl;
import com.paypal.merchant.sdk.internal.service.ServiceNetworkResponse;
import com.paypal.merchant.sdk.internal.util.StringUtil;

import org.json.JSONObject;

/**
 * Brings the invoice it was made with up to date from the invoice details on the server.
 */
public class InvoiceGetResponse extends AbstractJsonResponse {

    private final InvoiceImpl mInvoice;

    public InvoiceGetResponse(InvoiceImpl invoice) {
        mInvoice = invoice;
    }

    @Override
    public void onSuccess(JSONObject response) {
        updateInvoice(mInvoice, response);
        isSuccess = true;
    }

    @Override
    public void onFailure(ServiceNetworkResponse networkResponse) {
        isSuccess = false;
    }

    public InvoiceImpl getInvoice() {
        return mInvoice;
    }

    /**
     * Copies the number ("invoice"), the URL ("invoiceURL") and the status ("invoiceDetails")
     * that the details carry. A status such as "MarkedAsPaid" matches MARKED_AS_PAID; one with no
     * match, or a missing value, leaves the invoice as it was.
     */
    public static void updateInvoice(InvoiceImpl invoice, JSONObject details) {
        final JSONObject invoiceJson = details.optJSONObject("invoice");
        if (invoiceJson != null && StringUtil.isNotEmpty(invoiceJson.optString("number"))) {
            invoice.setInvoiceNumber(invoiceJson.optString("number"));
        }
        if (StringUtil.isNotEmpty(details.optString("invoiceURL"))) {
            invoice.setInvoiceUrl(details.optString("invoiceURL"));
        }
        final JSONObject invoiceDetails = details.optJSONObject("invoiceDetails");
        final String status = invoiceDetails == null ? "" : invoiceDetails.optString("status");
        for (Invoice.Status value : Invoice.Status.values()) {
            if (value.name().replace("_", "").equalsIgnoreCase(status)) {
                invoice.setStatus(value);
            }
        }
    }
}
