/*
 * Builds a POST that refunds a completed sale, identified by transaction id, for a given amount.
 * getURI uses the OAuth form of the base URI with the id in the path. getPayloadAsString writes
 * the amount, the SDK default currency and a non-platform flag into JSON.
 */
package com.paypal.merchant.sdk.internal.service.impl.hereapi;

import com.paypal.merchant.sdk.internal.SDKCore;
import com.paypal.merchant.sdk.internal.service.AllServers;
import com.paypal.merchant.sdk.internal.service.ServiceRequest;
import com.paypal.merchant.sdk.internal.util.Logging;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

public class RefundRequest extends AbstractHereJsonRequest {

    private static final String LOG_TAG = RefundRequest.class.getSimpleName();

    private BigDecimal mRefundAmount;
    private String mTransactionId;

    public RefundRequest(String transactionId, BigDecimal refundAmount) {
        mRefundAmount = refundAmount;
        mTransactionId = transactionId;
    }

    @Override
    public String getURI() {

        String uri = AllServers.getHereAPIBaseURI();
        uri = AllServers.Utils.transformUrlOAuth(uri);
        // Example: id "T1" gives "<OAuth base>/v1/payments/sale/T1/refund".
        return String.format(uri+"/v1/payments/sale/%s/refund", mTransactionId);
    }

    @Override
    public ServiceRequest.RequestMethod getRequestMethod() {
        return ServiceRequest.RequestMethod.POST;
    }

    @Override
    public String getLoggingName() {
        return LOG_TAG;
    }

    @Override
    public String getPayloadAsString() {
        String jsonPayLod = null;
        JSONObject jsonRefundPayload = new JSONObject();
        try {
            JSONObject amount = new JSONObject();
            amount.put("total", mRefundAmount.toString());
            amount.put("currency", SDKCore.getDefaultCurrency());
            jsonRefundPayload.put("amount", amount);
            // Sent as the string "yes", not as a JSON boolean.
            jsonRefundPayload.put("is_non_platform_transaction", "yes");
            jsonPayLod = jsonRefundPayload.toString();
        } catch (JSONException e) {
            Logging.e(LOG_TAG, "Exception while creating payload for refund request. Exception: ",
                    e);
        }
        // Null when JSON construction failed, so the request then has no body.
        return jsonPayLod;
    }

}
