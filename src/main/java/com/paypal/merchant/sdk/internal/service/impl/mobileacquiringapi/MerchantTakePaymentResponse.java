/*
 * Turns the JSON body of a successful take-payment reply into string fields that are read through
 * getters. It reads the response code, transaction handle and number, and auth code. From
 * maskedBuyerInfo it reads the buyer's saved receipt details: customer id, preference token, the
 * first masked email, and the first masked phone with its calling code. onSuccess and onFailure
 * set the inherited isSuccess flag. Fields start as empty strings and optString leaves them empty
 * for absent keys, so getters do not return null for a missing key.
 */
package com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi;

import com.paypal.merchant.sdk.internal.service.ServiceNetworkResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class MerchantTakePaymentResponse extends AbstractJsonResponse {

    // Output Parameters
    private String mTxNum = "";
    private String mTxHandle = "";
    private String mResponseCode = "";
    private String mAuthCode = "";
    private String mCustomerId = "";
    private String mReceiptPreferenceToken = "";
    private String mMaskedEmail = "";
    private String mMaskedPhone = "";
    private String mPhoneCallingCode = "";

    /**
     * No key is required, so any JSON object handed in counts as a success.
     */
    @Override
    public void onSuccess(JSONObject jsonObject) {

        // Parse JSON to store the output data
        mResponseCode = jsonObject.optString("responseCode");
        mTxHandle = jsonObject.optString("txnHandle");
        mTxNum = jsonObject.optString("txn_num");
        mAuthCode = jsonObject.optString("authCode");
        // Without maskedBuyerInfo the receipt fields stay empty, and the reply is still a success.
        JSONObject maskedBuyerInfo = jsonObject.optJSONObject("maskedBuyerInfo");
        if (maskedBuyerInfo != null) {
            mCustomerId = maskedBuyerInfo.optString("customerId");
            mReceiptPreferenceToken = maskedBuyerInfo.optString("receiptPreferenceToken");
            JSONArray emailArray = maskedBuyerInfo.optJSONArray("maskedEmail");
            if (emailArray != null && emailArray.length() > 0) {
                mMaskedEmail = emailArray.optString(0);
            }
            JSONArray phoneArray = maskedBuyerInfo.optJSONArray("maskedPhones");
            // Only the first entry of each array is used, and an empty array leaves the fields at
            // their defaults.
            if (phoneArray != null && phoneArray.length() > 0) {
                JSONObject phone = phoneArray.optJSONObject(0);
                mPhoneCallingCode = phone.optString("countryCode", ""); // Setting default
                mMaskedPhone = phone.optString("phoneNumber", "");   // Setting default
            }
        }
        // Set the success flag from the parent class
        isSuccess = true;
    }

    @Override
    public void onFailure(ServiceNetworkResponse response) {
        isSuccess = false;
    }

    public String getTxNum() {
        return mTxNum;
    }

    public String getTxHandle() {
        return mTxHandle;
    }

    public String getResponseCode() {
        return mResponseCode;
    }

    public String getAuthCode() {
        return mAuthCode;
    }

    public String getCustomerId() {
        return mCustomerId;
    }

    public String getReceiptPreferenceToken() {
        return mReceiptPreferenceToken;
    }

    public String getMaskedEmail() {
        return mMaskedEmail;
    }

    public String getMaskedPhone() {
        return mMaskedPhone;
    }

    public String getPhoneCallingCode() { return mPhoneCallingCode; }
}
