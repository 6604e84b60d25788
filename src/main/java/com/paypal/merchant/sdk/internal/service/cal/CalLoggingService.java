package com.paypal.merchant.sdk.internal.service.cal;

/**
 * Central application log (CAL) of the SDK's errors, warnings and selected events.
 */
public interface CalLoggingService {

    enum Level {
        TRACE,
        INFO,
        WARN,
        ERROR
    }

    enum Status {
        SUCCESS,
        FAIL
    }
}
