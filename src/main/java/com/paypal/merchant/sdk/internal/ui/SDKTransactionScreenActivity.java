package com.paypal.merchant.sdk.internal.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.paypal.merchant.sdk.R;
import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.merchant.sdk.internal.util.MerchantUtil;

/**
 * Base of the screens that show the amount, a status line and a cancel button while the flow's
 * dialogs cover them. The flow starts once the pre-verification checks pass.
 */
public abstract class SDKTransactionScreenActivity extends SDKTransactionActivity {
    private final String mLogTag = getClass().getSimpleName();

    /**
     * @return the string resource of the status line
     */
    protected abstract int getStatusMessageId();

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        Logging.d(mLogTag, "onCreate IN");
        if (mSDKUITransactionController == null) {
            Logging.d(mLogTag, "No transaction controller available. Hence returning from here itself.");
            finish();
            return;
        }
        initLayout();
        SDKUITransactionController.PreVerificationCheckResultType result = mSDKUITransactionController.performPreVerificationChecks();
        if (result.equals(SDKUITransactionController.PreVerificationCheckResultType.Failure)) {
            finish();
        } else {
            onPreVerificationChecked(result);
        }
    }

    /**
     * Called with any result but Failure, which finishes the screen.
     */
    protected void onPreVerificationChecked(SDKUITransactionController.PreVerificationCheckResultType result) {
        if (result.equals(SDKUITransactionController.PreVerificationCheckResultType.Success)) {
            mSDKUITransactionController.startTransactionFlow();
        }
    }

    @Override
    public void initLayout() {
        super.initLayout();
        setContentView(R.layout.sdk_transaction_screen);
        ((TextView) findViewById(R.id.sdk_tx_amount)).setText(MerchantUtil.getFormattedTotal(mTransactionSession.getAmount()));
        ((TextView) findViewById(R.id.sdk_tx_status)).setText(getStatusMessageId());
        findViewById(R.id.sdk_tx_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logging.d(mLogTag, "Cancel onClick");
                mSDKUITransactionController.onTransactionCancel();
            }
        });
    }

    /**
     * Back does not leave the screen; the cancel button does.
     */
    @Override
    public void onBackPressed() {
    }
}
