/*
 * Builds a GET with no body for one invoice: the invoices collection URL, then "/", then the given
 * id.
 */
package com.paypal.merchant.sdk.internal.service.impl.hereapi;

public class HereInvoiceGetRequest extends HereResourceRequest {

    public HereInvoiceGetRequest(String invoiceId) {
        super(HereInvoiceCreateRequest.getInvoicesUri() + "/" + invoiceId, HereInvoiceGetRequest.class.getSimpleName());
    }
}
