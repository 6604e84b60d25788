package com.paypal.merchant.sdk.internal.ui.emv;

import android.app.Activity;
import android.graphics.Bitmap;

import com.paypal.merchant.sdk.CardReaderListener;
import com.paypal.merchant.sdk.TransactionManager;
import com.paypal.merchant.sdk.TransactionSession;
import com.paypal.merchant.sdk.domain.PPError;
import com.paypal.merchant.sdk.domain.SecureCreditCard;
import com.paypal.merchant.sdk.internal.CardReaderEventListenerAdapter;
import com.paypal.merchant.sdk.internal.MutableTransactionSession;
import com.paypal.merchant.sdk.internal.ui.SDKUITransactionController;
import com.paypal.merchant.sdk.internal.ui.dialogs.SDKDialogManager;
import com.paypal.merchant.sdk.internal.ui.interfaces.SDKTxNavigationFlow;
import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.merchant.sdk.internal.util.MerchantUtil;

import java.math.BigDecimal;
import java.util.List;

/**
 * Controller of a payment with the chip card reader. It asks the reader for a card, takes the
 * payment with the card read, and finalizes it once the reader approves: with a signature when
 * the card asks for one. A decline or a cancel on the reader ends on the receipt screen. The
 * transaction manager also uses it to show the reader's prompts while the app runs the payment.
 */
public class EMVUITransactionController extends SDKUITransactionController {

    private static final String LOG_TAG = EMVUITransactionController.class.getSimpleName();

    /**
     * Set when the reader approves the chip transaction, which may happen before the payment
     * response arrives.
     */
    private boolean mTerminalApproved = false;

    public EMVUITransactionController(SDKDialogManager dialogManager, SDKTxNavigationFlow txNavigationFlow) {
        super(dialogManager, txNavigationFlow);
    }

    /**
     * Card data already read is used at once, a card already in the reader gets a chip
     * transaction, and otherwise the reader is asked for a card.
     */
    @Override
    public void onStartOfTransactionFlow() {
        Logging.d(LOG_TAG, "onStartOfTransactionFlow");
        setCardReaderEventHandler(new EMVCardReaderEventHandler());
        if (mTransactionSession.getCreditCard() != null) {
            onSuccessfulCardRead();
        } else if (mCardReaderManager.isCardInsertedInMiuraReader()) {
            startContactTransaction();
        } else {
            activateReader();
        }
    }

    protected void activateReader() {
        showTapInsertOrSwipeDialog();
        mTransactionManager.activateReaderForPayment();
    }

    /**
     * A tap transaction still waiting on the reader is stopped first.
     */
    protected void startContactTransaction() {
        if (mTransactionSession.isRefund()) {
            showRefundInitiationDialog();
        } else {
            showPaymentInitiatingDialog();
        }
        MutableTransactionSession session = getMutableSession();
        if (session.isReaderActivatedForContactLessTransaction()) {
            mCardReaderManager.stopTransaction();
            session.setReaderActivatedForContactLessTransaction(false);
        }
        mTransactionManager.initiateEMVTransaction(session.getAmount(), session.getSDKCurrency(),
                mTransactionManager.getCurrentTransactionEnum(), false);
    }

    protected void onContactlessTimeout() {
        mTransactionManager.handleContactlessListenerTimeout();
    }

    protected MutableTransactionSession getMutableSession() {
        return (MutableTransactionSession) mTransactionSession;
    }

    protected Activity getActivity() {
        return mTransactionFlow.getActivity();
    }

    @Override
    public void onSuccessfulCardRead() {
        Logging.d(LOG_TAG, "onSuccessfulCardRead");
        processPayment();
    }

    /**
     * A contactless magstripe payment is complete here. A chip payment waits for the reader's
     * approval, unless it came first. A swipe on the reader is handled like any swipe.
     */
    @Override
    public void handlePayResponse(TransactionManager.PaymentResponse payResponse) {
        mTransactionManager.setPayResponseToTransactionSession(payResponse);
        mTransactionManager.setResponseToTransactionSession(payResponse);
        if (mTransactionSession.isContactLessMSDTransaction()) {
            onTransactionComplete();
        } else if (mTransactionSession.isChipTransaction() || mTransactionSession.isContactLessChipTransaction()) {
            if (mTerminalApproved) {
                finalizeApprovedPayment();
            }
        } else if (isSignatureRequiredForSwipeTransaction()) {
            requestSignature();
        } else {
            onTransactionComplete();
        }
    }

