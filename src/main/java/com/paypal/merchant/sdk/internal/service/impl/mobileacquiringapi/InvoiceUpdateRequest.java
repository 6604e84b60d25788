/*
 * Builds the JSON request that creates an invoice or updates it, choosing by whether the invoice
 * id has the server-assigned form. getURI, getVerb and getPayloadAsString each repeat that test,
 * so they agree only while the id does not change between calls. The payload wraps the invoice
 * JSON, adds invoiceID only for an update, and adds an envelope naming the error language.
 */
package com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi;

import com.paypal.merchant.sdk.internal.domain.InvoiceImpl;
import com.paypal.merchant.sdk.internal.service.AllServers;
import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.merchant.sdk.internal.util.StringUtil;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class represents a request to create the invoice, or to update it once it has a server-assigned id.
 */
public class InvoiceUpdateRequest extends AbstractJsonRequest {

    private static final String LOG_TAG = InvoiceUpdateRequest.class.getSimpleName();
    
    /**
     * Five groups of four uppercase letters or digits joined by hyphens:
     * "AB12-CD34-EF56-GH78-IJ90" matches, while lowercase letters or a group of another length do
     * not.
     */
    private static final Pattern INVOICE_ID_PATTERN = Pattern
            .compile("^[A-Z0-9]{4}-[A-Z0-9]{4}-[A-Z0-9]{4}-[A-Z0-9]{4}-[A-Z0-9]{4}$");
    
    private InvoiceImpl mInvoice;

    public InvoiceUpdateRequest(InvoiceImpl invoice) {
        mInvoice = invoice;
    }

    @Override
    public String getURI() {
        String requestUrl;
        // A null id, or one not in the server form, sends the request to the create endpoint.
        if (mInvoice.getId() != null && isCreatedOnServer(mInvoice.getId())) {
            requestUrl = AllServers.getUrlForApi("UpdateInvoice");
        } else {
            requestUrl = AllServers.getUrlForApi("CreateInvoice");
        }
        return requestUrl;
    }

    @Override
    public String getLoggingName() {
        return LOG_TAG;
    }

    public String getVerb() {
        return (mInvoice.getId() != null && isCreatedOnServer(mInvoice.getId())) ? "UpdateInvoice"
                            : "CreateInvoice";
    }

    @Override
    public String getPayloadAsString() {
        JSONObject createRequest = new JSONObject();
        try {
            // The invoice's JSON text is parsed back into an object; if that throws, nothing has
            // been added yet and the payload is "{}".
            JSONObject invoiceAsJSON = new JSONObject(mInvoice.getAsJSON());
            // invoiceID is added only when updating, so a create request carries just the invoice
            // and the envelope.
            if (mInvoice.getId() != null && isCreatedOnServer(mInvoice.getId())) {
                createRequest.put("invoiceID", mInvoice.getId());
            }
            createRequest.put("invoice", invoiceAsJSON);
            JSONObject errorLanguage = new JSONObject().put("errorLanguage", "en_US");
            createRequest.put("requestEnvelope", errorLanguage);
        } catch (JSONException e) {
            Logging.e(LOG_TAG, "Exception in getPayloadAsString of InvoiceUpdateRequest. Exception: ", e);
        }
        return createRequest.toString();
    }

    private boolean isCreatedOnServer(String invoiceId) {
        // An empty id counts as not created; otherwise the whole id must match the pattern.
        return StringUtil.isEmpty(invoiceId) ? false : INVOICE_ID_PATTERN.matcher(invoiceId).matches();

    }
}
