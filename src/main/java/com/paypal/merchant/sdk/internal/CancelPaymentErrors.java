/*
 * Result of cancelling a payment: Success, or IllegalState when it cannot proceed.
 */
package com.paypal.merchant.sdk.internal;

public enum CancelPaymentErrors {
    Success,
    IllegalState
}
