/*
 * Asks the server to delete an invoice, sending the invoice's id as "invoiceID" to the
 * delete-invoice URL.
 */
package com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi;

import com.paypal.merchant.sdk.internal.domain.InvoiceImpl;
import com.paypal.merchant.sdk.internal.service.AllServers;

public class InvoiceDeleteRequest extends InvoiceIdRequest {

    /**
     * Only the id is read from the invoice, once, here.
     */
    public InvoiceDeleteRequest(InvoiceImpl invoice) {
        super(invoice.getId());
    }

    @Override
    public String getURI() {
        return AllServers.getUrlForApi(AllServers.DeleteInvoiceApiPath);
    }
}
