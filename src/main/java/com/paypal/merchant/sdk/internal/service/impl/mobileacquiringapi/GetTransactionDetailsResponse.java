/*
 * Parses the name-value reply to GetTransactionDetailsRequest into a map and decides success or
 * failure from its ACK field. parseResponse is the entry point: it stores the network response,
 * splits and decodes the body, then calls onFailure or onSuccess(null), and onSuccess does not use
 * its document argument. Callers read fields through getResultMap, which is null when the body was
 * empty.
 */
package com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi;

import com.paypal.merchant.sdk.internal.service.ServiceNetworkResponse;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;

/**
 * The response to {@link GetTransactionDetailsRequest}
 */
public class GetTransactionDetailsResponse extends AbstractXmlResponse {

    /**
     * With ACK "Failure", this error code is still routed to onSuccess, as parseResponse shows.
     */
    public static final String TransactionServerError10004 = "10004";
    Map<String, String> mNameValueMap;

    @Override
    public void onSuccess(Document networkResponse) {
        this.isSuccess = true;

    }

    @Override
    public void onFailure(ServiceNetworkResponse networkResponse) {
        this.isSuccess = false;
    }

    @Override
    public boolean canHandleEmptyResponse() {
        return false;
    }

    @Override
    public void parseResponse(ServiceNetworkResponse networkResponse) {
        this.networkResponse = networkResponse;
        // If there is a totally empty response body
        String xml = new String(networkResponse.data);
        // An empty body fails at once, before the map is created.
        if (xml.length() == 0) {
            onFailure(networkResponse);
        }
        else {
            mNameValueMap = new HashMap<String, String>();
            // String.split drops trailing empty pieces, so a body ending in '&' gives no extra
            // empty pair.
            String[] splitNVPs = xml.split("&");
            for (int i = 0; i < splitNVPs.length; i++) {
                // Each pair is split on '=' before its parts are decoded. A pair that does not split
                // into exactly two parts is dropped, for example "A=" or "A=b=c".
                String[] splitPair = splitNVPs[i].split("=");
                if (splitPair.length == 2) {
                    try {
                        // Both name and value are URL-decoded, so
                        // "L_SHORTMESSAGE0=Internal%20Error" stores "Internal Error"; when a name
                        // repeats, the later pair wins.
                        mNameValueMap.put(URLDecoder.decode(splitPair[0], "UTF-8"),
                                URLDecoder.decode(splitPair[1], "UTF-8"));
                    }
                    catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
            // A body that decodes but has no ACK counts as a failure while still keeping the
            // parsed map.
            if (!mNameValueMap.containsKey("ACK")) {
                onFailure(networkResponse);
            }
            else {
                // Any ACK other than "Failure" goes to onSuccess, and "Failure" with L_ERRORCODE0
                // "10004" does too; L_ERRORCODE0 must be present whenever ACK is "Failure",
                // because its value is dereferenced.
                if (mNameValueMap.get("ACK").equals("Failure") &&
                        !mNameValueMap.get("L_ERRORCODE0").equals(GetTransactionDetailsResponse.TransactionServerError10004)) {
                    onFailure(networkResponse);
                }
                else {
                    onSuccess(null);
                }
            }
        }
    }
    /**
     * Returns the internal map itself, not a copy.
     */
    public Map<String, String> getResultMap() {
        return mNameValueMap;
    }
}
