package com.paypal.merchant.sdk.readers.chipnpin.MiuraSupport;

/**
 * Where the card stands for the Miura terminal, as Bond tracks it from card status events.
 */
public enum CardStatus {
    IDLE,
    LISTENING,
    PRESENT,
    NOT_PRESENT
}
