/*
 * Turns the JSON body of a successful finalize-payment reply into string fields that callers read
 * back through getters. It reads the transaction number and, when a maskedBuyerInfo object is
 * present, the customer id, the receipt preference token, the first masked email, and the first
 * masked phone with its calling code. onSuccess and onFailure each set the inherited isSuccess
 * flag. Fields start as empty strings and optString yields empty strings for absent keys, so
 * getters return empty rather than null for a missing key.
 */
package com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi;

import com.paypal.merchant.sdk.internal.service.ServiceNetworkResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class MerchantFinalizePaymentResponse extends AbstractJsonResponse {

  // Output Parameters
  private String mTxNum = "";
  private String mCustomerId = "";
  private String mReceiptPreferenceToken = "";
  private String mMaskedEmail = "";
  private String mMaskedPhone = "";
  private String mPhoneCallingCode = "";

  @Override
  public void onSuccess(JSONObject jsonObject) {
    // parse JSON to store the output data
    mTxNum = jsonObject.optString("txn_num");

    // Without maskedBuyerInfo the buyer fields stay empty, and the reply still counts as a
    // success.
    JSONObject maskedBuyerInfo = jsonObject.optJSONObject("maskedBuyerInfo");
    if (maskedBuyerInfo != null) {
      mCustomerId = maskedBuyerInfo.optString("customerId");
      mReceiptPreferenceToken = maskedBuyerInfo.optString("receiptPreferenceToken");
      JSONArray emailArray = maskedBuyerInfo.optJSONArray("maskedEmail");
      if (emailArray != null && emailArray.length() > 0) {
          mMaskedEmail = emailArray.optString(0);
      }
      JSONArray phoneArray = maskedBuyerInfo.optJSONArray("maskedPhones");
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
