package com.paypal.merchant.sdk.internal.service;

import android.content.Context;

/**
 * Sends service requests and hands the parsed responses to their callbacks.
 */
public interface ServiceInterface {

    void init(Context appContext);

    void setInterceptor(ServiceRequestInterceptor requestInterceptor);

    /**
     * Sends the request. The callback's response is filled in and the callback invoked on the
     * main thread.
     */
    void submit(ServiceRequest request, InternalServiceCallback callback);

    boolean hasTasks();

    void cancelPendingRequest(Object tag);

    void clearCookieStore();
}
