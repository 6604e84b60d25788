package com.paypal.merchant.sdk.internal.service.impl;

import com.paypal.merchant.sdk.internal.exception.ServiceError;
import com.paypal.merchant.sdk.internal.service.ServiceNetworkResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * State shared by all service responses: the success flag that subclasses set while parsing, the
 * errors, the network response and the correlation id; and the defaults for an HTTP failure
 * without a body and for an empty response.
 */
public abstract class AbstractResponse {

    private final List<ServiceError> mErrors = new ArrayList<ServiceError>();
    private String mCorrelationId;
    protected boolean isSuccess;
    protected ServiceNetworkResponse networkResponse;

    public boolean isSuccess() {
        return isSuccess;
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

    public ServiceNetworkResponse getNetworkResponse() {
        return networkResponse;
    }

    public String getCorrelationId() {
        return mCorrelationId;
    }

    public void setCorrelationId(String correlationId) {
        mCorrelationId = correlationId;
    }

    /**
     * The HTTP status becomes the error code and the raw body the message.
     */
    public void basicHttpFailureResponse(ServiceNetworkResponse response) {
        addError(new ServiceError(String.valueOf(response.statusCode), "", new String(response.data)));
    }

    public boolean canHandleEmptyResponse() {
        return false;
    }
}
