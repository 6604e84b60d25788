package com.paypal.merchant.sdk.internal.service;

import com.paypal.merchant.sdk.internal.exception.ServiceError;

/**
 * A response that a service interface fills in from the network.
 *
 * @param <T> the parsed body handed to onSuccess
 * @param <R> the network response
 */
public interface ServiceResponse<T, R> extends ServiceResponseErrors {

    /**
     * Parses a response that has a body, whatever its HTTP status, and calls onSuccess or
     * onFailure.
     */
    void parseResponse(R response);

    /**
     * Records an HTTP failure that came without a body; the data holds a generic status message.
     */
    void basicHttpFailureResponse(R response);

    /**
     * @return true when an empty 200 response is to be parsed as "{}"
     */
    boolean canHandleEmptyResponse();

    void onSuccess(T response);

    void onFailure(R response);

    void addError(ServiceError error);
}
