/*
 * Sends a DELETE with no body to the invoices collection URL followed by "/" and the invoice's id;
 * the URL is built once, when the request is made.
 */
package com.paypal.merchant.sdk.internal.service.impl.hereapi;

import com.paypal.merchant.sdk.internal.domain.InvoiceImpl;

public class HereInvoiceDeleteRequest extends HereResourceRequest {

    public HereInvoiceDeleteRequest(InvoiceImpl invoice) {
        super(HereInvoiceCreateRequest.getInvoicesUri() + "/" + invoice.getId(), HereInvoiceDeleteRequest.class.getSimpleName());
    }

    @Override
    public RequestMethod getRequestMethod() {
        return RequestMethod.DELETE;
    }
}
