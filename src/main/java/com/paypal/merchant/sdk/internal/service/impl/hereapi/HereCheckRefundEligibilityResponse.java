/*
 * Records whether a successful eligibility reply has status ELIGIBLE; any other or missing status,
 * and any failed reply, leaves isEligible false.
 */
package com.paypal.merchant.sdk.internal.service.impl.hereapi;

import com.paypal.merchant.sdk.internal.service.ServiceNetworkResponse;

import org.json.JSONObject;

public class HereCheckRefundEligibilityResponse extends AbstractHereJsonResponse {

    private Boolean isEligible = false;

    public Boolean getIsEligible() {
        return isEligible;
    }

    @Override
    public void onSuccess(JSONObject jsonObject){
        // optString returns an empty string when status is absent, so equals is never called on
        // null.
        if(jsonObject.optString("status").equals("ELIGIBLE")){
            isEligible = true;
        }
        else{
            isEligible = false;
        }
        isSuccess = true;
    }

    @Override
    public void onFailure(ServiceNetworkResponse networkResponse) {
            isSuccess = false;
            isEligible = false;
    }

}
