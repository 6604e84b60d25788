/*
 * Builds the JSON body for a call that marks one invoice as refunded, sent to the endpoint that
 * AllServers resolves for MarkInvoiceAsRefunded. The invoice id from the constructor is the only
 * caller-supplied field. The envelope date is read from the clock each time the payload is built,
 * and every other field is fixed.
 */
package com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi;

import com.paypal.merchant.sdk.internal.service.AllServers;
import com.paypal.merchant.sdk.internal.util.Logging;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class RefundInvoiceRequest extends AbstractJsonRequest {

    private static final String DATE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
    private static final String LOG_TAG = RefundInvoiceRequest.class.getSimpleName();
    private String mInvoiceId;

    /**
     * Takes in an invoiceId as input
     *
     * @param invoiceId invoiceId string
     */
    public RefundInvoiceRequest(String invoiceId) {
        mInvoiceId = invoiceId;
    }

    @Override
    public String getURI() {
        return AllServers.getUrlForApi("MarkInvoiceAsRefunded");
    }

    @Override
    public String getLoggingName() {
        return LOG_TAG;
    }

    /**
     * If a put throws JSONException, the error is logged and the fields added before it are still
     * serialized and returned.
     */
    @Override
    public String getPayloadAsString() {
        JSONObject markInvoiceAsRefundedRequest = new JSONObject();
        try {
            //invoiceId is the only passed in request parameter
            markInvoiceAsRefundedRequest.put("invoiceID", mInvoiceId);

            //send other request parameters that are constant i.e. default values for the request.
            JSONObject requestEnvelopeJSON = new JSONObject();
            requestEnvelopeJSON.put("errorLanguage", "en_US");
            requestEnvelopeJSON.put("date", getGMTDateTimeString(Calendar.getInstance().getTime()));
            markInvoiceAsRefundedRequest.put("requestEnvelope", requestEnvelopeJSON);
            markInvoiceAsRefundedRequest.put("subject", "");
            markInvoiceAsRefundedRequest.put("sendCopyToMerchant", "false");
            markInvoiceAsRefundedRequest.put("refundDetail", "EXTERNAL");
        } catch (JSONException e) {
            Logging.e(LOG_TAG, "Exception in getPayloadAsString in MarkInvoiceAsRefundedRequest. Exception: ", e);
        }
        return markInvoiceAsRefundedRequest.toString();
    }

    /**
     * Formats the instant in GMT as yyyy-MM-dd'T'HH:mm:ss and appends a literal Z, giving a UTC
     * timestamp without milliseconds. A new SimpleDateFormat is made per call, so no formatter
     * instance is shared between callers.
     */
    private static String getGMTDateTimeString(Date date) {
        SimpleDateFormat dtFormatGmt = new SimpleDateFormat(DATE_TIME_FORMAT);
        dtFormatGmt.setTimeZone(TimeZone.getTimeZone("GMT"));
        String gmtTimeStr = new StringBuilder(dtFormatGmt.format(date)).append("Z").toString();
        return gmtTimeStr;
    }
}
