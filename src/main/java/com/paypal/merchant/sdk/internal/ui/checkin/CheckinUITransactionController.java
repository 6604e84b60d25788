package com.paypal.merchant.sdk.internal.ui.checkin;

import com.paypal.merchant.sdk.TransactionManager;
import com.paypal.merchant.sdk.internal.ui.dialogs.SDKDialogManager;
import com.paypal.merchant.sdk.internal.ui.interfaces.SDKTxNavigationFlow;
import com.paypal.merchant.sdk.internal.ui.swipe.SwipeUITransactionController;

/**
 * Controller of a payment from a checked-in customer. It needs no card and no signature: the
 * payment starts at once and ends with its response.
 */
public class CheckinUITransactionController extends SwipeUITransactionController {

    public CheckinUITransactionController(SDKDialogManager dialogManager, SDKTxNavigationFlow txNavigationFlow) {
        super(dialogManager, txNavigationFlow);
    }

    @Override
    public void handlePayResponse(final TransactionManager.PaymentResponse responseObject) {
        mTransactionManager.setPayResponseToTransactionSession(responseObject);
        mTransactionManager.setResponseToTransactionSession(responseObject);
        onTransactionComplete();
    }
}
