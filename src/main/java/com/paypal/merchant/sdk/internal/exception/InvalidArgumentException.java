package com.paypal.merchant.sdk.internal.exception;

/**
 * Thrown when a value handed to the SDK is not acceptable.
 */
public class InvalidArgumentException extends RuntimeException {

    /**
     * @param argument what was rejected (a name, a value or the reporting component)
     * @param message  why
     */
    public InvalidArgumentException(String argument, String message) {
        super(argument + ": " + message);
    }
}
