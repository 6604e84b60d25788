package com.paypal.merchant.sdk.internal.ui.swipe;

import com.paypal.merchant.sdk.TransactionManager;
import com.paypal.merchant.sdk.domain.PPError;
import com.paypal.merchant.sdk.internal.ui.dialogs.SDKDialogManager;
import com.paypal.merchant.sdk.internal.ui.dialogs.SDKUIAlertDialogPresenter.SDKDialogListenerAdapter;
import com.paypal.merchant.sdk.internal.ui.interfaces.SDKTxNavigationFlow;
import com.paypal.merchant.sdk.internal.util.Logging;

/**
 * Controller of a refund that needs no card on the reader: a card payment taken without a chip
 * reader, or a cash or check payment. The refund starts at once.
 */
public class SwipeRefundUITransactionController extends SwipeUITransactionController {

    private static final String LOG_TAG = SwipeRefundUITransactionController.class.getSimpleName();

    public SwipeRefundUITransactionController(SDKDialogManager dialogManager, SDKTxNavigationFlow txNavigationFlow) {
        super(dialogManager, txNavigationFlow);
    }

    @Override
    public void onStartOfTransactionFlow() {
        Logging.d(LOG_TAG, "onStartOfTransactionFlow");
        doRefund();
    }

    @Override
    public void onSuccessfulCardRead() {
        doRefund();
    }

    /**
     * Retrying repeats the refund, not a payment.
     */
    @Override
    protected void handleUnknownMTPError(final PPError<TransactionManager.PaymentErrors> error) {
        Logging.e(LOG_TAG, "handleUnknownMTPError Error: " + error.getErrorCode() + ". Showing retry dialog");
        mDialogManager.showRetryDialog(mTransactionFlow.getActivity(), false, new SDKDialogListenerAdapter() {
            @Override
            public void onPositiveButtonClick() {
                doRefund();
            }

            @Override
            public void onNegativeButtonClick() {
                informFailureAndFinish(error);
            }
        });
    }
}
