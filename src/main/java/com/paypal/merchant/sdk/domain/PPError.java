/*
 * Holds an error category of type E with an optional detail code, message and developer message.
 * The constructor used decides which of detail code and message are set, and the others stay null.
 * toString joins all four in order, printing null for any that are unset.
 */
package com.paypal.merchant.sdk.domain;

/**
 * An error reported by the SDK: a category from the enum E, plus an optional detail code (usually
 * the server's error code) and a message.
 */
public class PPError<E> {

    /**
     * Only the category and the developer message have setters; the detail code and message are
     * fixed at construction.
     */
    private E mErrorCode;
    private String mDetailErrorCode;
    private String mDetailedMessage;
    private String mDeveloperErrorMessage;

    public PPError(E errorCode) {
        mErrorCode = errorCode;
    }

    public PPError(E errorCode, String detailedMessage) {
        mErrorCode = errorCode;
        mDetailedMessage = detailedMessage;
    }

    public PPError(E errorCode, String detailErrorCode, String detailedMessage) {
        mErrorCode = errorCode;
        mDetailErrorCode = detailErrorCode;
        mDetailedMessage = detailedMessage;
    }

    public E getErrorCode() {
        return mErrorCode;
    }

    public void setErrorCode(E errorCode) {
        mErrorCode = errorCode;
    }

    public String getDetailErrorCode() {
        return mDetailErrorCode;
    }

    public String getDetailedMessage() {
        return mDetailedMessage;
    }

    public void setDeveloperErrorMessage(String developerErrorMessage) {
        mDeveloperErrorMessage = developerErrorMessage;
    }

    @Override
    public String toString() {
        // Example: new PPError<>(BasicErrors.Failure) prints PPError{Failure, null, null, null}.
        return "PPError{" + mErrorCode + ", " + mDetailErrorCode + ", " + mDetailedMessage + ", "
                + mDeveloperErrorMessage + "}";
    }

    /**
     * Generic categories used where no specific error enum applies, such as Invoice.save and the
     * Merchant preference calls.
     */
    public enum BasicErrors {
        Failure,
        Unknown
    }
}
