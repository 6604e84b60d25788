package com.paypal.merchant.sdk.internal;

/**
 * SDK-internal listener for the reader's keypad; unlike the public one it also gets numbers
 * typed on the reader, such as a tip.
 */
public interface CardReaderKeyboardListener {
    void onConfirmPressed();

    void onCancelPressed();

    void onBackArrowPressed();

    void onNumericDataReceived(String numericData);
}
