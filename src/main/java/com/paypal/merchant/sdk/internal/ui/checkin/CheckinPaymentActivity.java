package com.paypal.merchant.sdk.internal.ui.checkin;

import com.paypal.merchant.sdk.R;
import com.paypal.merchant.sdk.internal.ui.SDKTransactionScreenActivity;

/**
 * Screen of a payment from a checked-in customer. The flow's dialogs cover it while the payment
 * is processed.
 */
public class CheckinPaymentActivity extends SDKTransactionScreenActivity {

    @Override
    protected int getStatusMessageId() {
        return R.string.sdk_actvy_payment_msg_processing;
    }
}
