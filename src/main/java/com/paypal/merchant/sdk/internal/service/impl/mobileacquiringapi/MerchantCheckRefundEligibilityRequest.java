/*
 * Builds the JSON body asking whether a card payment on an invoice can be refunded. It draws on
 * the invoice id, the card data captured by the reader, the signature and PIN flags, the reader
 * serial and the data source type. getPayloadAsString nests the reader details inside a secureData
 * object and stamps it with the current time on each call, so two calls give different payloads.
 * CardDataForRefund carries the raw card data, and EMV data, when set, takes precedence over the
 * track fields.
 */
package com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi;

import com.paypal.merchant.sdk.domain.SecureCreditCard;
import com.paypal.merchant.sdk.internal.service.AllServers;
import com.paypal.merchant.sdk.internal.util.Logging;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class represents a message to check if a payment can be refunded.
 */
public class MerchantCheckRefundEligibilityRequest extends AbstractJsonRequest {

    private static final String LOG_TAG = MerchantCheckRefundEligibilityRequest.class.getSimpleName();

    private String mInvoiceId;
    private CardDataForRefund mCardDataForRefund;
    private Boolean mSignatureRequired;
    private Boolean mPinPresent;
    private String mTerminalId;
    private SecureCreditCard.DataSourceType mDataSourceType;

    /**
     * The trailing Z pattern gives an offset such as "+0530"; getPayloadAsString adds the colon
     * afterwards.
     */
    private static final String DATE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";

    /**
     * New instance of the request to check a refund's eligibility.
     */
    public MerchantCheckRefundEligibilityRequest(String invoiceId, CardDataForRefund cardDataForRefund, Boolean signatureRequired, Boolean pinPresent, String terminalid, SecureCreditCard.DataSourceType dataSourceType) {
        mInvoiceId = invoiceId;
        mCardDataForRefund = cardDataForRefund;
        mSignatureRequired = signatureRequired;
        mPinPresent = pinPresent;
        mTerminalId = terminalid;
        mDataSourceType = dataSourceType;
    }

    @Override
    public String getURI() {
        return AllServers.getUrlForApi("MerchantCheckRefundEligibility");
    }

    @Override
    public String getLoggingName() {
        return LOG_TAG;
    }

    @Override
    public String getPayloadAsString() {
        JSONObject request = new JSONObject();
        String dateFormatted;
        try {

            request.put("invoiceId", mInvoiceId);

            // Card Reader
            JSONObject cardReader = new JSONObject();
            // A null serial drops the key, since org.json removes a key that is put with a null
            // value; family is fixed and batch is always an empty string.
            cardReader.put("serial", mTerminalId);
            cardReader.put("family", "Miura");
            cardReader.put("batch", "");

            // Secure data
            JSONObject secureData = new JSONObject();
            // mCardDataForRefund must not be null; with no EMV data and both tracks null,
            // secureData carries no card data at all.
            if (mCardDataForRefund.emv != null) {
                secureData.put("emv", mCardDataForRefund.emv);
            } else {
                if (mCardDataForRefund.track1 != null) {
                    secureData.put("track1", mCardDataForRefund.track1);
                }
                if (mCardDataForRefund.track2 != null) {
                    secureData.put("track2", mCardDataForRefund.track2);
                }
            }

            // The data source type must not be null, because its name is read directly.
            secureData.put("type", mDataSourceType.getName());
            // A null signature or PIN flag leaves that key out of secureData instead of sending
            // false.
            secureData.put("signaturePresent", mSignatureRequired);
            secureData.put("pinPresent", mPinPresent);
            secureData.put("cardReader", cardReader);

            // The time is formatted in the device's default time zone and locale.
            SimpleDateFormat dateTimeFormat = new SimpleDateFormat(MerchantCheckRefundEligibilityRequest.DATE_TIME_FORMAT);
            Date date = new Date();
            dateFormatted = dateTimeFormat.format(date);
            // Inserts a colon before the last two characters, turning an offset of "+0530" into
            // "+05:30" and "-0800" into "-08:00".
            dateFormatted = new StringBuilder(dateFormatted.substring(0, dateFormatted.length() - 2)).append(":").append(dateFormatted.substring(dateFormatted.length() - 2)).toString();
            secureData.put("datetime", dateFormatted);

            request.put("secureData", secureData);
            JSONObject errorLanguage = new JSONObject().put("errorLanguage", "en_US");
            request.put("requestEnvelope", errorLanguage);

        } catch (JSONException je) {
            Logging.e(LOG_TAG, "Exception in getPayloadAsString of MerchantCheckRefundEligibilityRequest. Exception: ", je);
        }
        return request.toString();
    }

    /**
     * Holder for the card data read by getPayloadAsString, which reads its package-private fields
     * directly.
     */
    public static class CardDataForRefund {

        String emv = null;

        String track1 = null;

        String track2 = null;

        /**
         * Every field starts null, and any field left unset is omitted from the request.
         */
        public CardDataForRefund() {
            emv = null;
            track1 = null;
            track2 = null;
        }

        public void setEmv(String emv) {
            this.emv = emv;
        }

        public void setTrack1(String track1) {
            this.track1 = track1;
        }

        public void setTrack2(String track2) {
            this.track2 = track2;
        }

    }
}
