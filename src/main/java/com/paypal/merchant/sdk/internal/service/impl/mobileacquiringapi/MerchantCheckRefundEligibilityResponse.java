package com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi;

import com.paypal.merchant.sdk.internal.service.ServiceNetworkResponse;

import org.json.JSONObject;

/**
 * The class represents a server response with respect to eligibility of the payment to be refunded.
 */
public class MerchantCheckRefundEligibilityResponse extends AbstractJsonResponse {

    /**
     * False until a successful response reports eligibility.
     */
    private Boolean isEligible = false;

    public Boolean getIsEligible() {
        return isEligible;
    }

    @Override
    public void onSuccess(JSONObject response) {
        // Only an exact "ELIGIBLE" counts. A missing status reads as an empty string and gives
        // false.
        isEligible = response.optString("status").equals("ELIGIBLE");
        isSuccess = true;
    }

    @Override
    public void onFailure(ServiceNetworkResponse networkResponse) {
        isSuccess = false;
        isEligible = false;
    }

}
