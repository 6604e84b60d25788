package com.paypal.merchant.sdk.internal.service;

import com.paypal.merchant.sdk.internal.exception.ServiceError;

import java.util.List;

/**
 * The errors of a response. Declared outside the generic ServiceResponse so that a raw
 * ServiceResponse, as the service interfaces handle it, still yields typed errors.
 */
public interface ServiceResponseErrors {

    List<ServiceError> getErrors();
}
