/*
 * Reads the refund id, amount, state and HATEOAS links from a successful refund reply, marking
 * success only once all four have been read.
 */
package com.paypal.merchant.sdk.internal.service.impl.hereapi;

import com.paypal.merchant.sdk.internal.domain.Amount;
import com.paypal.merchant.sdk.internal.domain.AmountImpl;
import com.paypal.merchant.sdk.internal.domain.HATEOASLinks;
import com.paypal.merchant.sdk.internal.domain.HATEOASLinksImpl;
import com.paypal.merchant.sdk.internal.service.ServiceNetworkResponse;
import com.paypal.merchant.sdk.internal.util.Logging;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HereCapturedRefundResponse extends AbstractHereJsonResponse{

	private final static String LOG_TAG = HereCapturedRefundResponse.class.getSimpleName();

	private String mId;
	private Amount mAmount;
	private String mState;
	private List<HATEOASLinks> mHateoasLinks;

	@Override
	public void onSuccess(JSONObject jsonObject) {
		try {
			// Each field uses a throwing getter; if any key is missing the catch only logs, so
			// isSuccess is not set true and fields read earlier may already be filled.
			mId = jsonObject.getString("id");
			final JSONObject json = jsonObject.getJSONObject("amount");
			mAmount = AmountImpl.Converters.fromJson(json);
			mState = jsonObject.getString("state");

			final JSONArray jsonArray = jsonObject.getJSONArray("links");
			// The links array is converted as a whole into a list of link objects.
			mHateoasLinks = HATEOASLinksImpl.Converters.fromJson(jsonArray);
			isSuccess = true;
		} catch (JSONException e) {
			Logging.e(LOG_TAG, "Exception while parsing the resposne. Exception: ", e);
		}
	}

	@Override
	public void onFailure(ServiceNetworkResponse networkResponse) {
		isSuccess = false;
	}

	public String getId() {
		return mId;
	}

	public Amount getAmount() {
		return mAmount;
	}

	public List<HATEOASLinks> getHateoasLinks() {
		return mHateoasLinks;
	}

	public String getState() {
		return mState;
	}
}
