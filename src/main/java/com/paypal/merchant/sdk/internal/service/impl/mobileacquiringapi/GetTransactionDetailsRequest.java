/*
 * Builds a form-encoded name-value request for the details of one transaction, carrying the
 * session token in the body rather than in a header. getURI picks the endpoint and rewrites it
 * outside the live environment. getPayloadAsString rebuilds and URL-encodes the four fields on
 * every call, so the session token is read at that moment.
 */
package com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi;

import com.paypal.merchant.sdk.internal.service.AllServers;
import com.paypal.merchant.sdk.internal.service.SessionTokenManager;
import com.paypal.merchant.sdk.internal.util.Logging;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Request send to the backend to retrieve a summary of a transaction
 */
public class GetTransactionDetailsRequest extends AbstractXmlRequest {

    private static final String LOG_TAG = GetTransactionDetailsRequest.class.getSimpleName();
    public final String mTransactionId;

    public GetTransactionDetailsRequest(String transactionId) {
        mTransactionId = transactionId;
    }

    @Override
    public String getURI() {
        String txDetailUri = AllServers.getUrlForApi("GetTransactionDetailsRequest");
        // Non-live environments use the api host without the port
        if (!AllServers.isLive()) {
            txDetailUri = txDetailUri.replace("https://www.", "https://api.").replace(".com:10905", ".com");
        }
        return txDetailUri;
    }

    @Override
    public String getLoggingName() {
        return LOG_TAG;
    }

    @Override
    public String getPayloadAsString() {
        return createRequestString();
    }

    @Override
    public Map<String, String> getHeaderValues() {
        //Empty header. The authtoken is put in the request body.

        return new HashMap<String,String>();
    }

    /**
     * Fields sit in a HashMap, so their order in the body is unspecified and the server has to
     * accept them in any order.
     */
    private String createRequestString() {
        Map<String, String> requestValues = new HashMap<String, String>();
        requestValues.put("METHOD", "GetTransactionDetails");
        requestValues.put("VERSION", "3.2");
        requestValues.put("TRANSACTIONID", mTransactionId);
        requestValues.put("AUTHTOKEN", SessionTokenManager.getSessionToken());

        return encodeParams(requestValues);
    }

    private String encodeParams(Map<String, String> parameters) {
        StringBuilder requestBuilder = new StringBuilder();
        for (String property : parameters.keySet()) {
            try {
                // Every value must be non-null, because URLEncoder.encode throws on null, so the
                // transaction id and the session token both have to be set.
                String encodedValue = URLEncoder.encode(parameters.get(property), "UTF-8");
                requestBuilder.append(property).append("=").append(encodedValue).append("&");
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is a standard charset, so this branch, which would drop the pair, is not
                // expected to run.
                Logging.e("PPHSDK", e.getMessage());
            }
        }
        // Cuts the trailing '&' left by the loop, so "A=1&B=2&" becomes "A=1&B=2"; this relies on
        // at least one pair having been appended.
        return requestBuilder.substring(0, requestBuilder.length() - 1);
    }
}
