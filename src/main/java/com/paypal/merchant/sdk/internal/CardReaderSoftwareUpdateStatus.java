package com.paypal.merchant.sdk.internal;

/**
 * Whether the connected chip and pin reader needs a software update.
 */
public enum CardReaderSoftwareUpdateStatus {
    NoUpdateRequired,
    OptionalUpdateRequired,
    MandatoryUpdateRequired,
    UpdateStatusNotAvailable
}
