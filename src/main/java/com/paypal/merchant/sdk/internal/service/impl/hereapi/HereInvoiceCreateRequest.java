package com.paypal.merchant.sdk.internal.service.impl.hereapi;

import com.paypal.merchant.sdk.internal.domain.InvoiceImpl;
import com.paypal.merchant.sdk.internal.service.AllServers;

/**
 * Creates an invoice through the Here API.
 */
public class HereInvoiceCreateRequest extends AbstractHereJsonRequest {

    private static final String LOG_TAG = HereInvoiceCreateRequest.class.getSimpleName();
    protected final InvoiceImpl mInvoice;

    public HereInvoiceCreateRequest(InvoiceImpl invoice) {
        mInvoice = invoice;
    }

    /**
     * @return the invoices collection, to which the other invoice requests add the invoice id
     */
    static String getInvoicesUri() {
        return AllServers.getHereAPIBaseURI() + "/webapps/hereapi/merchant/v1/invoices";
    }

    @Override
    public String getURI() {
        return getInvoicesUri();
    }

    @Override
    public RequestMethod getRequestMethod() {
        return RequestMethod.POST;
    }

    @Override
    public String getLoggingName() {
        return LOG_TAG;
    }

    @Override
    public String getPayloadAsString() {
        return mInvoice.getAsJSON();
    }
}
