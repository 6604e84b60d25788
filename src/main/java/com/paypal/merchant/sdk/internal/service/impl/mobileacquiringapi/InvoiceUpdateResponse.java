/*
 * Parses the reply to InvoiceUpdateRequest into an InvoiceStatus holding the invoice id, the
 * invoice number and the total computed by the service. The invoice given to the constructor is
 * kept only for getInvoice and is not changed.
 */
package com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi;

import com.paypal.merchant.sdk.internal.domain.InvoiceImpl;
import com.paypal.merchant.sdk.internal.domain.InvoiceStatus;
import com.paypal.merchant.sdk.internal.service.ServiceNetworkResponse;
import com.paypal.merchant.sdk.internal.util.Logging;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The response to a {@link InvoiceUpdateRequest}.
 * 
 * This contains the invoice id and number and the total amount computed by the service.
 */
public class InvoiceUpdateResponse extends AbstractJsonResponse {

    private static final String LOG_TAG = InvoiceUpdateResponse.class.getSimpleName();
    private InvoiceImpl mInvoice;
    private InvoiceStatus mInvoiceUpdateStatus;

    public InvoiceUpdateResponse(InvoiceImpl invoice) {
        mInvoice = invoice;
    }

    @Override
    public void onSuccess(JSONObject response) {
        try {
            // All three keys are read before the status is built, so a missing key leaves
            // getInvoiceStatus returning null.
            String invoiceID = response.getString("invoiceID");
            String invoiceNumber = response.getString("invoiceNumber");
            String totalAmount = response.getString("totalAmount");

            mInvoiceUpdateStatus = new InvoiceStatus();
            mInvoiceUpdateStatus.setInvoiceId(invoiceID);
            mInvoiceUpdateStatus.setInvoiceNumber(invoiceNumber);
            // The total arrives as text in hundredths, so "1250" becomes 12.5; non-numeric text
            // raises NumberFormatException, which is not caught here.
            mInvoiceUpdateStatus.setServiceComputedTotal(Double.parseDouble(totalAmount) / 100.0);

            isSuccess = true;
        } catch (JSONException e) {
            isSuccess = false;
            Logging.e(LOG_TAG, "Exception while processing invoice JSON response. Exception: ", e);
        }

    }

    @Override
    public void onFailure(ServiceNetworkResponse networkResponse) {
        isSuccess = false;
    }

    public InvoiceStatus getInvoiceStatus() {
        return mInvoiceUpdateStatus;
    }

    public InvoiceImpl getInvoice() {
        return mInvoice;
    }

}
