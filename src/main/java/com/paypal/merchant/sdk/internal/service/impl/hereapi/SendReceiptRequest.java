/*
 * Builds a POST that asks the server to send a receipt by email or by phone number, for either a
 * transaction record or an invoice. Each constructor sets only one of the two sources. getURI puts
 * the record's transaction handle, or failing that its id, into the path when one is available.
 * getPayloadAsString sends the invoice id, the recipient, an optional transaction type, and the
 * buyer's receipt customer id and preference token.
 */
package com.paypal.merchant.sdk.internal.service.impl.hereapi;

import com.paypal.merchant.sdk.domain.BuyerInfo;
import com.paypal.merchant.sdk.domain.Invoice;
import com.paypal.merchant.sdk.domain.TransactionRecord;
import com.paypal.merchant.sdk.internal.service.AllServers;
import com.paypal.merchant.sdk.internal.service.ServiceRequest;
import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.merchant.sdk.internal.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SendReceiptRequest extends AbstractHereJsonRequest {

    private static final String LOG_TAG = SendReceiptRequest.class.getSimpleName();

    private TransactionRecord mRecord;
    private Invoice           mInvoice;
    /**
     * Holds an email address when mIsEmail is true, otherwise a phone number.
     */
    private String            mSendTo;
    private boolean           mIsEmail;
    private String            mTransactionType;

    public SendReceiptRequest(TransactionRecord record, String sendTo, boolean isEmail,
            String transactionType) {
        mIsEmail = isEmail;
        mRecord = record;
        mSendTo  = sendTo;
        mTransactionType = transactionType;
    }

    public SendReceiptRequest(Invoice invoiceRecord, String sendTo, boolean isEmail, String transactionType) {
        mIsEmail = isEmail;
        mInvoice = invoiceRecord;
        mSendTo = sendTo;
        mTransactionType = transactionType;
    }

    @Override
    public String getURI() {
        // Example: a record with handle "H1" gives "<OAuth
        // base>/v1/retail/checkouts/H1/sendReceipt". With no record, or with neither a handle nor
        // an id, the result is ".../checkouts/sendReceipt".
        String uri = AllServers.Utils.transformUrlOAuth(AllServers.getHereAPIBaseURI());
        uri = uri + "/v1/retail/checkouts/";

        if (mRecord != null) {
            String transactionHandle = null;
            // The handle takes precedence; the transaction id is used only when the handle fails
            // the isNotEmpty check.
            if (StringUtil.isNotEmpty(mRecord.getTransactionHandle())) {
                transactionHandle = mRecord.getTransactionHandle();
            } else {
                transactionHandle = mRecord.getTransactionId();
            }

            if (StringUtil.isNotEmpty(transactionHandle)) {
                return String.format(uri + "%s/sendReceipt", transactionHandle);
            }
        }

        return uri + "sendReceipt";
    }

    @Override
    public ServiceRequest.RequestMethod getRequestMethod() {
        return ServiceRequest.RequestMethod.POST;
    }

    @Override
    public String getLoggingName() {
        return LOG_TAG;
    }

    @Override
    public String getPayloadAsString() {
        JSONObject request = new JSONObject();
        try {
            // The record wins when one is set. With the invoice constructor, mInvoice must be
            // non-null, or this throws a NullPointerException that is not caught here.
            request.put("invoiceId",
                    (mRecord != null) ? mRecord.getPayPalInvoiceId() : mInvoice.getId());
            if (mIsEmail) {
                request.put("email", mSendTo);
            } else {
                request.put("phoneNumber", mSendTo);
            }

            // Omitted entirely when empty, rather than sent as an empty string.
            if (StringUtil.isNotEmpty(mTransactionType)) {
                request.put("transactionType", mTransactionType);
            }
            String customerId = "";
            String preferenceToken = "";
            // For a record, the buyer info comes from the record's own invoice.
            Invoice invoice = (mRecord != null) ? mRecord.getInvoice() : mInvoice;
            if (invoice != null) {
                BuyerInfo buyerInfo = invoice.getBuyerInfo();
                if (buyerInfo != null) {
                    if (buyerInfo.getReceiptCustomerId() != null) {
                        customerId = invoice.getBuyerInfo().getReceiptCustomerId();
                    }
                    if (buyerInfo.getReceiptPreferenceToken() != null) {
                        preferenceToken = invoice.getBuyerInfo().getReceiptPreferenceToken();
                    }
                }
            }
            // Both keys are always present, set to "" when no buyer receipt data exists.
            request.put("customerId", customerId);
            request.put("receiptPreferenceToken", preferenceToken);
            return request.toString();
        } catch (JSONException e) {
            Logging.e(LOG_TAG, "Exception while constructing request. Exception: ", e);
        }
        // Reached only after a JSON error, so the request then has no body.
        return null;
    }
}