    private void onTerminalApproved(String emvData) {
        Logging.d(LOG_TAG, "onTerminalApproved");
        mTransactionManager.setEMVDataForFinalizeToTransactionSession(emvData);
        mTerminalApproved = true;
        if (mTransactionSession.getPayResponse() != null && !mTransactionSession.isContactLessMSDTransaction()) {
            finalizeApprovedPayment();
        }
    }

    private void finalizeApprovedPayment() {
        if (mTransactionSession.getCreditCard().isSignatureRequired()) {
            requestSignature();
        } else {
            finalizePayment();
        }
    }

    /**
     * A signature supplied by the app is used; otherwise the signature screen is shown.
     */
    private void requestSignature() {
        showWaitingForSignatureDialogOnReader();
        Bitmap signature = mTransactionSession.getTransactionController().provideSignatureBitmap();
        if (signature == null) {
            mTransactionFlow.startSignatureActivity();
        } else {
            mTransactionManager.setBitmapToTransactionSession(signature);
            finalizePayment();
        }
    }

    @Override
    public void handleFinalizeResponse(TransactionManager.PaymentResponse finalizeResponse) {
        mTransactionManager.setResponseToTransactionSession(finalizeResponse);
        onTransactionComplete();
    }

    /**
     * The transaction manager has voided the payment by now.
     */
    @Override
    protected void onFinalizeFailed(PPError<TransactionManager.PaymentErrors> error) {
        endTransaction(TransactionSession.TransactionStatus.TransactionFail);
    }

    @Override
    public void onTransactionComplete() {
        endTransaction(TransactionSession.TransactionStatus.TransactionSuccess);
    }

    /**
     * Before the payment is taken the reader just stops; after that the payment is voided.
     */
    @Override
    public void onTransactionCancel() {
        Logging.d(LOG_TAG, "onTransactionCancel");
        if (mTransactionSession.getPayResponse() == null) {
            mTransactionManager.deActivateReaderForPayment();
        } else {
            mTransactionManager.voidActivePayment();
        }
        endTransaction(TransactionSession.TransactionStatus.TransactionCancel);
    }

    @Override
    public void cancelTransactionOnSignatureScreen() {
        Logging.d(LOG_TAG, "cancelTransactionOnSignatureScreen");
        mTransactionManager.voidActivePayment();
        endTransaction(TransactionSession.TransactionStatus.TransactionCancel);
    }

    /**
     * The reader hears of the failure before the app does.
     */
    @Override
    protected void onAbortWhenUserCancel(PPError<TransactionManager.PaymentErrors> error) {
        mTransactionManager.handleFailedTransactionAttempt(null, error);
        informFailureAndFinish(error);
    }

    private void endTransaction(TransactionSession.TransactionStatus status) {
        mTransactionManager.setEndResultToTransactionSession(status);
        finishSessionAndGotoReceipt();
    }

    /**
     * Losing the chip reader before the payment is taken ends the payment.
     */
    @Override
    public void onPaymentReaderDisconnected(CardReaderListener.ReaderTypes readerType) {
        Logging.d(LOG_TAG, "onPaymentReaderDisconnected readerType: " + readerType);
        if (CardReaderListener.ReaderTypes.ChipAndPinReader == readerType && mTransactionSession.getPayResponse() == null) {
            clearDialog();
            informFailureAndFinish(new PPError<TransactionManager.PaymentErrors>(TransactionManager.PaymentErrors.NoDeviceForCardPresentPayment));
        }
    }

    @Override
    public void onMultipleCardReadersConnected(List<CardReaderListener.ReaderTypes> connectedReaders) {
    }

    @Override
    public void onActiveReaderChanged(CardReaderListener.ReaderTypes readerType) {
    }

    @Override
    public void showIdleStateDialog() {
        mDialogManager.showIdleStateDialog();
    }

