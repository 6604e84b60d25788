/*
 * Sends each ServiceRequest through one shared Volley request queue and reports the outcome
 * through the request's InternalServiceCallback. submit first lets an optional interceptor take
 * the request. It then fails fast with error 01016 when the network is down, and for OAuth
 * credentials it may hand the request to the access control manager to refresh credentials instead
 * of sending it. Otherwise it builds a JsonRequest whose success and error listeners fill the
 * callback's ServiceResponse, run the interceptor's postHandle, send error 520003 back to
 * credential handling, and finally invoke the callback. init must create the queue before any
 * request reaches it.
 */
package com.paypal.merchant.sdk.internal.service;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.Volley;
import com.paypal.merchant.sdk.PayPalHereSDK;
import com.paypal.merchant.sdk.domain.credentials.Credentials;
import com.paypal.merchant.sdk.domain.credentials.OAuthCredentials;
import com.paypal.merchant.sdk.internal.SDKCore;
import com.paypal.merchant.sdk.internal.authentication.AccessControlManager;
import com.paypal.merchant.sdk.internal.authentication.AccessControlManagerImpl;
import com.paypal.merchant.sdk.internal.exception.ServiceError;
import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.merchant.sdk.internal.util.NetworkUtils;
import com.paypal.merchant.sdk.internal.util.StringUtil;

import java.util.Map;

public class ServiceInterfaceVolleyImpl implements ServiceInterface{
    private static final String LOG_TAG = ServiceInterfaceVolleyImpl.class.getSimpleName();
    /**
     * Created eagerly when the class loads, and getInstance returns this one object, so the queue
     * and interceptor below are shared by every caller.
     */
    private static ServiceInterfaceVolleyImpl serviceInterface = new ServiceInterfaceVolleyImpl();

    public static ServiceInterface getInstance() {
        return serviceInterface;
    }

    /**
     * Null until init runs. submit adds to it with no check, while cancelPendingRequest skips the
     * cancel when it is still null.
     */
    private RequestQueue mVolleyRequestQueue;
    /**
     * Optional, and every use is null-checked. It can consume a request in submit, sees it in
     * preHandle just before queueing, and sees it in postHandle after the response is parsed but
     * before the callback is invoked.
     */
    private ServiceRequestInterceptor mRequestInterceptor;

    @Override
    public void setInterceptor(ServiceRequestInterceptor requestInterceptor) {
        this.mRequestInterceptor = requestInterceptor;
    }

    @Override
    public void init(Context appContext) {
        // Each call builds a new queue and replaces the reference, so requests already added stay
        // on the earlier queue.
        mVolleyRequestQueue = Volley.newRequestQueue(appContext);
    }

