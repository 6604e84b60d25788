package com.paypal.merchant.sdk.internal.service;

/**
 * Ties a request to the response object the service interface parses into, and is invoked with
 * that response once it is complete.
 *
 * @param <T> the response type of the request
 */
public abstract class InternalServiceCallback<T extends ServiceResponse> {

    /**
     * @return the response to fill in; the same object on every call
     */
    public abstract T getResponse();

    public abstract void invoke(T response);
}
