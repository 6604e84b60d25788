package com.paypal.merchant.sdk.internal.ui.emv;

import com.paypal.merchant.sdk.R;
import com.paypal.merchant.sdk.internal.ui.SDKTransactionScreenActivity;
import com.paypal.merchant.sdk.internal.ui.SDKUITransactionController;
import com.paypal.merchant.sdk.internal.util.Logging;

/**
 * Screen of a refund of a chip reader payment: the card of the payment is presented on the reader
 * again. The flow's dialogs cover it while the refund is processed.
 */
public class EMVRefundActivity extends SDKTransactionScreenActivity {
    private static final String LOG_TAG = EMVRefundActivity.class.getSimpleName();

    @Override
    protected int getStatusMessageId() {
        return R.string.sdk_actvy_refund_msg_card_reader;
    }

    @Override
    protected void onPreVerificationChecked(SDKUITransactionController.PreVerificationCheckResultType result) {
        if (result.equals(SDKUITransactionController.PreVerificationCheckResultType.ShowFailureDialog)) {
            Logging.d(LOG_TAG, "PreVerificationCheck failed and the SDK is displaying a dialog for the same.");
        } else if (mSDKUITransactionController.validateBeginRefund()) {
            mSDKUITransactionController.startTransactionFlow();
        } else {
            finish();
        }
    }
}
