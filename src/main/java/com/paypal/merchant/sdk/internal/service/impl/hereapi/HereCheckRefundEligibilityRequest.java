/*
 * Builds a POST asking whether a checkout's card can be refunded, keyed by transaction id in the
 * path and sending the invoice id, a card description and the current time. The card part depends
 * on how the card was read: only encrypted cards with secure data get details, chip or contactless
 * reads send EMV data with reader serial and input type, and swiped reads copy whichever track,
 * MagnePrint and reader fields are present. Any other card produces an empty card object. A JSON
 * failure logs and returns null.
 */
package com.paypal.merchant.sdk.internal.service.impl.hereapi;

import com.paypal.merchant.sdk.domain.SecureCreditCard;
import com.paypal.merchant.sdk.internal.CreditCardInternals;
import com.paypal.merchant.sdk.internal.service.AllServers;
import com.paypal.merchant.sdk.internal.service.ServiceRequest;
import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.merchant.sdk.internal.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class HereCheckRefundEligibilityRequest extends AbstractHereJsonRequest {

    private final static String LOG_TAG = HereCheckRefundEligibilityRequest.class.getSimpleName();

    private String mTransactionId;
    private String mInvoiceId;
    private SecureCreditCard mCreditCard;
    /**
     * Z formats the zone as a signed four-digit offset such as +0100 rather than an ISO colon
     * form.
     */
    private final static String DATE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";

    public HereCheckRefundEligibilityRequest(String transactionId, String invoiceId, SecureCreditCard creditCard) {
        super();
        mInvoiceId = invoiceId;
        mTransactionId = transactionId;
        mCreditCard = creditCard;
    }

    @Override
    public String getURI() {
        String transactionPath = AllServers.Utils.transformUrlOAuth(AllServers.getHereAPIBaseURI()) + "/v1/retail/checkouts/%s/validateCard";
        return String.format(transactionPath, mTransactionId);

    }

    @Override
    public String getLoggingName() {
        return LOG_TAG;
    }

    @Override
    public ServiceRequest.RequestMethod getRequestMethod() {
        return ServiceRequest.RequestMethod.POST;
    }

    @Override
    public String getPayloadAsString() {
        JSONObject jsonCheckEligibilityPayload = new JSONObject();

        try {

            jsonCheckEligibilityPayload.put("invoiceId", mInvoiceId);

            JSONObject card = new JSONObject();

            JSONObject secureCardData = mCreditCard.getSecureData();

            // Cards that are not encrypted, or that have no secure data, skip this block and are
            // sent with an empty card object.
            if(mCreditCard.getEncryptionMode() == SecureCreditCard.EncryptionMode.Encrypted && secureCardData != null) {
                // Chip or contactless card read
                String emv = secureCardData.optString("emv");
                // A non-empty emv value marks a chip or contactless read; otherwise the secure
                // data is treated as a swipe.
                if (StringUtil.isNotEmpty(emv)) {
                    JSONObject reader = new JSONObject();
                    // serial is required on this path: getString throws if it is missing, which
                    // aborts the whole payload and returns null, and the vendor is fixed rather
                    // than read from the data.
                    reader.put("readerSerialNumber", secureCardData.getString("serial"));
                    reader.put("vendor", "Miura");
                    card.put("reader", reader);
                    String inputType;
                        // Contactless MSD and contactless chip sources get their own input types
                        // and every other source with EMV data is sent as chip; getDataSourceType
                        // must return non-null for equals to be called.
                        if(mCreditCard.getDataSourceType().equals(SecureCreditCard.DataSourceType.MIURA_CONTACTLESS_MSD)) {
                           inputType = "CONTACTLESS_MSD";
                       } else if(mCreditCard.getDataSourceType().equals(SecureCreditCard.DataSourceType.MIURA_CONTACTLESS_CHIP)) {
                          inputType =  "CONTACTLESS_CHIP";
                      } else {
                          inputType = "chip";
                       }
                    card.put("inputType", inputType);
                    card.put("emvData", emv);
                    // Both flags default to false when absent from the secure data.
                    card.put("signatureRequired", secureCardData.optBoolean("signaturePresent", false));
                    card.put("pinPresent", secureCardData.optBoolean("pinPresent", false));

                } else {
                    // Swiped card

                    card.put("inputType", "swipe");
                    // isNull is true for a missing key and for JSON null alike, so each track is
                    // copied only when it actually holds a value.
                    if (!secureCardData.isNull("track1")) {
                        card.put("track1", secureCardData.get("track1"));
                    }
                    if (!secureCardData.isNull("track2")) {
                        card.put("track2", secureCardData.get("track2"));
                    }
                    if (!secureCardData.isNull("track3")) {
                        card.put("track3", secureCardData.get("track3"));
                    }
                    if (!secureCardData.isNull("mp")) {
                        // The reader's mp and mpstatus keys are renamed to magnePrintData and
                        // magnePrintStatus for the service.
                        card.put("magnePrintData", secureCardData.get("mp"));
                    }
                    if (!secureCardData.isNull("mpstatus")) {
                        card.put("magnePrintStatus", secureCardData.get("mpstatus"));
                    }

                    // Reader fields are optional as well, so the reader object may be sent empty.
                    JSONObject reader = new JSONObject();
                    if (!secureCardData.isNull(CreditCardInternals.KSN_TAG)) {
                        reader.put("keySerialNumber", secureCardData.get(CreditCardInternals.KSN_TAG));
                    }
                    if (!secureCardData.isNull("serial")) {
                        reader.put("readerSerialNumber", secureCardData.get("serial"));
                    }
                    if (!secureCardData.isNull("type")) {
                        reader.put("vendor", secureCardData.get("type"));
                    }
                    card.put("reader", reader);
                }
            }

            jsonCheckEligibilityPayload.put("card", card);
            // A new formatter is built on each call and uses the device's default time zone, so
            // the offset follows the device setting.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_TIME_FORMAT);
            Date currentDate = new Date();
            String currentTime = simpleDateFormat.format(currentDate);
            jsonCheckEligibilityPayload.put("dateTime", currentTime);
        } catch (JSONException e) {
            Logging.e(LOG_TAG, "Exception while creating payload for refund request. Exception: ", e );
            // Returning null lets callers tell the payload failed; the partially built object is
            // discarded.
            return null;
        }

        return jsonCheckEligibilityPayload.toString();
    }

}
