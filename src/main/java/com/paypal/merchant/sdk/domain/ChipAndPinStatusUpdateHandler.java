package com.paypal.merchant.sdk.domain;

/**
 * Receives the progress of a long chip-and-PIN reader operation, such as connecting or a software
 * update.
 */
public interface ChipAndPinStatusUpdateHandler<T, E> {

    void onInitiated(T response, E status);

    void onStatusUpdated(T response, E status);

    void onCompleted(T response, E status);
}
