/*
 * Builds a POST that captures an earlier authorization by its transaction id, with a JSON body
 * holding the amount, the SDK default currency and whether this is the final capture.
 */
package com.paypal.merchant.sdk.internal.service.impl.hereapi;

import com.paypal.merchant.sdk.internal.SDKCore;
import com.paypal.merchant.sdk.internal.service.AllServers;
import com.paypal.merchant.sdk.internal.service.ServiceRequest;
import com.paypal.merchant.sdk.internal.util.Logging;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

public class HereCaptureRequest extends AbstractHereJsonRequest {

	private final static String LOG_TAG = HereCaptureRequest.class.getSimpleName();
	private String mTransactionId;
	private BigDecimal mTotal;
	private boolean mIsFinalCapture;

	public HereCaptureRequest(String transactionId, BigDecimal amount, boolean isFinal) {
		mTransactionId = transactionId;
		mTotal = amount;
		mIsFinalCapture = isFinal;
	}

	@Override
	public String getURI() {
		String transformedQuery = AllServers.Utils.transformUrlOAuth(AllServers.getHereAPIBaseURI());
		// The id is inserted into the path as given, so an id of ABC yields the base URI followed
		// by /v1/payments/authorization/ABC/capture.
		return String.format(transformedQuery + "/v1/payments/authorization/%s/capture", mTransactionId);
	}

	@Override
	public String getLoggingName() {
		return LOG_TAG;
	}

	@Override
	public ServiceRequest.RequestMethod getRequestMethod() {
		return ServiceRequest.RequestMethod.POST;
	}

	@Override
	public String getPayloadAsString() {
		try {
			final JSONObject jsonObject = new JSONObject();

			final JSONObject amount = new JSONObject();
			// BigDecimal.toString keeps the scale, so an amount of 12.50 is sent as the string
			// 12.50; the amount must be non-null here.
			amount.put("total", mTotal.toString());
			amount.put("currency", SDKCore.getDefaultCurrency().getCurrencyCode());

			jsonObject.put("amount", amount);
			jsonObject.put("is_final_capture", mIsFinalCapture);

			return jsonObject.toString();
		} catch (JSONException e) {
			Logging.e(LOG_TAG, "Exception while getting the payload as string. Exception: ", e);
		}

		// Reached only when building the JSON fails, so null tells the caller there is no body.
		return null;

	}
}
