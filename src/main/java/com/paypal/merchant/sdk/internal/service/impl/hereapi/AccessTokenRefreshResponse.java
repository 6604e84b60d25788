/*
 * Reads a refreshed access token, refresh URL and expiry value from a successful token refresh
 * reply and exposes them through getters.
 */
package com.paypal.merchant.sdk.internal.service.impl.hereapi;

import com.paypal.merchant.sdk.internal.service.ServiceNetworkResponse;
import com.paypal.merchant.sdk.internal.util.Logging;

import org.json.JSONException;
import org.json.JSONObject;

public class AccessTokenRefreshResponse extends AbstractHereJsonResponse{

	private final static String LOG_TAG = AccessTokenRefreshResponse.class.getSimpleName();
	private String mNewAccessToken;
	private String mNewRefreshUrl;
	private String mNewExpirationTime;

	@Override
	public void onSuccess(JSONObject jsonObject) {
		try {
			// access_token is required: if it is missing, getString throws and isSuccess becomes
			// false even though the reply had no error code, while refresh_url and expires_in fall
			// back to empty strings.
			mNewAccessToken=jsonObject.getString("access_token");
			mNewRefreshUrl=jsonObject.optString("refresh_url");
			mNewExpirationTime=jsonObject.optString("expires_in");
			isSuccess = true;
		} catch (JSONException exception) {
			Logging.e(LOG_TAG, "Exception while parsing the json response. Exception: ", exception );
			isSuccess = false;
		}
	}

	@Override
	public void onFailure(ServiceNetworkResponse networkResponse) {
		isSuccess= false;
	}

	public String getNewAccessToken() {
		return mNewAccessToken;
	}

	public String getRefreshUrl() {
		return mNewRefreshUrl;
	}

	public String getNewExpirationTime() {
		return mNewExpirationTime;
	}
}
