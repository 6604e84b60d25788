package com.paypal.merchant.sdk.internal.ui.dialogs;

import com.paypal.merchant.sdk.R;

import java.math.BigDecimal;

/**
 * Reader view for a reader that needs a mandatory software update: it takes no payment, so its
 * resting screen asks for the update instead of showing the amount.
 */
public class SDKReaderWithPendingSWUpdateDialogView extends SDKReaderDialogView {

    @Override
    public void showIdleStateDialog() {
        display(R.string.sdk_reader_update_required);
    }

    @Override
    public void showAmountOnReader(BigDecimal amount, boolean isRefund) {
        display(R.string.sdk_reader_update_required);
    }
}
