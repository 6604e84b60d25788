package com.paypal.merchant.sdk.internal.ui.emv;

import com.paypal.merchant.sdk.R;
import com.paypal.merchant.sdk.internal.ui.SDKTransactionScreenActivity;

/**
 * Screen of a payment with the chip card reader: the customer follows the reader's prompts. The
 * flow's dialogs cover it while the payment is processed.
 */
public class EMVPaymentActivity extends SDKTransactionScreenActivity {

    @Override
    protected int getStatusMessageId() {
        return R.string.sdk_actvy_payment_msg_card_reader;
    }
}
