package com.paypal.merchant.sdk.internal.ui.swipe;

import com.paypal.merchant.sdk.R;
import com.paypal.merchant.sdk.internal.ui.SDKTransactionScreenActivity;

/**
 * Screen of a payment by card swipe, or with card data already read. The flow's dialogs cover it
 * while the payment is processed.
 */
public class SwipePaymentActivity extends SDKTransactionScreenActivity {

    @Override
    protected int getStatusMessageId() {
        return R.string.sdk_actvy_payment_msg_swipe_card;
    }
}
