/*
 * Reads the server's reply to an invoice creation and copies the assigned id, number and URL into
 * a new InvoiceStatus and onto the invoice given to the constructor. The caller's invoice
 * therefore gains its server identity in place. onSuccess needs all three keys, and onFailure only
 * marks failure.
 */
package com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi;

import com.paypal.merchant.sdk.internal.domain.InvoiceImpl;
import com.paypal.merchant.sdk.internal.domain.InvoiceStatus;
import com.paypal.merchant.sdk.internal.service.ServiceNetworkResponse;
import com.paypal.merchant.sdk.internal.util.Logging;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class represents the server response to a create invoice call.
 */
public class InvoiceCreateResponse extends AbstractJsonResponse {

    private static final String LOG_TAG = InvoiceCreateResponse.class.getSimpleName();
    /**
     * Shared with the caller and changed by onSuccess, so it must not be null when a reply
     * arrives.
     */
    private InvoiceImpl mStoredInvoice;
    /**
     * Stays null until a reply carrying all three keys has been parsed.
     */
    private InvoiceStatus mInvoiceCreationStatus;

    /**
     * C'tor containing a reference to the invoice that was sent to the server
     * 
     * @param invoice cached reference to the sent invoice
     */
    public InvoiceCreateResponse(InvoiceImpl invoice) {
        mStoredInvoice = invoice;
    }

    @Override
    public void onSuccess(JSONObject response) {
        try {
            // All three values are read before anything is written, so one missing key leaves both
            // the status and the invoice untouched.
            String invoiceID = response.getString("invoiceID");
            String invoiceNumber = response.getString("invoiceNumber");
            String invoiceURL = response.getString("invoiceURL");

            mInvoiceCreationStatus = new InvoiceStatus();
            mInvoiceCreationStatus.setInvoiceId(invoiceID);
            mInvoiceCreationStatus.setUrl(invoiceURL);
            mInvoiceCreationStatus.setInvoiceNumber(invoiceNumber);
            mStoredInvoice.setInvoiceID(invoiceID);
            mStoredInvoice.setInvoiceNumber(invoiceNumber);
            mStoredInvoice.setInvoiceUrl(invoiceURL);
            isSuccess = true;
        } catch (JSONException e) {
            isSuccess = false;
            Logging.e(LOG_TAG, "Exception while processing invoice JSON response. Exception: " + e.getMessage());
        }
    }

    @Override
    public void onFailure(ServiceNetworkResponse networkResponse) {
        isSuccess = false;
    }

    public InvoiceImpl getStoredInvoice() {
        return mStoredInvoice;
    }

    public InvoiceStatus getInvoiceStatus() {
        return mInvoiceCreationStatus;
    }
}
