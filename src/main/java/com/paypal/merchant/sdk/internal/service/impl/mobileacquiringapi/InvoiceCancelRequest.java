/*
 * Passes the id on to InvoiceIdRequest and only supplies the URL that AllServers gives for the
 * cancel-invoice API path.
 */
package com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi;

import com.paypal.merchant.sdk.internal.service.AllServers;

public class InvoiceCancelRequest extends InvoiceIdRequest {

    public InvoiceCancelRequest(String invoiceId) {
        super(invoiceId);
    }

    @Override
    public String getURI() {
        return AllServers.getUrlForApi(AllServers.CancelInvoiceApiPath);
    }
}
