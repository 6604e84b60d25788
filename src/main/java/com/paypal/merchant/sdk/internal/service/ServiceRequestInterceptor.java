package com.paypal.merchant.sdk.internal.service;

/**
 * Looks at requests before and after a service interface sends them.
 */
public interface ServiceRequestInterceptor {

    /**
     * @return true when the interceptor has handled the request itself, so it is not sent
     */
    boolean intercept(ServiceRequest request, InternalServiceCallback callback);

    void preHandle(ServiceRequest request);

    /**
     * Called after the response is parsed and before the callback is invoked.
     */
    void postHandle(ServiceRequest request, InternalServiceCallback callback);
}
