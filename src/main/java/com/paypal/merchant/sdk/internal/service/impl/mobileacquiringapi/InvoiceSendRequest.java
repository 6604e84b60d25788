/*
 * Asks the server to send an invoice, naming it by id in the "invoiceID" field of a payload posted
 * to the send-invoice URL.
 */
package com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi;

import com.paypal.merchant.sdk.internal.service.AllServers;

public class InvoiceSendRequest extends InvoiceIdRequest {

    public InvoiceSendRequest(String invoiceId) {
        super(invoiceId);
    }

    @Override
    public String getURI() {
        return AllServers.getUrlForApi(AllServers.SendInvoiceApiPath);
    }
}
