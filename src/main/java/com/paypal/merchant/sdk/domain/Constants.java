package com.paypal.merchant.sdk.domain;

public final class Constants {

    private Constants() {
    }

    /**
     * Connection state that a card reader reports to its observer.
     */
    public enum ReaderConnectionStatus {
    }
}
