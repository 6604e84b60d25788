/*
 * Parses the reply to a void call into id, amount, state and HATEOAS links. All four are required:
 * getString, getJSONObject and getJSONArray throw on a missing key. One absent field therefore
 * leaves isSuccess unchanged and the later fields unparsed.
 */
package com.paypal.merchant.sdk.internal.service.impl.hereapi;

import com.paypal.merchant.sdk.internal.domain.Amount;
import com.paypal.merchant.sdk.internal.domain.AmountImpl;
import com.paypal.merchant.sdk.internal.domain.HATEOASLinks;
import com.paypal.merchant.sdk.internal.domain.HATEOASLinksImpl;
import com.paypal.merchant.sdk.internal.service.ServiceNetworkResponse;
import com.paypal.merchant.sdk.internal.util.Logging;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HereVoidResponse extends AbstractHereJsonResponse {

    private static final String LOG_TAG = HereVoidResponse.class.getSimpleName();

    private String mId;
    private Amount mAmount;
    private List<HATEOASLinks> mHateoasLinks;
    private String mState;

    public HereVoidResponse() {
        super();
    }

    @Override
    public void onSuccess(final JSONObject response) {
        try {
            mId = response.getString("id");
            JSONObject amountObj = response.getJSONObject("amount");
            mAmount = AmountImpl.Converters.fromJson(amountObj);
            mState = response.getString("state");
            mHateoasLinks = HATEOASLinksImpl.Converters.fromJson(response.getJSONArray("links"));
            // Reached only when every required field parsed; otherwise the fields read before the
            // failure stay set.
            isSuccess = true;
        } catch(JSONException e) {
            Logging.e(LOG_TAG, "Exception while parsing Json. Exception: ", e);
        }
    }

    @Override
    public void onFailure(ServiceNetworkResponse response) {
        // The error body is not read, so the getters return earlier values, which are null on a
        // fresh instance.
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
