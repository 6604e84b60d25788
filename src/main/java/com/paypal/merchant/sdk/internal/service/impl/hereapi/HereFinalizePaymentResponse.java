/*
 * Stores the transaction number returned when a checkout is finalized and flags success or
 * failure.
 */
package com.paypal.merchant.sdk.internal.service.impl.hereapi;

import com.paypal.merchant.sdk.internal.service.ServiceNetworkResponse;

import org.json.JSONObject;

public class HereFinalizePaymentResponse extends AbstractHereJsonResponse {

	private String mTxNum = "";

	@Override
	public void onSuccess(JSONObject jsonObject) {
		// optString gives an empty string, not null, when transactionNumber is missing.
		mTxNum = jsonObject.optString("transactionNumber");
		isSuccess = true;
	}

	@Override
	public void onFailure(ServiceNetworkResponse networkResponse) {
		isSuccess= false;
	}

	public String getTxNum() {
		return mTxNum;
	}
}
