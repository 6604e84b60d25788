/*
 * Error kinds that a failed receipt send can be reported with.
 */
package com.paypal.merchant.sdk.internal;

public enum SendReceiptErrors {
    BadConfiguration,
    Failure,
    Unknown
}
