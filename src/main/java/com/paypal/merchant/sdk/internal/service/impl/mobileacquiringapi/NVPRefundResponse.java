/*
 * Parses a successful refund reply, given as a JSON object of name-value fields, into a refund
 * transaction id, a correlation id and three refund amounts, and records the outcome in the
 * inherited isSuccess flag. onSuccess fills the fields and sets the flag, while onFailure only
 * clears it. Only the refund transaction id has a getter here.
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

/**
 * Model of NVP Refund Response.
 */
public class NVPRefundResponse extends AbstractNVPResponse {

    private static final String LOG_TAG = NVPRefundResponse.class.getSimpleName();
    private static final String URL_ENCODING = "UTF-8";

    private String mRefundTransactionId;
    private String mCorrelationId;
    private BigDecimal mFeeRefundAmount;
    private BigDecimal mNetRefundedAmount;
    private BigDecimal mTotalRefundedAmount;

    /**
     * Missing keys come back from optString as an empty string, so an absent amount becomes
     * BigDecimal.ZERO rather than null. isSuccess is set to true even when response is null, and
     * in that case every field stays unset.
     */
    @Override
    public void onSuccess(JSONObject response) {
        if (response != null) {
            mRefundTransactionId = response.optString("REFUNDTRANSACTIONID");
            response.optString("VERSION");
            mCorrelationId = response.optString("CORRELATIONID");

            response.optString("CURRENCYCODE");
            try {
                // Each amount is URL-decoded before parsing, so an encoded value such as 12%2E50
                // reaches BigDecimal as 12.50.
                String totalAmount = URLDecoder.decode(response.optString("TOTALREFUNDEDAMOUNT"), URL_ENCODING);
                if (StringUtil.isNotEmpty(totalAmount)) {
                    mTotalRefundedAmount = new BigDecimal(totalAmount);
                } else{
                    mTotalRefundedAmount = BigDecimal.ZERO;
                }
                String feeAmount = URLDecoder.decode(response.optString("FEEREFUNDAMT"), URL_ENCODING);
                if (StringUtil.isNotEmpty(feeAmount)) {
                    mFeeRefundAmount = new BigDecimal(feeAmount);
                } else{
                    mFeeRefundAmount = BigDecimal.ZERO;
                }
                String netAmount = URLDecoder.decode(response.optString("NETREFUNDAMT"), URL_ENCODING);
                if (StringUtil.isNotEmpty(netAmount)) {
                    mNetRefundedAmount = new BigDecimal(netAmount);
                } else{
                    mNetRefundedAmount = BigDecimal.ZERO;
                }
            } catch (UnsupportedEncodingException e) {
                // If decoding throws, the amounts not yet assigned keep their previous values, and
                // the success flag is still set below.
                Logging.e(LOG_TAG, "Exception while decoding value. Exception: ", e);
            }
        }
        isSuccess = true;
    }

    @Override
    public void onFailure(ServiceNetworkResponse networkResponse) {
        isSuccess = false;
    }

    public String getTransactionIdForRefund() {
        return mRefundTransactionId;
    }
}
