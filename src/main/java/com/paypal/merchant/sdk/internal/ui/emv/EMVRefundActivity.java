package com.paypal.merchant.sdk.internal.ui.emv;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.paypal.merchant.sdk.R;
import com.paypal.merchant.sdk.internal.ui.SDKTransactionActivity;
import com.paypal.merchant.sdk.internal.ui.SDKUITransactionController;
import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.merchant.sdk.internal.util.MerchantUtil;

/**
 * Screen of a refund of a chip reader payment: the card of the payment is presented on the reader
 * again. The flow's dialogs cover it while the refund is processed.
 */
public class EMVRefundActivity extends SDKTransactionActivity {
    private static final String LOG_TAG = EMVRefundActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        Logging.d(LOG_TAG, "onCreate IN");
        initLayout();
        SDKUITransactionController.PreVerificationCheckResultType result = mSDKUITransactionController.performPreVerificationChecks();
        if (result.equals(SDKUITransactionController.PreVerificationCheckResultType.Failure)) {
            finish();
        } else if (result.equals(SDKUITransactionController.PreVerificationCheckResultType.ShowFailureDialog)) {
            Logging.d(LOG_TAG, "PreVerificationCheck failed and the SDK is displaying a dialog for the same.");
        } else if (mSDKUITransactionController.validateBeginRefund()) {
            mSDKUITransactionController.startTransactionFlow();
        } else {
            finish();
        }
    }

    @Override
    public void initLayout() {
        super.initLayout();
        setContentView(R.layout.sdk_transaction_screen);
        ((TextView) findViewById(R.id.sdk_tx_amount)).setText(MerchantUtil.getFormattedTotal(mTransactionSession.getAmount()));
        ((TextView) findViewById(R.id.sdk_tx_status)).setText(R.string.sdk_actvy_refund_msg_card_reader);
        findViewById(R.id.sdk_tx_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logging.d(LOG_TAG, "Cancel onClick");
                mSDKUITransactionController.onTransactionCancel();
            }
        });
    }

    /**
     * Back does not leave the refund; the cancel button does.
     */
    @Override
    public void onBackPressed() {
    }
}
