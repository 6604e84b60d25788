/*
 * Builds the JSON body for a take-payment call from an invoice, plus optional card data, and a
 * signature, tab id and auth flag set beforehand through the setters. getPayloadAsString adds the
 * buyer's names, card data only for credit card payments, and the device location. It then adds
 * the payment type, currency, total and invoice id, with RESUBMIT and Auth markers when they
 * apply. It writes back to the invoice: a missing payment method is set to credit card before the
 * body is built. The request reports zero retries, and a JSONException is logged while the partial
 * body is still returned.
 */
package com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi;

import android.location.Location;

import com.paypal.merchant.sdk.domain.PaymentMethod;
import com.paypal.merchant.sdk.domain.SecureCreditCard;
import com.paypal.merchant.sdk.internal.SDKCore;
import com.paypal.merchant.sdk.internal.domain.InvoiceImpl;
import com.paypal.merchant.sdk.internal.service.AllServers;
import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.merchant.sdk.internal.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class MerchantTakePaymentRequest extends AbstractJsonRequest {
  private static final String LOG_TAG = MerchantTakePaymentRequest.class.getSimpleName();

  private boolean mIsAuthPayment;
  private InvoiceImpl mInvoice;
  private SecureCreditCard mCardData;
  private String mSignature;
  private String mTabId;

  public MerchantTakePaymentRequest(InvoiceImpl invoice, SecureCreditCard cardData) {
    mInvoice = invoice;
    mCardData = cardData;
    mSignature = null;
  }

  public MerchantTakePaymentRequest(InvoiceImpl invoice) {
    mInvoice = invoice;
    mCardData = null;
    mSignature = null;
  }

  public void setIsAuthPayment(boolean isAuthPayment) {
    mIsAuthPayment = isAuthPayment;
  }

  public void setTab(String tabId) {
    mTabId = tabId;
  }

  public void setSignature(String signature) {
    mSignature = signature;
  }

  @Override
  public int getMaxRetries() {
    return 0;
  }

  @Override
  public String getURI() {
    return AllServers.getUrlForApi("MerchantTakePayment");
  }

  @Override
  public String getLoggingName() {
    return LOG_TAG;
  }

  @Override
  public String getPayloadAsString() {
    JSONObject jsonObject = new JSONObject();
    try {
      JSONObject requestEnvelope = new JSONObject().put("errorLanguage", "en_US");
      jsonObject.put("requestEnvelope", requestEnvelope);
      // putOpt skips a null value instead of failing, so each name is sent only when present.
      jsonObject.putOpt("firstName", mInvoice.getBuyerInfo().getFirstName());
      jsonObject.putOpt("lastName", mInvoice.getBuyerInfo().getLastName());
      Logging.d("PPHSDK", "PaymentMethod on invoice = " + mInvoice.getPaymentMethod());

      // Default to credit card when no payment method is set
      if(mInvoice.getPaymentMethod() == null){
        mInvoice.setPaymentMethod(PaymentMethod.CREDITCARD);
      }
      //Adding secure data if request is for credit card
      if ((mCardData != null) &&
          (mInvoice.getPaymentMethod().getMethod() == PaymentMethod.CREDITCARD.getMethod())) {
        // Encrypted cards pass their secure data through unchanged. Other modes send the raw
        // number, expiry date and CVV in an object with type "key", plus the postal code when one
        // is set.
        if (mCardData.getEncryptionMode() == SecureCreditCard.EncryptionMode.Encrypted) {
          jsonObject.put("secureData", mCardData.getSecureData());
        } else {
          JSONObject creditCardDetails = new JSONObject();
          //Add Credit card details to secure dat object
          creditCardDetails.put("type", "key");
          creditCardDetails.put("acct", mCardData.getRawCardNumber());
          creditCardDetails.put("expdate", mCardData.getExpiryDate());//expdate,cvv2
          creditCardDetails.put("cvv2", mCardData.getCVVNumber());
          jsonObject.put("secureData", creditCardDetails);
          //Add Postal Code to credit card transaction
          if (StringUtil.isNotEmpty(mCardData.getPostalCode())) {
            jsonObject.put("postalCode", mCardData.getPostalCode());
          }
        }
      }

      if (mSignature != null) {
        jsonObject.put("signature", mSignature);
      }

      if (mTabId != null) {
        jsonObject.put("checkinId", mTabId);
      }

      // Set the location information if it is available
      Location location = SDKCore.getLocationService().getCurrentLocation();

      if (location != null) {
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        JSONObject gps = new JSONObject();

        // A fix at exactly 0,0 counts as no location and is left out. Coordinates are sent as
        // String.valueOf text.
        if (0 != longitude || 0 != latitude) {
          gps.put("longitude", String.valueOf(longitude));
          gps.put("latitude", String.valueOf(latitude));
          jsonObject.put("location", gps);
        }
      }

      jsonObject.put("paymentType", mInvoice.getPaymentMethod().getMethod());
      jsonObject.put("currency", mInvoice.getMerchant().getMerchantCurrency());
      // The grand total is sent as a JSON double, not a string.
      jsonObject.put("total", mInvoice.getGrandTotal().doubleValue());
      jsonObject.put("invoiceId", mInvoice.getId());
      // Only the first invoice flag is checked for RESUBMIT.
      if (mInvoice.getFlags() != null && mInvoice.getFlags().size() > 0 && InvoiceImpl.InvoiceFlag.RESUBMIT == mInvoice.getFlags().get(0)) {
          jsonObject.put("flags","RESUBMIT");
      }
      // Without the auth flag, no action key is sent.
      if (mIsAuthPayment) {
          jsonObject.put("action", "Auth");
      }

    } catch (JSONException j) {
      Logging.e(LOG_TAG,
          "JSONException in getPayloadAsString of MerchantTakePaymentRequest. Exception: ", j);
    }
    return jsonObject.toString();
  }
}
