/*
 * Screen for swipe refunds. After the base setup builds the controller, it runs the controller's
 * pre-verification checks. It starts the refund flow only when the checks pass and the refund
 * validates; otherwise it finishes the activity or leaves the failure dialog showing.
 */
package com.paypal.merchant.sdk.internal.ui;

import android.os.Bundle;

import com.paypal.merchant.sdk.internal.ui.swipe.SwipeRefundUITransactionController;
import com.paypal.merchant.sdk.internal.util.Logging;

public class SDKRefundActivity extends SDKTransactionActivity {
    private static final String LOG_TAG = SDKRefundActivity.class.getSimpleName();
    protected SwipeRefundUITransactionController mSwipeUiTransactionController;

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        Logging.d(LOG_TAG, "onCreate IN");
         // The controller is null when the session check in the base onCreate failed, since
         // initComponents then never ran.
         mSwipeUiTransactionController = (SwipeRefundUITransactionController) mSDKUITransactionController;
        if (mSwipeUiTransactionController == null) {
            Logging.d(LOG_TAG, "No transaction controller available. Hence returning from here itself.");
            finish();
            return;
        }
        SDKUITransactionController.PreVerificationCheckResultType result = mSwipeUiTransactionController.performPreVerificationChecks();
        if (result.equals(SDKUITransactionController.PreVerificationCheckResultType.Failure)) {
            Logging.d(LOG_TAG,"Error handled in performPreVerificationChecks. Hence returning from here itself.");
            finish();
        }
        else if (result.equals(SDKUITransactionController.PreVerificationCheckResultType.ShowFailureDialog)) {
            // No finish here, so the activity stays open while the dialog is visible.
            Logging.d(LOG_TAG, "PreVerificationCheck failed and the SDK is displaying a dialog for the same.");
        }
        else if(mSwipeUiTransactionController.validateBeginRefund()) {
            mSwipeUiTransactionController.startTransactionFlow();
        } else {
            finish();
        }
    }
}
