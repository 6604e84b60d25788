/*
 * Reads the capture id, amount, final-capture flag, state and HATEOAS links from a successful
 * capture reply, converting the amount and links with their domain converters. isSuccess becomes
 * true only after every field has been read.
 */
package com.paypal.merchant.sdk.internal.service.impl.hereapi;

import com.paypal.merchant.sdk.internal.domain.Amount;
import com.paypal.merchant.sdk.internal.domain.AmountImpl;
import com.paypal.merchant.sdk.internal.domain.HATEOASLinks;
import com.paypal.merchant.sdk.internal.domain.HATEOASLinksImpl;
import com.paypal.merchant.sdk.internal.service.ServiceNetworkResponse;
import com.paypal.merchant.sdk.internal.service.impl.AbstractPlatformResponse;
import com.paypal.merchant.sdk.internal.util.Logging;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HereCaptureResponse extends AbstractPlatformResponse {

	private final static String LOG_TAG = HereCaptureResponse.class.getSimpleName();

	private String mCaptureId;
	private Amount mAmount;
	private boolean mIsFinalCapture;
	private String mState;
	private List<HATEOASLinks> mHateoasLinks;

	@Override
	public void onSuccess(JSONObject jsonObject) {
		try {
			// Every field uses a throwing getter, so one missing key stops parsing: fields read
			// before it stay set, and the catch only logs without setting isSuccess.
			mCaptureId = jsonObject.getString("id");
			final JSONObject json = jsonObject.getJSONObject("amount");
			mAmount = AmountImpl.Converters.fromJson(json);
			mIsFinalCapture = jsonObject.getBoolean("is_final_capture");
			mState = jsonObject.getString("state");

			final JSONArray jsonArray = jsonObject.getJSONArray("links");
			// The links array is converted as a whole into a list of link objects.
			mHateoasLinks = HATEOASLinksImpl.Converters.fromJson(jsonArray);
			isSuccess = true;
		} catch (JSONException e) {
			Logging.e(LOG_TAG, "Exception while parsing the json. Exception: ", e);
		}
	}

	@Override
	public void onFailure(ServiceNetworkResponse networkResponse) {
		isSuccess = false;
	}

	public String getCaptureId() {
		return mCaptureId;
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

	public boolean isFinalCapture() {
		return mIsFinalCapture;
	}

}
