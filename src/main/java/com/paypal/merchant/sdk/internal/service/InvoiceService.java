/*
 * Invoice operations whose results come back through a ServiceCallback rather than a return value.
 * The callback gets InvoiceStatus for state changes, Boolean for deletion, the invoice itself for
 * a fetch and a list for searches.
 */
package com.paypal.merchant.sdk.internal.service;

import com.paypal.merchant.sdk.internal.domain.InvoiceImpl;
import com.paypal.merchant.sdk.internal.domain.InvoiceStatus;

import java.util.List;

/**
 * Keeps invoices on the server.
 */
public interface InvoiceService {

    void createInvoice(InvoiceImpl invoice, ServiceCallback<InvoiceStatus> callback);

    void updateInvoice(InvoiceImpl invoice, ServiceCallback<InvoiceStatus> callback);

    void deleteInvoice(InvoiceImpl invoice, ServiceCallback<Boolean> callback);

    /**
     * Refreshes the given invoice from the server and hands it back.
     */
    void getInvoice(InvoiceImpl invoice, ServiceCallback<InvoiceImpl> callback);

    /**
     * Send and cancel need only the invoice id, while create, update, delete and get take the
     * whole InvoiceImpl.
     */
    void sendInvoice(String invoiceId, ServiceCallback<InvoiceStatus> callback);

    void cancelInvoice(String invoiceId, ServiceCallback<InvoiceStatus> callback);

    /**
     * page and pageSize choose which slice of the matching invoices, for the given merchant email
     * and origin, comes back.
     */
    void searchInvoices(String merchantEmail, String origin, int page, int pageSize, ServiceCallback<List<InvoiceImpl>> callback);
}
