/*
 * Runs the card-swipe payment flow on the controller state it inherits. It either shows the swipe
 * dialog and waits for a reader event, or goes straight to processPayment. After the pay response
 * is stored on the session, a required signature comes from an app-supplied bitmap, which goes to
 * finalizePayment, or else from the signature activity. Finalize success, finalize failure and a
 * payment without a signature all end in onTransactionComplete, which records success and moves to
 * the receipt.
 */
package com.paypal.merchant.sdk.internal.ui.swipe;

import android.graphics.Bitmap;

import com.paypal.merchant.sdk.CardReaderListener;
import com.paypal.merchant.sdk.TransactionManager;
import com.paypal.merchant.sdk.TransactionSession;
import com.paypal.merchant.sdk.domain.PPError;
import com.paypal.merchant.sdk.domain.SecureCreditCard;
import com.paypal.merchant.sdk.internal.CardReaderEventListenerAdapter;
import com.paypal.merchant.sdk.internal.ui.SDKUITransactionController;
import com.paypal.merchant.sdk.internal.ui.dialogs.SDKDialogManager;
import com.paypal.merchant.sdk.internal.ui.interfaces.SDKTxNavigationFlow;
import com.paypal.merchant.sdk.internal.util.Logging;

import java.util.List;

public class SwipeUITransactionController extends SDKUITransactionController {
    private static final String LOG_TAG = SwipeUITransactionController.class.getSimpleName();

    public SwipeUITransactionController(SDKDialogManager dialogManager, SDKTxNavigationFlow txNavigationFlow) {
        super(dialogManager, txNavigationFlow);
    }

    @Override
    public void handlePayResponse(final TransactionManager.PaymentResponse responseObject) {

        // The response is recorded on the session before branching, so each path below runs with
        // it already stored.
        mTransactionManager.setPayResponseToTransactionSession(responseObject);
        mTransactionManager.setResponseToTransactionSession(responseObject);

        if (isSignatureRequiredForSwipeTransaction()) {
            // The app's own transaction controller may supply a signature image; null means it did
            // not, and the built-in signature screen is opened instead.
            final Bitmap signatureBitmap = mTransactionSession.getTransactionController().provideSignatureBitmap();
            if (signatureBitmap == null) {
                Logging.d(LOG_TAG, "application has not provided signature bitmap. Using starting signature Activity");
                mTransactionFlow.startSignatureActivity();
            } else {
                Logging.d(LOG_TAG, "application has provided signature bitmap. Using it instead of poping up the signature screen");
                // The bitmap is stored on the session before finalizePayment is called, so the
                // signature screen is skipped entirely.
                mTransactionManager.setBitmapToTransactionSession(signatureBitmap);
                finalizePayment();
            }
        } else {
            // Swipe allows to make transaction without signature
            onTransactionComplete();
        }
    }

    @Override
    public void handleFinalizeResponse(TransactionManager.PaymentResponse responseObject) {
        // Both this and onFinalizeFailed end in onTransactionComplete, so the session is marked
        // TransactionSuccess whether finalizing succeeded or failed.
        onTransactionComplete();
    }

    @Override
    protected void onFinalizeFailed(PPError<TransactionManager.PaymentErrors> error) {
        onTransactionComplete();
    }

    @Override
    public void onTransactionComplete() {
        Logging.d(LOG_TAG, "handleTransactionComplete");
        mTransactionManager.setEndResultToTransactionSession(TransactionSession.TransactionStatus.TransactionSuccess);
        finishSessionAndGotoReceipt();
    }

    @Override
    protected void onAbortWhenUserCancel(PPError<TransactionManager.PaymentErrors> error) {
        // A user-cancelled abort reports the error through informFailureAndFinish instead of
        // setting an end result and showing the receipt.
        informFailureAndFinish(error);
    }

    @Override
    public void onTransactionCancel() {
        Logging.d(LOG_TAG, "onTransactionCancel");
        // A cancel still records an end result, TransactionCancel, and then goes to the receipt
        // the same way a completed payment does.
        mTransactionManager.setEndResultToTransactionSession(TransactionSession.TransactionStatus.TransactionCancel);
        finishSessionAndGotoReceipt();
    }

    @Override
    public void cancelTransactionOnSignatureScreen() {
        // nothing to do besides logging
        Logging.d(LOG_TAG, "cancelTransactionOnSignatureScreen");
    }


    /**
     * Shows the swipe dialog, then registers a reader listener that handles only successful reads;
     * the card is written to the session before payment processing starts.
     */
    public void setTransactionTriggerEventHandler() {
        mDialogManager.showSwipeCardDialog(mTransactionFlow.getActivity());

        setCardReaderEventHandler(new CardReaderEventListenerAdapter() {
            @Override
            public void onSuccessfulCardRead(final SecureCreditCard paymentCard) {
                Logging.d(LOG_TAG, "setPostCardInsertionHandler: onSuccessfulCardRead");
                mTransactionManager.setCardDataToTransactionSession(paymentCard);
                // Qualified with the outer instance so the call reaches the controller's
                // no-argument method instead of being resolved against the adapter's
                // onSuccessfulCardRead.
                SwipeUITransactionController.this.onSuccessfulCardRead();
            }
        });
    }

    @Override
    public void onSuccessfulCardRead() {
        Logging.d(LOG_TAG, "onSuccessfulCardRead");
        processPayment();
    }

    @Override
    public void onStartOfTransactionFlow() {
        Logging.d(LOG_TAG, "handleStartTransaction");

        // Waits for a swipe only when the session has no card and the payment type is CardReader;
        // a session that already holds a card, or any other payment type, goes straight to
        // processPayment.
        if (mTransactionSession.getCreditCard() == null && TransactionManager.PaymentType.CardReader == mTransactionSession.getPaymentType()) {
            setTransactionTriggerEventHandler();
        } else {
            // card data is already present or no card reader is needed
            onSuccessfulCardRead();
        }
    }

    @Override
    public void onPaymentReaderDisconnected(CardReaderListener.ReaderTypes readerType) {

    }

    @Override
    public void onMultipleCardReadersConnected(List<CardReaderListener.ReaderTypes> connectedReaders) {

    }

    @Override
    public void onActiveReaderChanged(CardReaderListener.ReaderTypes readerType) {

    }

}
