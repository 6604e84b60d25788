/*
 * Each submit first checks the interceptor and logs the request on the caller's thread. It then
 * sends the request on a pool thread and posts the outcome back to the main-thread handler, where
 * deliver fills the callback's own response object and invokes the callback. mPendingCount is the
 * shared state across threads: it is raised in submit and lowered on the main thread just before
 * delivery. The interceptor is read on both the caller's thread and the main thread. When
 * intercept claims a request, nothing is sent or counted.
 */
package com.paypal.merchant.sdk.internal.service;

import android.content.Context;
import android.os.Handler;

import com.paypal.merchant.sdk.internal.exception.ServiceError;
import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.merchant.sdk.internal.util.NetworkUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Sends each request once over HttpURLConnection, without the credential check and refresh of
 * ServiceInterfaceVolleyImpl, so the token refresh itself can go through here. Callbacks run on
 * the main thread; init must run before submit.
 */
public class ServiceInterfaceImpl implements ServiceInterface {
    private static final String LOG_TAG = ServiceInterfaceImpl.class.getSimpleName();
    /**
     * Created at class load, so init and setInterceptor always act on this one instance.
     */
    private static final ServiceInterfaceImpl sInstance = new ServiceInterfaceImpl();

    /**
     * A cached pool starts a new thread whenever all existing ones are busy, so concurrent
     * requests are never queued behind each other.
     */
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();
    /**
     * An AtomicInteger because it is raised on the submitting thread and lowered on the main
     * thread.
     */
    private final AtomicInteger mPendingCount = new AtomicInteger();
    /**
     * Null until init, and every completed send posts through it.
     */
    private Handler mMainHandler;
    private ServiceRequestInterceptor mRequestInterceptor;

    public static ServiceInterface getInstance() {
        return sInstance;
    }

    private ServiceInterfaceImpl() {
    }

    @Override
    public void init(Context appContext) {
        // Only the context's main looper is kept, so callbacks run on the UI thread whatever
        // thread called submit.
        mMainHandler = new Handler(appContext.getMainLooper());
    }

    @Override
    public void setInterceptor(ServiceRequestInterceptor requestInterceptor) {
        mRequestInterceptor = requestInterceptor;
    }

