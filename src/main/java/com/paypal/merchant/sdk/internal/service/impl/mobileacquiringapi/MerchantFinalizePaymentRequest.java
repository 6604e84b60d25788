/*
 * Builds the JSON body that finalizes a payment, identified by invoice id and transaction handle,
 * with an action and an optional response code, EMV data and signature. The two constructors
 * differ only in the EMV data; with the five-argument one, mEmv stays null and is left out.
 */
package com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi;

import com.paypal.merchant.sdk.internal.service.AllServers;
import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.merchant.sdk.internal.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class represents a message sent to the server to finalize the current payment. 
 */
public class MerchantFinalizePaymentRequest extends AbstractJsonRequest {

    private static final String LOG_TAG = MerchantFinalizePaymentRequest.class.getSimpleName();

    private String mInvoiceId;
    private String mTxnHandle;
    private String mAction;
    private String mRespCode;
    private String mSignature;
    /**
     * Null unless the six-argument constructor was used.
     */
    private String mEmv;

    public MerchantFinalizePaymentRequest(String invoiceId, String txnHandle, String action, String respCode, String signature) {
        mInvoiceId = invoiceId;
        mTxnHandle = txnHandle;
        mAction = action;
        mRespCode = respCode;
        mSignature = signature;
    }
    public MerchantFinalizePaymentRequest(String invoiceId, String txnHandle, String action, String respCode, String signature, String emv) {
        mInvoiceId = invoiceId;
        mTxnHandle = txnHandle;
        mAction = action;
        mRespCode = respCode;
        mSignature = signature;
        mEmv = emv;
    }

    @Override
    public String getURI() {
        return AllServers.getUrlForApi("MerchantFinalizeTransaction");
    }

    @Override
    public String getLoggingName() {
        return LOG_TAG;
    }

    @Override
    public String getPayloadAsString() {
        JSONObject request = new JSONObject();

        try {

            // These three keys are always put, but a null value drops its key, since org.json
            // removes a key that is put with null.
            request.put("invoiceId", mInvoiceId);
            request.put("txnHandle", mTxnHandle);
            request.put("action", mAction);
            // Each optional field is sent only when non-empty, so null and "" are both omitted.
            if (StringUtil.isNotEmpty(mRespCode)) {
                request.put("responseCode", mRespCode);
            }
            if (StringUtil.isNotEmpty(mEmv)) {
                request.put("emv", mEmv);
            }
            if (StringUtil.isNotEmpty(mSignature)) {
                request.put("signature", mSignature);
            }

        } catch (JSONException je) {
            Logging.e(LOG_TAG, "Exception in getPayloadAsString of MerchantFinalizePaymentRequest. Exception: ", je);
        }
        return request.toString();
    }

}
