package com.paypal.merchant.sdk.internal.service;

import com.paypal.merchant.sdk.internal.exception.ServiceError;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives the result of a service call. The service sets the outcome and any errors before it
 * calls {@link #invoke(Object)}, so both can be read inside invoke.
 *
 * @param <T> the result, null when the call failed
 */
public abstract class ServiceCallback<T> {

    private final List<ServiceError> mErrors = new ArrayList<ServiceError>();
    private boolean mSuccess;

    public abstract void invoke(T response);

    /**
     * @return the correlation id to send with the request, or null for none
     */
    public String getCorrelationId() {
        return null;
    }

    public boolean isSuccess() {
        return mSuccess;
    }

    public void setSuccess(boolean success) {
        mSuccess = success;
    }

    public void addError(ServiceError error) {
        mErrors.add(error);
    }

    public List<ServiceError> getErrors() {
        return mErrors;
    }

    public boolean hasErrors() {
        return !mErrors.isEmpty();
    }
}
