package com.paypal.merchant.sdk.internal.ui.emv;

/**
 * Told when the customer has entered a tip on the reader or declined to.
 */
public interface TipFlowListener {
    void onTipActionCompleted();
}
