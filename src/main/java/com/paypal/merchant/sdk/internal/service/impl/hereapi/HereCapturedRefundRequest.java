/*
 * Builds a POST that refunds a completed capture by its capture id, sending only the amount and
 * the SDK default currency as JSON.
 */
package com.paypal.merchant.sdk.internal.service.impl.hereapi;

import com.paypal.merchant.sdk.internal.SDKCore;
import com.paypal.merchant.sdk.internal.service.AllServers;
import com.paypal.merchant.sdk.internal.service.ServiceRequest;
import com.paypal.merchant.sdk.internal.util.Logging;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

public class HereCapturedRefundRequest extends AbstractHereJsonRequest {

	private final static String LOG_TAG = HereCapturedRefundRequest.class.getSimpleName();
	private String mCaptureId;
	private BigDecimal mTotal;

	public HereCapturedRefundRequest(String captureId, BigDecimal amount) {
		mCaptureId = captureId;
		mTotal = amount;
	}

	@Override
	public String getURI() {
		String transformedQuery = AllServers.Utils.transformUrlOAuth(AllServers.getHereAPIBaseURI());
		// With capture id XYZ the path becomes the base URI followed by
		// /v1/payments/capture/XYZ/refund.
		return String.format(transformedQuery + "/v1/payments/capture/%s/refund", mCaptureId);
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
			// The total goes out as a string from BigDecimal.toString, so 5.00 is sent as 5.00 and
			// not as a JSON number.
			amount.put("total", mTotal.toString());
			amount.put("currency", SDKCore.getDefaultCurrency().getCurrencyCode());

			jsonObject.put("amount", amount);

			return jsonObject.toString();
		} catch (JSONException e) {
			Logging.e(LOG_TAG, "Exception while getting the payload as string. Exception: ", e);
		}

		// null signals that the JSON body could not be built.
		return null;

	}
}
