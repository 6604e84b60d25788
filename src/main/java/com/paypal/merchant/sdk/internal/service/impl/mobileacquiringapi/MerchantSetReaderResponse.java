/*
 * Writes the eligibility from a set-reader reply back onto the same CardReaderInfo object the
 * caller passed in, which getCardReaderInfo returns.
 */
package com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi;

import com.paypal.merchant.sdk.internal.domain.CardReaderInfo;
import com.paypal.merchant.sdk.internal.service.ServiceNetworkResponse;

import org.json.JSONObject;

/**
 * Sets the eligibility that the server gives on the registered reader.
 */
public class MerchantSetReaderResponse extends AbstractJsonResponse {

    private final CardReaderInfo mReader;

    public MerchantSetReaderResponse(CardReaderInfo reader) {
        mReader = reader;
    }

    @Override
    public void onSuccess(JSONObject response) {
        for (CardReaderInfo.Eligibility eligibility : CardReaderInfo.Eligibility.values()) {
            // Matches case-insensitively against the constant names; a missing or unknown value
            // leaves the eligibility unchanged and the reply still counts as success.
            if (eligibility.name().equalsIgnoreCase(response.optString("eligibility"))) {
                mReader.setEligibility(eligibility);
            }
        }
        isSuccess = true;
    }

    @Override
    public void onFailure(ServiceNetworkResponse networkResponse) {
        isSuccess = false;
    }

    public CardReaderInfo getCardReaderInfo() {
        return mReader;
    }
}
