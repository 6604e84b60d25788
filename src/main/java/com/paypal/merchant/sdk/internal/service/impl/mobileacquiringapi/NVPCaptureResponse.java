/*
 * Maps the name-value fields of a capture reply, already held as a JSON object, onto typed
 * getters. Identifiers, transaction and payment types, and status are kept as strings, and the
 * amount, fee and tax as BigDecimal. onSuccess fills them and sets the inherited isSuccess flag
 * only for a non-null object, so a null reply leaves every field null and the flag unchanged.
 * onFailure clears the flag.
 */
package com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi;

import com.paypal.merchant.sdk.internal.service.ServiceNetworkResponse;
import com.paypal.merchant.sdk.internal.service.impl.AbstractNVPResponse;
import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.merchant.sdk.internal.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLDecoder;

import org.json.JSONObject;

public class NVPCaptureResponse extends AbstractNVPResponse {

  private static final String LOG_TAG = NVPCaptureResponse.class.getSimpleName();

  /**
   * Charset used for URL-decoding the amounts. Every Java platform must support UTF-8, so the
   * decode is not expected to throw UnsupportedEncodingException.
   */
  private static final String URL_ENCODING = "UTF-8";

  // Response Parameters
  private String mCaptureId;
  private String mAuthorizationId;
  private String mCorrelationId;
  private String mParentTransanctionId;
  private String mReceiptId;
  private String mTransactionType;
  private String mPaymentType;
  private BigDecimal mAmount;
  private BigDecimal mFeeAmount;
  private BigDecimal mTaxAmount;
  private String mPaymentStatus;

  @Override
  public void onSuccess(JSONObject jsonResponse) {
    if (null != jsonResponse) {
      // String fields use optString, so absent keys become empty strings, unlike the amounts,
      // which stay null.
      mCaptureId = jsonResponse.optString("TRANSACTIONID");
      mAuthorizationId = jsonResponse.optString("AUTHORIZATIONID");
      mCorrelationId = jsonResponse.optString("CORRELATIONID");
      mParentTransanctionId = jsonResponse.optString("PARENTTRANSACTIONID");
      mReceiptId = jsonResponse.optString("RECEIPTID");
      mTransactionType = jsonResponse.optString("TRANSACTIONTYPE");
      mPaymentType = jsonResponse.optString("PAYMENTTYPE");

      try {
        // Amounts arrive URL-encoded and are decoded before parsing, so "12%2e50" becomes "12.50"
        // and then BigDecimal 12.50. An absent key decodes to an empty string, which leaves the
        // amount null rather than zero.
        String tempValue = URLDecoder.decode(jsonResponse.optString("AMT"), URL_ENCODING);
        if (StringUtil.isNotEmpty(tempValue)) {
          mAmount = new BigDecimal(tempValue);
        }

        tempValue = URLDecoder.decode(jsonResponse.optString("FEEAMT"), URL_ENCODING);
        if (StringUtil.isNotEmpty(tempValue)) {
          mFeeAmount = new BigDecimal(tempValue);
        }

        tempValue = URLDecoder.decode(jsonResponse.optString("TAXAMT"), URL_ENCODING);
        if (StringUtil.isNotEmpty(tempValue)) {
          mTaxAmount = new BigDecimal(tempValue);
        }
      } catch (UnsupportedEncodingException e) {
        Logging.e(LOG_TAG, "Exception while parsing the response. Exception: ", e);
      }
      mPaymentStatus = jsonResponse.optString("PAYMENTSTATUS");

      // Set the success flag from the parent class
      isSuccess = true;
    }
  }

  @Override
  public void onFailure(ServiceNetworkResponse response) {
    isSuccess = false;
  }

  public String getCaptureId() {
    return mCaptureId;
  }

  public String getAuthorizationId() {
    return mAuthorizationId;
  }

  /**
   * Overrides the base class getter with the CORRELATIONID value parsed here.
   */
  @Override
  public String getCorrelationId() {
    return mCorrelationId;
  }

  public String getParentTransanctionId() {
    return mParentTransanctionId;
  }

  public String getReceiptId() {
    return mReceiptId;
  }

  public String getTransactionType() {
    return mTransactionType;
  }

  public String getPaymentType() {
    return mPaymentType;
  }

  public BigDecimal getAmount() {
    return mAmount;
  }

  public BigDecimal getFeeAmount() {
    return mFeeAmount;
  }

  public BigDecimal getTaxAmount() {
    return mTaxAmount;
  }

  public String getPaymentStatus() {
    return mPaymentStatus;
  }
}
