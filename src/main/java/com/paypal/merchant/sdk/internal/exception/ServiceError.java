package com.paypal.merchant.sdk.internal.exception;

import com.paypal.merchant.sdk.internal.LibraryErrors;
import com.paypal.merchant.sdk.internal.service.ServiceNetworkResponse;

/**
 * Custom Exception class that extends RuntimeException. It describes an error returned by a service
 * or raised in the library.
 *
 */
public class ServiceError extends RuntimeException {

    /**
     * The network response associated with this error, if any.
     */
    private final ServiceNetworkResponse networkResponse;

    /**
     * Error code
     */
    private final String mErrorCode;

    /**
     * Specific error type
     */
    private final String mErrorType;

    /**
     * Error message
     */
    private final String mMessage;

    /**
     * Detailed error message for developer debugging
     */
    private final String mDetails;

    /**
     * SDK Common Error codes
     */
    private LibraryErrors.CommonErrors mCommonError;

    /**
     * Constructs ServiceError.
     */
    public ServiceError(String errorCode, String message, String details) {
        // The short constructors leave the network response and error type null. The common error
        // stays null unless it is given or set later, and the mapper treats null as
        // InvalidOperation.
        this((null), errorCode, (null), message, details, (null));
    }

    /**
     * Constructs ServiceError.
     */
    public ServiceError(String errorCode, String errorType, String message, String details) {
        this((null), errorCode, errorType, message, details, (null));
    }

    /**
     * Constructs ServiceError.
     */
    public ServiceError(String errorCode, String message, String details, LibraryErrors.CommonErrors commonError) {
        this((null), errorCode, (null), message, details, commonError);
    }

    /**
     * Constructs ServiceError.
     */
    public ServiceError(ServiceNetworkResponse networkResponse, String errorCode, String errorType, String message, String details, LibraryErrors.CommonErrors commonError) {
        // Nothing is validated here, and any argument may be null.
        this.networkResponse = networkResponse;
        this.mErrorCode = errorCode;
        this.mErrorType = errorType;
        this.mMessage = message;
        this.mDetails = details;
        this.mCommonError = commonError;
    }

    public ServiceNetworkResponse getNetworkResponse() {
        return networkResponse;
    }

    public String getErrorCode() {
        return mErrorCode;
    }

    public String getErrorType() {
        return mErrorType;
    }

    /**
     * Returns only the message passed in, which may be null, because no message is handed to the
     * RuntimeException constructor.
     */
    @Override
    public String getMessage() {
        return mMessage;
    }

    public String getDetails() {
        return mDetails;
    }

    public LibraryErrors.CommonErrors getCommonError() {
        return mCommonError;
    }

    /**
     * The common error is the only field that can change after construction, and it decides how
     * the error mapper classifies this error.
     */
    public void setCommonError(LibraryErrors.CommonErrors commonError) {
        this.mCommonError = commonError;
    }
}