    @Override
    public void submit(final ServiceRequest request, final InternalServiceCallback callback) {
        if(null != mRequestInterceptor && mRequestInterceptor.intercept(request, callback)) {
            // If the interceptor does its job, nothing else to do.
            return;
        }

        // Without a network the request is never queued: error 01016 is added to the callback's
        // response and the callback is invoked at once, on the caller's thread.
        if(!SDKCore.isNetworkAvailable()) {
            Logging.e(LOG_TAG, "Network Unavailable Error");
            ServiceResponse svcResponse = callback.getResponse();
            svcResponse.addError( new ServiceError("01016",
                    "ERROR DURING NETWORK CALL",
                    "no network available"));
            callback.invoke(svcResponse);
        } else {

            // Check if we need to refresh credentials to make the call.
            final AccessControlManager accessControlManager = AccessControlManagerImpl
                    .getInstance();
            Credentials credentials = SDKCore.getCredentials();
            // Only OAuth credentials are checked, and only when the manager asks for it. The flag
            // is final because both listeners read it later to decide how to treat error 520003.
            final boolean performCredentialsCheck = credentials != null
                    && credentials instanceof OAuthCredentials
                    && accessControlManager.shouldPerformCredentialCheck();
            if (performCredentialsCheck) {
                if(!accessControlManager.isHavingValidCredentials()){
                    // There are invalid credentials, so refresh them before
                    // making a service call.

                    accessControlManager.refreshCredentials(request, callback);
                    // From here the manager owns the request and callback, so submit neither
                    // queues nor invokes anything itself.
                    return;
                }
            }

            // No need to refresh credentials, so process request normally

            int method = 0;
            // Maps the request method onto Volley's Request.Method constants (GET 0, POST 1, PUT
            // 2, DELETE 3); any other value keeps 0 and is sent as GET.
            switch (request.getRequestMethod()) {
                case GET:
                    method = 0;break;
                case POST:
                    method = 1;break;
                case PUT:
                    method = 2;break;
                case DELETE:
                    method = 3;break;
            }

            // Receives the raw NetworkResponse that parseNetworkResponse below passes through
            // unchanged.
            Response.Listener listener = new Response.Listener<NetworkResponse>() {
                @Override
                public void onResponse(NetworkResponse response) {
                    Logging.logNetworkCallResult(request, response);
                    // A non-empty body is parsed whatever the status. An empty body is parsed as
                    // "{}" only for status 200 when the response type accepts it. For example, a
                    // 204 with no body leaves the response untouched and goes straight on to
                    // postHandle and the callback.
                    if (response.data != null && response.data.length > 0){
                        ServiceNetworkResponse serviceNetworkResponse = new ServiceNetworkResponse(
                                response.statusCode, response.data, response.headers, response.notModified);
                        callback.getResponse().parseResponse(serviceNetworkResponse);
                    } else if(response.statusCode == 200){
                        if(callback.getResponse().canHandleEmptyResponse()) {
                            ServiceNetworkResponse serviceNetworkResponse = new ServiceNetworkResponse(
                                    response.statusCode, new String("{}").getBytes(), response.headers, response.notModified);
                            callback.getResponse().parseResponse(serviceNetworkResponse);
                        }
                    }

                    if(null != mRequestInterceptor) {
                        mRequestInterceptor.postHandle(request, callback);
                    }

                    // After a call made with the credential check, error 520003 hands the request
                    // back to the access control manager and returns without invoking the
                    // callback. Without the check it notifies authentication listeners, once per
                    // matching error, and the callback is still invoked.
                    for(ServiceError error : callback.getResponse().getErrors()) {
                        if(error.getErrorCode().equalsIgnoreCase("520003")) {
                            if (performCredentialsCheck) {
                                // Something happened while refreshing
                                // credentials.
                                // Clear & reset the credentials manager.
                                accessControlManager.onInvalidCredentials(request,
                                        callback);
                                return;
                            } else {
                                // If the credential check was not performed as part of the call
                                // then we should reset the token and other listeners
                                PayPalHereSDK.notifyAuthenticationListeners();
                            }
                        }
                    }
                    callback.invoke( callback.getResponse() );
                }
            };

            // Volley calls this for HTTP error statuses and for failures with no response at all,
            // including the final failure after the retry policy below stops retrying.
            Response.ErrorListener errorlisteListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    if(volleyError.networkResponse != null){
                        // An empty error body is replaced by a generic message for the status code
                        // and passed to basicHttpFailureResponse. A non-empty body goes through
                        // the same parseResponse used for successes.
                        String responsePayload = new String(volleyError.networkResponse.data);
                        if(StringUtil.isEmpty(responsePayload)){
                            responsePayload = NetworkUtils.getBasicHttpStatusErrorMessage(volleyError.networkResponse.statusCode);
                            ServiceNetworkResponse serviceNetworkResponse = new ServiceNetworkResponse(
                                    volleyError.networkResponse.statusCode, responsePayload.getBytes(), volleyError.networkResponse.headers, volleyError.networkResponse.notModified);
                            callback.getResponse().basicHttpFailureResponse(serviceNetworkResponse);
                        } else {
                            ServiceNetworkResponse serviceNetworkResponse = new ServiceNetworkResponse(
                                    volleyError.networkResponse.statusCode, responsePayload.getBytes(), volleyError.networkResponse.headers, volleyError.networkResponse.notModified);
                            callback.getResponse().parseResponse(serviceNetworkResponse);
                        }

                        if(null != mRequestInterceptor) {
                            mRequestInterceptor.postHandle(request, callback);
                        }
                        Logging.logNetworkCallErrorResult(request, responsePayload);
                    } else {
                        // With no HTTP response there is nothing to parse, so the message is only
                        // logged and the response gets the fixed error 01031.
                        String errorMessage = volleyError.getMessage() == null ? "ERROR MESSAGE : [NONE RECEIVED]" : volleyError.getMessage().toString();
                        Logging.logNetworkCallErrorResult(request, errorMessage);
                        callback.getResponse().addError(new ServiceError("01031",
                                "We were unable to process the Http Request", null));

                        if(null != mRequestInterceptor) {
                            mRequestInterceptor.postHandle(request, callback);
                        }
                    }

                    // Check again for the unauthorized error code
                    for(ServiceError error : callback.getResponse().getErrors()) {
                        // Applies the same 520003 handling as the success listener, so errors
                        // parsed from a failed response, or added by the retry policy, also reach
                        // credential handling.
                        if(error.getErrorCode().equalsIgnoreCase("520003")) {
                            if (performCredentialsCheck) {
                                // Something happened while refreshing
                                // credentials.
                                // Clear & reset the credentials manager.
                                accessControlManager.onInvalidCredentials(request,
                                        callback);
                                return;
                            } else {
                                // If the credential check was not performed as part of the call
                                // then we should reset the token and other listeners
                                PayPalHereSDK.notifyAuthenticationListeners();
                            }
                        }
                    }
                    callback.invoke( callback.getResponse() );

                }
            };

