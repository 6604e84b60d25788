/*
 * Pulls the card statement name and VAT id from the preferences object of a successful merchant
 * preferences reply.
 */
package com.paypal.merchant.sdk.internal.service.impl.hereapi;

import com.paypal.merchant.sdk.internal.service.ServiceNetworkResponse;

import org.json.JSONObject;

public class GetMerchantPreferencesResponse  extends AbstractHereJsonResponse {

	@SuppressWarnings("unused")
	private final static String LOG_TAG = GetMerchantPreferencesResponse.class.getSimpleName();
	private String mCCStatementName;
	private String mVATID;

	@Override
	public void onSuccess(JSONObject jsonObject) {
		// Success is set before reading, so a reply without a preferences object still counts as
		// success and leaves both fields null.
		isSuccess = true;
		final JSONObject preferences = jsonObject.optJSONObject("preferences");
		if (preferences != null) {
			mCCStatementName = preferences.optString("ccStmtName");
			mVATID = preferences.optString("vatID");
		}
	}

	@Override
	public void onFailure(ServiceNetworkResponse networkResponse) {
		isSuccess= false;
	}

	public String getCCStatementName() {
		return mCCStatementName;
	}

	public String getVATID() {
		return mVATID;
	}
}
