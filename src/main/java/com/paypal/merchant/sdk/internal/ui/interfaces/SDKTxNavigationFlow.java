package com.paypal.merchant.sdk.internal.ui.interfaces;

import android.app.Activity;

/**
 * The screen side of a UI transaction controller: the activity it shows its dialogs on and the
 * steps that move to another screen.
 */
public interface SDKTxNavigationFlow {

    Activity getActivity();

    void finishActivity();

    void startSignatureActivity();

    /**
     * @return true when the flow is on the receipt screen, which gets a receipts controller
     */
    boolean isOnReceiptScreen();

    void sendReceipt();
}