            // The payload is read once, before queueing, and becomes the JsonRequest body.
            String serviceSubmission = request.getPayloadAsString();
            Logging.logServiceCallRequest(request);

            JsonRequest<ServiceRequest> volleyRequest = new JsonRequest<ServiceRequest>(
                    method, request.getURI(), serviceSubmission, listener,
                    errorlisteListener) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return request.getHeaderValues();
                }

                @Override
                protected Response parseNetworkResponse(NetworkResponse response) {
                    // Returns the NetworkResponse itself instead of decoding JSON, so the listener
                    // gets status, headers and raw bytes. The cache entry is built from the
                    // response headers by HttpHeaderParser.
                    return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
                }

                @Override
                public Request.Priority getPriority() {
                    // A null priority from the request falls back to NORMAL.
                    return request.getPriority() != null ? request.getPriority() : Request.Priority.NORMAL;
                }

                @Override
                public String getBodyContentType() {
                    String bodyContentType = request.getBodyContentType();
                    // A null or empty content type from the request falls back to JsonRequest's
                    // own JSON content type.
                    if (!StringUtil.isNotEmpty(bodyContentType)) {
                        bodyContentType = super.getBodyContentType();
                    }
                    return bodyContentType;
                }
            };
            // Timeout comes from the request on every call rather than growing per attempt. The
            // retry limit is the request's max retries.
            volleyRequest.setRetryPolicy(new DefaultRetryPolicy(request.getMaxNetworkTimeout(),
                    request.getMaxRetries(), DefaultRetryPolicy.DEFAULT_BACKOFF_MULT) {
                @Override
                public int getCurrentTimeout() {
                    return request.getMaxNetworkTimeout();
                }

                @Override
                public void retry(VolleyError error) throws VolleyError {
                    // Worked example with getMaxRetries() of 2: the first failure sees count 0 and
                    // the second sees count 1, so both are only logged while super.retry raises
                    // the count to 1 and then 2. The third failure sees 2 and records the error,
                    // and super.retry raises the count to 3, which exceeds 2 and throws.
                    NetworkResponse errResponse = error.networkResponse;
                    // The last failure is recorded as a response error, using the HTTP status as
                    // the code when there is one and 01038 otherwise. A failure that is retried is
                    // only logged: an error left on the response would fail a retry that succeeds.
                    if(getCurrentRetryCount() < request.getMaxRetries()){
                        Logging.d(LOG_TAG, "ATTEMPTING NETWORK RETRY ....");
                    }
                    else if(errResponse != null){
                        // The HTTP status becomes the error code (a 503 gives code "503"), with
                        // the raw body as the detail.
                        callback.getResponse().addError(new ServiceError("" + errResponse.statusCode, "MAX NETWORK RETRIES REACHED", new String(errResponse.data)));
                    }
                    else if (error != null && error.getCause() != null) {
                        callback.getResponse().addError(new ServiceError("01038", "ERROR DURING NETWORK RETRY", error.getCause().toString()));
                    }
                    else {
                        // With neither a response nor a cause, the same 01038 code gets a fixed
                        // detail text.
                        callback.getResponse().addError(new ServiceError("01038", "ERROR DURING NETWORK RETRY", "no error cause available"));
                    }
                    // super.retry counts the attempt and throws once its limit is passed, which
                    // triggers the errorResponse Callback and so the callback.invoke wrapper
                    super.retry(error);
                }
            });

            // The tag is the ServiceRequest class name, so cancelPendingRequest with that name
            // cancels every queued request of that class at once.
            volleyRequest.setTag(request.getClass().getName());
            if(null != mRequestInterceptor) {
                // preHandle runs only after the request and its retry policy are fully built, just
                // before it is queued.
                mRequestInterceptor.preHandle(request);
            }
            mVolleyRequestQueue.add(volleyRequest);
        }
    }

    @Override
    public boolean hasTasks() {
        // Reports no pending work whatever the queue holds.
        return false;
    }

    @Override
    public void cancelPendingRequest(Object tag) {
        if (mVolleyRequestQueue != null) {
            // cancelAll cancels queued and in-flight requests whose tag equals the given one.
            // Volley then delivers no response for them, so their callbacks are not invoked.
            mVolleyRequestQueue.cancelAll(tag);
            Logging.d(LOG_TAG, "CANCELED REQUEST WITH CLASS NAME" + tag.toString());
        }
    }

    @Override
    public void clearCookieStore() {
    }
}
