package com.paypal.merchant.sdk.internal.service.impl;

import com.paypal.merchant.sdk.internal.exception.ServiceError;
import com.paypal.merchant.sdk.internal.service.ServiceNetworkResponse;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.AbstractJsonResponse;

import java.util.HashMap;

import org.json.JSONObject;

abstract public class AbstractNVPResponse extends AbstractJsonResponse {

	// Attribute key name indicating that the token has expired if present in an HTTP response.
	private final static String TOKEN_EXPIRATION_KEY = "L_ERRORCODE0";
	
	// Error message used when the token has expired.
	private final static String TOKEN_EXPIRATION_LONG_MESSAGE = "Token is not valid";

	private final static String TOKEN_EXPIRATION_SHORT_MESSAGE =  "Authentication Authorization Failed";

	private final static String LOG_TAG = AbstractNVPResponse.class.getSimpleName();
	
	@Override
	public void parseResponse(ServiceNetworkResponse response) {
		networkResponse = response;
	
		// The body is split on "&" into pairs and each pair on "="; values are stored as received,
		// with no URL decoding.
		String[] responseParts = new String(response.data).split("&");
		HashMap<String,String> responseMap = new HashMap<String,String>();
		
		for(int i = 0; i < responseParts.length; i++){
			// A repeated name overwrites the earlier entry, so the last occurrence wins.
			String[] nameValuePair = responseParts[i].split("=");
			// A pair with an empty value ("NAME=") has no second element after split
			responseMap.put(nameValuePair[0], nameValuePair.length > 1 ? nameValuePair[1] : "");
		}
		
		
		// The pairs are wrapped as JSON so subclasses get the same onSuccess(JSONObject) input as
		// the JSON-based responses.
		JSONObject jsonObject = new JSONObject(responseMap);
		
		if (jsonObject != null) {
			// A missing ACK yields "" and so takes the failure path.
			final String ackStatus = jsonObject.optString("ACK");

			if ("Success".equals(ackStatus)) {
				onSuccess(jsonObject);
			} else {				
				// This runs before onFailure so any expired-token error is already recorded when
				// onFailure sees the errors.
				checkTokenExpirationFailure(responseMap);					
				onFailure(response);
			}
		}
		// There is an Internal failure
		else {
			onFailure(response);
		}

	}
	
	/**
	 * Any response that has an L_ERRORCODE0 entry is reported as error 520003, whatever its value.
	 */
	private void checkTokenExpirationFailure(HashMap<String, String> responseMap){
		if ((responseMap != null) && (responseMap.get(TOKEN_EXPIRATION_KEY) != null)){
			addError(new ServiceError("520003", TOKEN_EXPIRATION_SHORT_MESSAGE, TOKEN_EXPIRATION_LONG_MESSAGE));
		}
	}
}
