package com.paypal.merchant.sdk.domain;

/**
 * One of the choices offered when a chip card holds several payment applications. The chosen one
 * goes back through CardReaderManager.providePaymentDecision.
 */
public interface ChipAndPinDecisionEvent {
}
