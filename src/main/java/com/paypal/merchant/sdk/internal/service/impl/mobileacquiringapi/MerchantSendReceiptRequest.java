/*
 * Builds the JSON body that asks the server to send a receipt for an invoice, either to a phone or
 * to an email address. getPayloadAsString chooses phone when the buyer has a plain or a masked
 * phone, and email otherwise. A helper adds recipientAddressType, customerId and
 * receiptPreferenceToken when a preference token exists, and then locale, country and transaction
 * data are appended from the invoice's receipt details. A JSONException is logged, and the partly
 * built object is still serialized and returned.
 */
package com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi;

import com.paypal.merchant.sdk.domain.BuyerInfo;
import com.paypal.merchant.sdk.domain.Invoice;
import com.paypal.merchant.sdk.domain.ReceiptDetails;
import com.paypal.merchant.sdk.internal.service.AllServers;
import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.merchant.sdk.internal.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class MerchantSendReceiptRequest extends AbstractJsonRequest {
  private static final String LOG_TAG = MerchantSendReceiptRequest.class.getSimpleName();

  /**
   * The constant names are sent as they stand as recipientAddressType values. Saved means the
   * recipient equals the masked address on the buyer info, and New means it differs.
   */
  enum AddressType {
    SavedPhone,
    NewPhone,
    SavedEmail,
    NewEmail
  }

  private static final String ADDRESS_TYPE = "recipientAddressType";

  private Invoice mInvoice;

  public MerchantSendReceiptRequest(Invoice invoice) {
    mInvoice = invoice;
  }

  @Override
  public String getURI() {
    return AllServers.getUrlForApi("MerchantSendReceipt");
  }

  @Override
  public String getLoggingName() {
    return LOG_TAG;
  }

  @Override
  public String getPayloadAsString() {
    JSONObject jsonObject = new JSONObject();
    try {
      // Set Receipt details
      ReceiptDetails receiptDetails  = mInvoice.getReceiptDetails();
      BuyerInfo customerInfo = mInvoice.getBuyerInfo();

      String email = customerInfo.getEmail();
      String maskedEmail = customerInfo.getMaskedEmail();
      String phone = customerInfo.getPhone();
      String maskedPhone = customerInfo.getMaskedPhone();
      String countryCode = StringUtil.defaultIfEmpty(customerInfo.getPhoneCallingCode(), "");
      String customerId = customerInfo.getReceiptCustomerId();
      String preferenceToken = customerInfo.getReceiptPreferenceToken();

      jsonObject.put("invoiceId", mInvoice.getId());

      if (!StringUtil.isEmpty(phone) || !StringUtil.isEmpty(maskedPhone)) // If phone number exist
      {
        // The masked phone gets the bare calling code in front, so that the recipient can be
        // compared with it below: code "1" and masked "***0100" give "1***0100".
        maskedPhone = countryCode + maskedPhone;
        // Use phone number from the buyer info if user has changed it or
        // the use the masked phone number as recipient phone.
        String recipientPhone = StringUtil.isEmpty(phone) ? maskedPhone : formatPhoneNumber(phone, countryCode);
        jsonObject.put("recipientPhone", recipientPhone);
        handlePhoneReceipt(jsonObject, recipientPhone, maskedPhone, customerId, preferenceToken);
      } else { // we are in email scenario
        // An email the buyer entered takes priority over the masked one.
        String recipientEmail = !(StringUtil.isEmpty(email)) ? email : maskedEmail;
        jsonObject.put("recipientEmail", recipientEmail);
        handleEmailReceipt(jsonObject, recipientEmail, maskedEmail, customerId, preferenceToken);
      }
      addTransactionDetails(jsonObject, receiptDetails);
    } catch (JSONException e) {
      Logging.e(LOG_TAG,
          "Exception while constructing the payload for MerchantSendReceiptRequest. Exception: ", e);
    }
    String payLoad = jsonObject.toString();
    Logging.d(LOG_TAG, payLoad);
    return payLoad;
  }

  private void handlePhoneReceipt(JSONObject jsonObject,
                                  String recipientPhone, String maskedPhone, String customerId, String preferenceToken)
      throws JSONException {
    // Without a preference token, only the recipient is sent: no address type, customer id or
    // token.
    if (StringUtil.isNotEmpty(preferenceToken)) {
      if (recipientPhone.equals(maskedPhone)) {
        jsonObject.put(ADDRESS_TYPE, AddressType.SavedPhone.name());
      } else {
        jsonObject.put(ADDRESS_TYPE, AddressType.NewPhone.name());
      }

      jsonObject.put("customerId", customerId);
      jsonObject.put("receiptPreferenceToken", preferenceToken);
    }
  }

  private void handleEmailReceipt(JSONObject jsonObject,
                                  String recipientEmail, String maskedEmail, String customerId, String preferenceToken)
      throws JSONException {
    if (StringUtil.isNotEmpty(preferenceToken)) {

      if (recipientEmail.equals(maskedEmail)) {
        jsonObject.put(ADDRESS_TYPE, AddressType.SavedEmail.name());
      } else {
        jsonObject.put(ADDRESS_TYPE, AddressType.NewEmail.name());
      }

      jsonObject.put("customerId", customerId);
      jsonObject.put("receiptPreferenceToken", preferenceToken);
    }
  }

  /**
   * Nothing from receipt details is added when there are none. transactionType and the nested
   * details are added only when the type has a non-empty name.
   */
  private void addTransactionDetails(JSONObject json, ReceiptDetails receiptDetails)
      throws JSONException {
      if(receiptDetails != null) {
          json.put("locale", receiptDetails.getLocale());
          json.put("countryCode", receiptDetails.getCountryCode());

          if(StringUtil.isNotEmpty(receiptDetails.getTransactionHandle())) {
              json.put("transactionHandle", receiptDetails.getTransactionHandle());
          }

          if (StringUtil.isNotEmpty(receiptDetails.getTransactionType().getName())) {
                json.put("transactionType", receiptDetails.getTransactionType().getName());
                addTransactionDetails(receiptDetails, json);
          }

      }
  }

  /**
   * This overload takes its parameters in the reverse order. It builds the nested
   * transactionDetails object from the receipt date and the refund total, and leaves the object
   * out when neither is set.
   */
  private void addTransactionDetails (ReceiptDetails receiptDetails, JSONObject json) throws
          JSONException{
      JSONObject transactionDetails = new JSONObject();
      //Convert date to UTC format
      if (receiptDetails.getDate() != null) {
          Date date = receiptDetails.getDate();
          transactionDetails.put("date", formatDate(date));
      }
      if (receiptDetails.getRefundTotal() != null) {
          // The refund total is sent as its toString text, not as a JSON number.
          transactionDetails.put("total", receiptDetails.getRefundTotal().toString());
      }
      if (transactionDetails.length()>0) {
          json.put("transactionDetails", transactionDetails);
      }
  }

  /**
   * Renders the instant in UTC with milliseconds and a literal Z suffix. A new formatter is made
   * on each call, so no SimpleDateFormat instance is shared between threads.
   */
  private String formatDate(Date date) {
      SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
      formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
      return formatter.format(date);
  }

    /**
     * A plus is added only when the code contains none, so "+44" and "44" both give "+44-"
     * followed by the number.
     */
    private String formatPhoneNumber(String phoneNumber, String countryCode) {
        String formattedCountryCode = countryCode;
        if (!countryCode.contains("+")) {
            formattedCountryCode = "+" + formattedCountryCode;
        }
        return formattedCountryCode + "-" + phoneNumber;
    }

}
