package com.paypal.merchant.sdk.internal.service;

import com.paypal.merchant.sdk.internal.LibraryErrors;
import com.paypal.merchant.sdk.internal.exception.ServiceError;
import com.paypal.merchant.sdk.internal.service.impl.AbstractResponse;
import com.paypal.merchant.sdk.internal.util.Logging;

/**
 * One call of a service: sends the request through the Volley service interface and reports the
 * response to the caller's callback the way InvoiceServiceImpl does. On success the callback gets
 * getResult; on failure it gets null, with the mapped errors of the response or, when there are
 * none, error -1.
 *
 * @param <R> the response
 * @param <T> the result handed to the callback
 */
abstract class ServiceCall<R extends AbstractResponse & ServiceResponse, T> extends InternalServiceCallback<R> {

    private final ServiceRequest mRequest;
    private final R mResponse;
    private final ServiceCallback<T> mCallback;

    ServiceCall(ServiceRequest request, R response, ServiceCallback<T> callback) {
        mRequest = request;
        mResponse = response;
        mCallback = callback;
    }

    /**
     * @return what the callback gets for a successful response
     */
    abstract T getResult(R response);

    void submit() {
        ServiceInterfaceVolleyImpl.getInstance().submit(mRequest, this);
    }

    @Override
    public R getResponse() {
        return mResponse;
    }

    @Override
    public void invoke(R response) {
        Logging.logServiceCallResult(mRequest, response, null);
        if (response.isSuccess()) {
            mCallback.setSuccess(true);
            mCallback.invoke(getResult(response));
            return;
        }
        if (response.hasErrors()) {
            for (ServiceError error : response.getErrors()) {
                mCallback.addError(LibraryErrors.mapApiErrors(error));
            }
        } else {
            mCallback.addError(new ServiceError("-1", "The response indicates a failure but provided no message.",
                    null, LibraryErrors.CommonErrors.UnknownError));
        }
        mCallback.setSuccess(false);
        mCallback.invoke(null);
    }
}
