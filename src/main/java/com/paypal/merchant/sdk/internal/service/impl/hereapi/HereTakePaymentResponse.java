/*
 * Parses the server's reply to a take-payment call into transaction identifiers, authorization and
 * response codes, and optional payer details used for receipts. The response framework calls
 * onSuccess with a parsed JSON body or onFailure with the raw network response, and both callbacks
 * fill the same fields. Callers read those fields through the getters afterwards. The failure path
 * still reads the codes from the error body, so they are available even when isSuccess is false.
 */
package com.paypal.merchant.sdk.internal.service.impl.hereapi;

import com.paypal.merchant.sdk.internal.service.ServiceNetworkResponse;
import com.paypal.merchant.sdk.internal.util.Logging;

import org.json.JSONException;
import org.json.JSONObject;

public class HereTakePaymentResponse extends AbstractHereJsonResponse {

    private static final String LOG_TAG = HereTakePaymentResponse.class.getSimpleName();

    private String mTransactionId;
    private String mTransactionHandle;
    private String mAuthCode;
    private String mRespCode;
    /**
     * Customer id and receipt token start as empty strings, so their getters return "" rather than
     * null when a reply has no payerInfo object.
     */
    private String mCustomerId = "";
    private String mReceiptPreferenceToken = "";

    public HereTakePaymentResponse() {
        super();
    }

    @Override
    public void onSuccess(final JSONObject response) {

        // optString returns an empty string for a missing key, so absent fields become "" instead
        // of throwing; the success flag is set only after every read is done.
        mTransactionId = response.optString("transactionNumber");
        mTransactionHandle = response.optString("transactionHandle");
        mAuthCode = response.optString("authCode");
        mRespCode = response.optString("responseCode");

        // payerInfo is optional; without it the two receipt fields keep their empty defaults.
        JSONObject payerInfoJson = response.optJSONObject("payerInfo");
        if (payerInfoJson != null) {
            mCustomerId = payerInfoJson.optString("customerId");
            mReceiptPreferenceToken = payerInfoJson.optString("receiptPreferenceToken");
        }
        isSuccess = true;
    }

    @Override
    public void onFailure(final ServiceNetworkResponse response) {
        isSuccess = false;
        try {
            // The error body is decoded with the platform default charset, and the handle key here
            // is "txnHandle" rather than "transactionHandle". If the body is not valid JSON, the
            // exception is logged and the four fields keep their earlier values, which are null on
            // a fresh instance.
            JSONObject jsonResponse = new JSONObject(new String(response.data));
            mTransactionId = jsonResponse.optString("transactionNumber");
            mTransactionHandle = jsonResponse.optString("txnHandle");
            mAuthCode = jsonResponse.optString("authCode");
            mRespCode = jsonResponse.optString("responseCode");
        } catch (JSONException e) {
            Logging.e(LOG_TAG, "Exception while parsing the error response. Exception: ", e);
        }
    }

    public String getTransactionId() {
        return mTransactionId;
    }

    public String getTransactionHandle() {
        return mTransactionHandle;
    }

    public String getAuthCode() {
        return mAuthCode;
    }

    public String getResponseCode() {
        return mRespCode;
    }

    public String getCustomerId() {
        return mCustomerId;
    }

    public String getReceiptPreferenceToken() {
        return mReceiptPreferenceToken;
    }
}
