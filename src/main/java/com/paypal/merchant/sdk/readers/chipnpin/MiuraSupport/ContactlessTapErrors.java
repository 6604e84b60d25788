package com.paypal.merchant.sdk.readers.chipnpin.MiuraSupport;

/**
 * Why a contactless tap did not go through, as the Miura terminal reports it.
 */
public enum ContactlessTapErrors {
    ContactlessTimeout,
    InsertOrSwipeRequested,
    TryDifferentCard,
    InsertRequested,
    HardwareError
}
