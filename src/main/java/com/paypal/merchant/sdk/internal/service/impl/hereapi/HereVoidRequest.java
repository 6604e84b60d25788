/*
 * Builds a POST that voids an earlier authorization, identified by transaction id, and sends the
 * amount in the default currency's code. getURI switches the base URI to its OAuth form and
 * inserts the id into the path. getPayloadAsString produces the JSON body.
 */
package com.paypal.merchant.sdk.internal.service.impl.hereapi;

import com.paypal.merchant.sdk.internal.SDKCore;
import com.paypal.merchant.sdk.internal.service.AllServers;
import com.paypal.merchant.sdk.internal.service.ServiceRequest;
import com.paypal.merchant.sdk.internal.util.Logging;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

public class HereVoidRequest extends AbstractHereJsonRequest {

    private static final String LOG_TAG = HereVoidRequest.class.getSimpleName();

    private String mTransactionId;
    private BigDecimal mTotal;

    public HereVoidRequest(String transactionId, BigDecimal total) {
        mTransactionId = transactionId;
        mTotal = total;
    }

    @Override
    public String getURI() {
        String uri = AllServers.getHereAPIBaseURI();
        uri = AllServers.Utils.transformUrlOAuth(uri);
        // Example: id "ABC" gives "<OAuth base>/v1/payments/authorization/ABC/void".
        return String.format(uri+"/v1/payments/authorization/%s/void", mTransactionId);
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
        String requestJsonString = null;
        try {
            JSONObject requestJsonObj = new JSONObject();
            JSONObject amountObj = new JSONObject();
            // BigDecimal.toString keeps the scale, so 12.50 is sent as "12.50". A null total
            // throws NullPointerException, which the JSONException handler does not catch.
            amountObj.put("total", mTotal.toString());
            amountObj.put("currency", SDKCore.getDefaultCurrency().getCurrencyCode());
            requestJsonObj.put("amount", amountObj);
            requestJsonString = requestJsonObj.toString();
        } catch(JSONException e) {
            Logging.e(LOG_TAG, "Exception while creating the json request. Exception:  ", e);
        }
        // Null when JSON construction failed.
        return requestJsonString;
    }

}