    @Override
    public void submit(final ServiceRequest request, final InternalServiceCallback callback) {
        if (mRequestInterceptor != null) {
            // A true return means the interceptor has taken over the request. It is not logged,
            // counted or sent, and this class never invokes the callback for it.
            if (mRequestInterceptor.intercept(request, callback)) {
                return;
            }
            // preHandle runs only for requests that will actually be sent.
            mRequestInterceptor.preHandle(request);
        }
        Logging.logServiceCallRequest(request);
        // The count is raised before execute, so hasTasks already reports true when submit
        // returns.
        mPendingCount.incrementAndGet();
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ServiceNetworkResponse networkResponse = null;
                try {
                    networkResponse = send(request);
                } catch (IOException e) {
                    Logging.e(LOG_TAG, "Exception while sending " + request.getLoggingName(), e);
                }
                // Copied into a final local so the posted Runnable can read it.
                final ServiceNetworkResponse result = networkResponse;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The count drops before delivery, so a callback that calls hasTasks no
                        // longer sees its own request.
                        mPendingCount.decrementAndGet();
                        deliver(request, callback, result);
                    }
                });
            }
        });
    }

    /**
     * Same outcomes as the Volley service interface: a body is always parsed, an empty 200 only
     * when the response accepts it, an empty failure becomes a basic HTTP failure and a failed
     * connection error 01031.
     */
    private void deliver(ServiceRequest request, InternalServiceCallback callback, ServiceNetworkResponse response) {
        // The callback's own response object is filled in place, and the same object is then
        // handed to invoke.
        final ServiceResponse serviceResponse = callback.getResponse();
        if (response == null) {
            serviceResponse.addError(new ServiceError("01031", "We were unable to process the Http Request", null));
        } else if (response.data.length > 0) {
            serviceResponse.parseResponse(response);
        } else if (response.statusCode >= 400) {
            // For example, an empty 404 is parsed as if its body were the standard message for
            // 404, so the response still records an error.
            serviceResponse.basicHttpFailureResponse(new ServiceNetworkResponse(response.statusCode,
                    NetworkUtils.getBasicHttpStatusErrorMessage(response.statusCode).getBytes(),
                    response.headers, response.notModified));
        } else if (response.statusCode == 200 && serviceResponse.canHandleEmptyResponse()) {
            // An empty 200 is parsed as "{}" only when the response accepts it. Empty responses
            // with other statuses, such as 204 or 304, leave the response untouched, and the
            // callback still runs.
            serviceResponse.parseResponse(new ServiceNetworkResponse(response.statusCode,
                    "{}".getBytes(), response.headers, response.notModified));
        }
        if (mRequestInterceptor != null) {
            // postHandle sees the filled response before the callback does.
            mRequestInterceptor.postHandle(request, callback);
        }
        callback.invoke(serviceResponse);
    }

    private static ServiceNetworkResponse send(ServiceRequest request) throws IOException {
        final HttpURLConnection connection = (HttpURLConnection) new URL(request.getURI()).openConnection();
        try {
            final ServiceRequest.RequestMethod method = request.getRequestMethod();
            connection.setRequestMethod(method.name());
            // One timeout covers both connecting and each read, so a request can exceed it in
            // total; the default is 30000 ms.
            connection.setConnectTimeout(request.getMaxNetworkTimeout());
            connection.setReadTimeout(request.getMaxNetworkTimeout());
            for (Map.Entry<String, String> header : request.getHeaderValues().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            final String payload = request.getPayloadAsString();
            // A body is written only for POST and PUT, so a payload on GET or DELETE is silently
            // not sent.
            if (payload != null && (method == ServiceRequest.RequestMethod.POST || method == ServiceRequest.RequestMethod.PUT)) {
                final String contentType = request.getBodyContentType();
                // When the request names no content type, the body is sent as UTF-8 JSON.
                connection.setRequestProperty("Content-Type", contentType != null ? contentType : "application/json; charset=utf-8");
                connection.setDoOutput(true);
                final OutputStream out = connection.getOutputStream();
                out.write(payload.getBytes("UTF-8"));
                out.close();
            }
            final int statusCode = connection.getResponseCode();
            // For statuses of 400 and above getInputStream throws, so the error stream is read
            // instead. That stream can be null, which is why the read below is guarded.
            final InputStream in = statusCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
            final ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                final byte[] buffer = new byte[4096];
                // Reads in 4096-byte chunks until end of stream. For example, a 10000-byte body
                // takes three reads of 4096, 4096 and 1808.
                for (int count; (count = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, count);
                }
                in.close();
            }
            final Map<String, String> headers = new HashMap<String, String>();
            for (Map.Entry<String, List<String>> field : connection.getHeaderFields().entrySet()) {
                // The null key holds the HTTP status line, and only the first value of a repeated
                // header is kept.
                if (field.getKey() != null && !field.getValue().isEmpty()) {
                    headers.put(field.getKey(), field.getValue().get(0));
                }
            }
            // notModified is true only for status 304.
            return new ServiceNetworkResponse(statusCode, body.toByteArray(), headers,
                    statusCode == HttpURLConnection.HTTP_NOT_MODIFIED);
        } finally {
            // The connection is released in finally, so a failed send or read does not keep it
            // open.
            connection.disconnect();
        }
    }

    @Override
    public boolean hasTasks() {
        // True from submit until just before each callback runs, and it covers only requests that
        // were not intercepted.
        return mPendingCount.get() > 0;
    }

    /**
     * Requests here are not tagged, so there is nothing to cancel.
     */
    @Override
    public void cancelPendingRequest(Object tag) {
    }

    /**
     * HttpURLConnection keeps no cookies here.
     */
    @Override
    public void clearCookieStore() {
    }
}
