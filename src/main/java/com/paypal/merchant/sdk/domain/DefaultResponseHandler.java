package com.paypal.merchant.sdk.domain;

/**
 * Receives the outcome of an asynchronous SDK call: a result or an error.
 */
public interface DefaultResponseHandler<T, E> {

    void onSuccess(T responseObject);

    void onError(E error);
}
