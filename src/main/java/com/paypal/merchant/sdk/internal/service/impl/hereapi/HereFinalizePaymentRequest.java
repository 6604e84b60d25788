/*
 * Builds the request that completes or voids a checkout identified by a transaction handle. An
 * action of Void, in any letter case, switches the URI to the void sub-path and the method to
 * POST; every other action, including null, sends a PUT to the checkout itself. The body always
 * carries the invoice id, adds EMV data and response code for chip payments or the response code
 * alone for voids, and adds the signature when one is given.
 */
package com.paypal.merchant.sdk.internal.service.impl.hereapi;

import com.paypal.merchant.sdk.internal.SDKCore;
import com.paypal.merchant.sdk.internal.service.AllServers;
import com.paypal.merchant.sdk.internal.service.ServiceRequest;
import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.merchant.sdk.internal.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HereFinalizePaymentRequest extends AbstractHereJsonRequest {

	private final static String LOG_TAG = HereFinalizePaymentRequest.class.getSimpleName();

	private String mInvoiceId;
	private String mTxnIdentifier;
	private String mRespCode;
	private String mSignature;
	private String mEmv;
	private String mAction;

	public HereFinalizePaymentRequest(String invoiceId, String txnHandle, String action, String respCode, String signature) {
		super();
		mTxnIdentifier = txnHandle;
		mInvoiceId = invoiceId;
		mRespCode = respCode;
		mSignature = signature;
		mAction = action;
	}

	/**
	 * Variant for chip or contactless payments that also carries EMV data, which takes precedence
	 * in the payload.
	 */
	public HereFinalizePaymentRequest(String invoiceId, String txnHandle, String action, String respCode, String signature, String emv) {
		super();
		mTxnIdentifier = txnHandle;
		mInvoiceId = invoiceId;
		mRespCode = respCode;
		mSignature = signature;
		mEmv = emv;
		mAction = action;
	}

	@Override
	public String getURI() {
		String transactionPath = AllServers.Utils.transformUrlOAuth(AllServers.getHereAPIBaseURI()) + "/v1/retail/checkouts/%s";
		if (null != mAction && mAction.equalsIgnoreCase("Void"))
			return String.format(transactionPath + "/void", mTxnIdentifier);
		else
			return String.format(transactionPath, mTxnIdentifier);
	}

	@Override
	public String getLoggingName() {
		return LOG_TAG;
	}


	@Override
	public ServiceRequest.RequestMethod getRequestMethod() {
		if (null != mAction && mAction.equalsIgnoreCase("Void"))
			return ServiceRequest.RequestMethod.POST;
		else
			return ServiceRequest.RequestMethod.PUT;
	}

	@Override
	public String getPayloadAsString() {
		final JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("invoiceId", mInvoiceId);

			// EMV data is checked before the void action, so a void that also has EMV data still
			// sends emvData with its response code.
			if (StringUtil.isNotEmpty(mEmv)) {
				// Emv chip/contactless chip data
				jsonObject.put("emvData", mEmv);
				if (StringUtil.isNotEmpty(mRespCode))
					jsonObject.put("responseCode", mRespCode);
			} else if (null != mAction && mAction.equalsIgnoreCase("Void") ) {
				// void only
				if (StringUtil.isNotEmpty(mRespCode))
					jsonObject.put("responseCode", mRespCode);
			}
			if (StringUtil.isNotEmpty(mSignature)) {
				// Against the mock server a fixed placeholder replaces the real signature.
				if (SDKCore.isMockServerBeingUsed()) {
					jsonObject.put("signature", "FAKE_SIGNATURE");
				} else {
					jsonObject.put("signature", mSignature);
				}
			}
		} catch (JSONException e) {
			Logging.e(LOG_TAG, "Exception while creating Finalize payment JSON. Exception: ", e );
		}
		// On a JSON error this still returns whatever fields were added so far rather than null.
		return jsonObject.toString();
	}
}
