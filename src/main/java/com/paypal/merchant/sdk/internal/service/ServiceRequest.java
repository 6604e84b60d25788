package com.paypal.merchant.sdk.internal.service;

import com.android.volley.Request;
import com.paypal.merchant.sdk.domain.credentials.Credentials;
import com.paypal.merchant.sdk.domain.credentials.OAuthCredentials;
import com.paypal.merchant.sdk.internal.SDKCore;

import java.util.HashMap;
import java.util.Map;

/**
 * A request to one of the SDK's services. Subclasses give the URL, the payload and the name used
 * in the logs; the rest has defaults that they may override.
 */
public abstract class ServiceRequest {

    public enum RequestMethod {
        GET,
        POST,
        PUT,
        DELETE
    }

    private final long mCreationTime = System.currentTimeMillis();

    public abstract String getURI();

    public abstract String getLoggingName();

    /**
     * @return the body to send, or null for none
     */
    public abstract String getPayloadAsString();

    public RequestMethod getRequestMethod() {
        return RequestMethod.POST;
    }

    /**
     * The agent and source headers plus the credentials: a bearer token for OAuth credentials,
     * otherwise the session token once one is set. The map is new on each call and may be
     * changed by the caller.
     */
    public Map<String, String> getHeaderValues() {
        final Map<String, String> headers = new HashMap<String, String>();
        headers.put("User-Agent", AllServers.getUserAgent());
        headers.put("X-PAYPAL-REQUEST-SOURCE", AllServers.getRequestSource());
        final Credentials credentials = SDKCore.getCredentials();
        if (credentials instanceof OAuthCredentials) {
            headers.put("Authorization", "Bearer " + ((OAuthCredentials) credentials).getToken());
        } else if (!SessionTokenManager.isUnset()) {
            headers.put("X-PAYPAL-DEVICE-AUTH-TOKEN", SessionTokenManager.getSessionToken());
        }
        return headers;
    }

    /**
     * @return the content type of the body, or null for JSON
     */
    public String getBodyContentType() {
        return null;
    }

    /**
     * @return the queue priority, or null for normal
     */
    public Request.Priority getPriority() {
        return null;
    }

    public int getMaxNetworkTimeout() {
        return 30000;
    }

    public int getMaxRetries() {
        return 1;
    }

    /**
     * @return the payload to log instead of the real one, or null to log the real one
     */
    public String getCustomLoggingPayload() {
        return null;
    }

    public boolean loggingAllowed() {
        return true;
    }

    public long getTimeSinceRequestBegan() {
        return System.currentTimeMillis() - mCreationTime;
    }
}
