/*
 * Reuses the swipe tracking view with "EMV" as the parent page, so the inherited pages such as
 * "SwipeCard" and "ProcessingPayment" are also logged under "EMV", and adds pages for the chip
 * prompts.
 */
package com.paypal.merchant.sdk.internal.ui.dialogs;

import android.app.Activity;

import java.math.BigDecimal;

/**
 * Reports the dialogs of a chip reader transaction as page views below the page "EMV".
 */
public class SDKEMVTrackingView extends SDKSwipeTrackingView {

    public SDKEMVTrackingView() {
        super("EMV");
    }

    @Override
    public void showTapInsertOrSwipeDialog(Activity activity, BigDecimal amount, boolean isContactless) {
        // A contactless prompt logs "TapInsertOrSwipe", otherwise "InsertOrSwipe"; the amount is
        // not logged.
        logPageView(isContactless ? "TapInsertOrSwipe" : "InsertOrSwipe");
    }

    @Override
    public void showBrokenChipDialog(Activity activity, boolean canSwipe) {
        logPageView(canSwipe ? "BrokenChipSwipe" : "BrokenChipReinsert");
    }

    @Override
    public void showSwipeNotAllowedDialog(Activity activity) {
        logPageView("SwipeNotAllowed");
    }

    @Override
    public void showTerminalHardwareErrorDialog(Activity activity) {
        logPageView("ReaderError");
    }

    @Override
    public void showLowBatteryAlertDialog(Activity activity) {
        logPageView("LowBattery");
    }

    @Override
    public void showWaitingForSignatureDialogOnReader() {
        logPageView("Signature");
    }
}
