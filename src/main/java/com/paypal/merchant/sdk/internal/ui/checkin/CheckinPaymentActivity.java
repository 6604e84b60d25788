package com.paypal.merchant.sdk.internal.ui.checkin;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.paypal.merchant.sdk.R;
import com.paypal.merchant.sdk.internal.ui.SDKTransactionActivity;
import com.paypal.merchant.sdk.internal.ui.SDKUITransactionController;
import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.merchant.sdk.internal.util.MerchantUtil;

/**
 * Screen of a payment from a checked-in customer. The flow's dialogs cover it while the payment
 * is processed.
 */
public class CheckinPaymentActivity extends SDKTransactionActivity {
    private static final String LOG_TAG = CheckinPaymentActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        Logging.d(LOG_TAG, "onCreate IN");
        initLayout();
        SDKUITransactionController.PreVerificationCheckResultType result = mSDKUITransactionController.performPreVerificationChecks();
        if (result.equals(SDKUITransactionController.PreVerificationCheckResultType.Failure)) {
            finish();
        } else if (result.equals(SDKUITransactionController.PreVerificationCheckResultType.Success)) {
            mSDKUITransactionController.startTransactionFlow();
        }
    }

    @Override
    public void initLayout() {
        super.initLayout();
        setContentView(R.layout.sdk_transaction_screen);
        ((TextView) findViewById(R.id.sdk_tx_amount)).setText(MerchantUtil.getFormattedTotal(mTransactionSession.getAmount()));
        ((TextView) findViewById(R.id.sdk_tx_status)).setText(R.string.sdk_actvy_payment_msg_processing);
        findViewById(R.id.sdk_tx_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logging.d(LOG_TAG, "Cancel onClick");
                mSDKUITransactionController.onTransactionCancel();
            }
        });
    }

    /**
     * Back does not leave the payment; the cancel button does.
     */
    @Override
    public void onBackPressed() {
    }
}
