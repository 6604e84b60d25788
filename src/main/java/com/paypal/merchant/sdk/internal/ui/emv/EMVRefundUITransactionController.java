/*
 * Runs the refund side of the chip reader flow on top of the payment controller it extends. It
 * keeps the base's reader events and dialogs but replaces how the reader is armed, what follows a
 * card read, the retry path and completion. A card that is read goes to a server eligibility
 * check. Only a true answer leads to doRefund, and any other answer sends the flow back to the
 * reader for another card.
 */
package com.paypal.merchant.sdk.internal.ui.emv;

import com.paypal.merchant.sdk.TransactionManager;
import com.paypal.merchant.sdk.domain.DefaultResponseHandler;
import com.paypal.merchant.sdk.domain.PPError;
import com.paypal.merchant.sdk.internal.MutableTransactionSession;
import com.paypal.merchant.sdk.internal.ui.dialogs.SDKDialogManager;
import com.paypal.merchant.sdk.internal.ui.dialogs.SDKUIAlertDialogPresenter.SDKDialogListenerAdapter;
import com.paypal.merchant.sdk.internal.ui.interfaces.SDKTxNavigationFlow;
import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.merchant.sdk.internal.util.MerchantUtil;

import java.math.BigDecimal;

/**
 * Controller of a refund of a chip reader payment. The card read must be the card of the payment;
 * once the server confirms that, the refund is made.
 */
public class EMVRefundUITransactionController extends EMVUITransactionController {

    private static final String LOG_TAG = EMVRefundUITransactionController.class.getSimpleName();

    public EMVRefundUITransactionController(SDKDialogManager dialogManager, SDKTxNavigationFlow txNavigationFlow) {
        super(dialogManager, txNavigationFlow);
    }

    /**
     * A refund amount small enough for a tap starts a tap refund; otherwise the reader asks for
     * the card to be inserted, and the insertion starts the refund.
     */
    @Override
    protected void activateReader() {
        BigDecimal amount = mTransactionSession.getAmount();
        // The amount picks the mode: an amount that allows a tap arms the reader at once, while a
        // larger one only prompts on the reader and waits for the insertion event, which the base
        // handler routes to startContactTransaction.
        if (MerchantUtil.isThisAContactLessTransaction(amount)) {
            showTapInsertOrSwipeDialog();
            MutableTransactionSession session = getMutableSession();
            // With this flag set, a later insertion or swipe stops the waiting tap transaction
            // first, as startContactTransaction and the base card handler both check it.
            session.setReaderActivatedForContactLessTransaction(true);
            // The last argument is true here, whereas startContactTransaction in the base passes
            // false for an inserted card.
            mTransactionManager.initiateEMVTransaction(amount, session.getSDKCurrency(),
                    TransactionManager.InitiateTransactionEnum.Refund, true);
        } else {
            showInsertCardDialogOnlyOnReader();
        }
    }

    @Override
    protected void onContactlessTimeout() {
        // Clearing the flag keeps a later insertion from stopping a transaction that is no longer
        // waiting, and the refund falls back to insertion only instead of the base's timeout
        // handling.
        getMutableSession().setReaderActivatedForContactLessTransaction(false);
        showInsertCardDialogOnlyOnReader();
    }

    @Override
    public void onSuccessfulCardRead() {
        Logging.d(LOG_TAG, "onSuccessfulCardRead: checking refund eligibility");
        showRefundInitiationDialog();
        // Both the card just read and the record of the original payment are sent, and the handler
        // receives a Boolean answer.
        mTransactionManager.checkRefundEligibility(mTransactionSession.getCreditCard(), mTransactionSession.getTransactionRecord(),
                new DefaultResponseHandler<Boolean, PPError<TransactionManager.PaymentErrors>>() {
                    @Override
                    public void onSuccess(Boolean isEligible) {
                        // Boolean.TRUE.equals treats a null answer like false, so null leads to
                        // the incorrect-card dialog rather than a NullPointerException.
                        if (Boolean.TRUE.equals(isEligible)) {
                            doRefund();
                        } else {
                            showIncorrectCardDialog();
                        }
                    }

                    @Override
                    public void onError(PPError<TransactionManager.PaymentErrors> error) {
                        Logging.e(LOG_TAG, "checkRefundEligibility onError. Error: " + error.getErrorCode());
                        // An expired session is not treated as a refund failure: the dialog is
                        // cleared and the app's controller gets the token-expiry listener built
                        // for PerformEligibilityCheck.
                        if (MerchantUtil.isSessionTimeOutError(error.getDetailErrorCode())) {
                            clearDialog();
                            mTransactionSession.getTransactionController().onTokenExpired(getActivity(),
                                    onTokenExpired(TransactionManagerRequestType.PerformEligibilityCheck));
                        } else {
                            // Every other error goes through the shared failure path.
                            onTransactionFail(error);
                        }
                    }
                });
    }

    /**
     * After the dialog the reader waits for another card.
     */
    private void showIncorrectCardDialog() {
        mDialogManager.showRefundIncorrectCardDialog(getActivity(), new SDKDialogListenerAdapter() {
            @Override
            public void onPositiveButtonClick() {
                // The old card must leave the session before the reader is armed again, because
                // the base decline handler checks the stored card to tell a declined tap from a
                // declined read card.
                mCardReaderManager.stopTransaction();
                mTransactionManager.setCardDataToTransactionSession(null);
                activateReader();
            }
        });
    }

    /**
     * Retrying repeats the card check and the refund, not a payment.
     */
    @Override
    protected void handleUnknownMTPError(final PPError<TransactionManager.PaymentErrors> error) {
        Logging.e(LOG_TAG, "handleUnknownMTPError Error: " + error.getErrorCode() + ". Showing retry dialog");
        mDialogManager.showRetryDialog(getActivity(), false, new SDKDialogListenerAdapter() {
            @Override
            public void onPositiveButtonClick() {
                // The card is still in the session, so the retry starts again from the eligibility
                // check.
                onSuccessfulCardRead();
            }

            @Override
            public void onNegativeButtonClick() {
                informFailureAndFinish(error);
            }
        });
    }

    @Override
    public void onTransactionComplete() {
        // The reader is stopped before the base records success and moves to the receipt.
        mCardReaderManager.stopTransaction();
        super.onTransactionComplete();
    }
}
