/*
 * Builds a MerchantStatus from a successful reply: the status string, the list of payment types
 * and four decimal amounts, each read by its key. Any JSON body that reaches onSuccess counts as
 * success. Missing fields become an empty string, an empty list or null instead of causing a
 * failure.
 */
package com.paypal.merchant.sdk.internal.service.impl.hereapi;

import com.paypal.merchant.sdk.internal.domain.MerchantStatus;
import com.paypal.merchant.sdk.internal.service.ServiceNetworkResponse;
import com.paypal.merchant.sdk.internal.util.StringUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The state of the merchant account ("status", one of MerchantStatus.Status), the payment types it
 * may take and its card limits.
 */
public class MerchantStatusResponse extends AbstractHereJsonResponse {

    private MerchantStatus mMerchantStatus;

    @Override
    public void onSuccess(JSONObject jsonObject) {
        mMerchantStatus = new MerchantStatus();
        mMerchantStatus.setStatus(jsonObject.optString("status"));
        final List<String> paymentTypes = new ArrayList<String>();
        final JSONArray types = jsonObject.optJSONArray("paymentTypes");
        // A missing or non-array paymentTypes leaves the list empty rather than null.
        for (int i = 0; types != null && i < types.length(); i++) {
            paymentTypes.add(types.optString(i));
        }
        mMerchantStatus.setPaymentTypes(paymentTypes);
        mMerchantStatus.setMaxCardChargeAllowed(amount(jsonObject, "maxCardChargeAllowed"));
        mMerchantStatus.setMinCardChargeAllowed(amount(jsonObject, "minCardChargeAllowed"));
        mMerchantStatus.setSignatureRequiredAmount(amount(jsonObject, "signatureRequiredAmount"));
        mMerchantStatus.setCaptureTolerancePercentage(amount(jsonObject, "captureTolerancePercentage"));
        isSuccess = true;
    }

    /**
     * @return the value as a decimal, or null when it is missing
     */
    private static BigDecimal amount(JSONObject jsonObject, String key) {
        final String value = jsonObject.optString(key);
        // For example, "25.50" becomes 25.50 and a missing key gives null. Text that is not a
        // number makes the BigDecimal constructor throw NumberFormatException, which is not caught
        // in this method.
        return StringUtil.isEmpty(value) ? null : new BigDecimal(value);
    }

    @Override
    public void onFailure(ServiceNetworkResponse networkResponse) {
        isSuccess = false;
    }

    public MerchantStatus getMerchantStatus() {
        return mMerchantStatus;
    }
}