    public void updateAmountOnReader() {
        mDialogManager.showAmountOnReader(mTransactionSession.getAmount(), mTransactionSession.isRefund());
    }

    public void showTapInsertOrSwipeDialog() {
        BigDecimal amount = mTransactionSession.getAmount();
        mDialogManager.showTapInsertOrSwipeDialog(getActivity(), amount, MerchantUtil.isThisAContactLessTransaction(amount));
    }

    public void showInsertCardDialogOnlyOnReader() {
        mDialogManager.showInsertCardDialogOnlyOnReader(mTransactionSession.getAmount());
    }

    public void showFallbackCardInsertDialog() {
        mDialogManager.showFallbackCardInsertDialog(getActivity());
    }

    /**
     * The reader asks for the card after a tap it could not use.
     */
    public void showContactlessRetryDialog(boolean insertOrSwipe, boolean insertOnly) {
        mDialogManager.showContactlessRetryDialog(getActivity(), insertOrSwipe && !insertOnly);
    }

    public void showBrokenChipDialog(boolean canSwipe) {
        mDialogManager.showBrokenChipDialog(getActivity(), canSwipe);
    }

    public void showSwipeNotAllowedDialog() {
        mDialogManager.showSwipeNotAllowedDialog(getActivity());
    }

    public void showTerminalHardwareErrorDialog() {
        mDialogManager.showTerminalHardwareErrorDialog(getActivity());
    }

    public void showLowBatteryAlertDialog() {
        mDialogManager.showLowBatteryAlertDialog(getActivity());
    }

    /**
     * The reader's events while this controller runs the payment.
     */
    private class EMVCardReaderEventHandler extends CardReaderEventListenerAdapter {

        @Override
        public void onSuccessfulCardRead(SecureCreditCard card) {
            Logging.d(LOG_TAG, "onSuccessfulCardRead DataSourceType: " + card.getDataSourceType());
            boolean isSwipe = SecureCreditCard.DataSourceType.MIURA_SWIPE.equals(card.getDataSourceType())
                    || SecureCreditCard.DataSourceType.MIURA_FB_SWIPE.equals(card.getDataSourceType());
            if (isSwipe && getMutableSession().isReaderActivatedForContactLessTransaction()) {
                mCardReaderManager.stopTransaction();
            }
            mTransactionManager.setCardDataToTransactionSession(card);
            EMVUITransactionController.this.onSuccessfulCardRead();
        }

        @Override
        public void onCardInserted() {
            startContactTransaction();
        }

        @Override
        public void onBrokenChipCard(boolean canSwipe) {
            mTransactionManager.setFallbackSwipeToTransactionSession(canSwipe);
            showBrokenChipDialog(canSwipe);
        }

        @Override
        public void onNotAllowedSwipe() {
            showSwipeNotAllowedDialog();
        }

        @Override
        public void onTerminalHardwareError() {
            showTerminalHardwareErrorDialog();
        }

        @Override
        public void onCardInsertRequested() {
            showContactlessRetryDialog(false, true);
        }

        @Override
        public void onCardInsertOrSwipeRequested() {
            showContactlessRetryDialog(true, false);
        }

        @Override
        public void onPinRequired() {
            mTransactionManager.setPinRequiredForContactlessToTransactionSession(true);
        }

        @Override
        public void onContactlessListenerTimeout() {
            onContactlessTimeout();
        }

        @Override
        public void onApproveRequest(String emvData) {
            onTerminalApproved(emvData);
        }

        /**
         * Before a card is read this is a tap declined by the reader, which then wants the card
         * inserted.
         */
        @Override
        public void onDeclineRequest(String emvData) {
            Logging.d(LOG_TAG, "onDeclineRequest");
            if (mTransactionSession.getCreditCard() == null) {
                mCardReaderManager.stopTransaction();
                showFallbackCardInsertDialog();
            } else {
                endTransaction(TransactionSession.TransactionStatus.TransactionDecline);
            }
        }

        @Override
        public void onCancelRequest(boolean cardRemoved) {
            Logging.d(LOG_TAG, "onCancelRequest cardRemoved: " + cardRemoved);
            endTransaction(TransactionSession.TransactionStatus.TransactionCancel);
        }
    }
}
