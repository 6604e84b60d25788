/*
 * Drives the screen flow that card, cash and check payments and refunds share. It checks merchant
 * limits before a sale, sends the payment and its finalization through the transaction manager,
 * turns failures into dialogs, and reports the outcome to the app's listener before closing the
 * activity. Subclasses supply the steps that differ per use case through the abstract hooks. This
 * base class holds the dialog manager, the navigation flow and the manager references. The
 * transaction session is static, and every constructor refreshes it from the transaction manager.
 * A sale passes through performPreVerificationChecks, processPayment and finalizePayment, whose
 * results reach the subclass through handlePayResponse and handleFinalizeResponse; failures
 * converge on onTransactionFail, and session timeouts hand control to the app through a
 * TokenExpiration that can resume the interrupted step.
 */
package com.paypal.merchant.sdk.internal.ui;

import com.paypal.merchant.sdk.CardReaderConnectionListener;
import com.paypal.merchant.sdk.CardReaderListener;
import com.paypal.merchant.sdk.PayPalHereSDK;
import com.paypal.merchant.sdk.TransactionController;
import com.paypal.merchant.sdk.TransactionManager;
import com.paypal.merchant.sdk.TransactionSession;
import com.paypal.merchant.sdk.domain.DefaultResponseHandler;
import com.paypal.merchant.sdk.domain.PPError;
import com.paypal.merchant.sdk.domain.PaymentMethod;
import com.paypal.merchant.sdk.domain.TransactionRecord;
import com.paypal.merchant.sdk.internal.CardReaderEventListenerAdapter;
import com.paypal.merchant.sdk.internal.CardReaderEventSession;
import com.paypal.merchant.sdk.internal.CardReaderManagerImpl;
import com.paypal.merchant.sdk.internal.SDKCore;
import com.paypal.merchant.sdk.internal.TransactionManagerImpl;
import com.paypal.merchant.sdk.internal.TransactionRecordImpl;
import com.paypal.merchant.sdk.internal.domain.InvoiceImpl;
import com.paypal.merchant.sdk.internal.domain.InvoiceStatus;
import com.paypal.merchant.sdk.internal.ui.dialogs.SDKDialogManager;
import com.paypal.merchant.sdk.internal.ui.dialogs.SDKUIAlertDialogPresenter.SDKDialogListenerAdapter;
import com.paypal.merchant.sdk.internal.ui.interfaces.SDKDialogInterface;
import com.paypal.merchant.sdk.internal.ui.interfaces.SDKTxNavigationFlow;
import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.merchant.sdk.internal.util.MerchantUtil;
import com.paypal.merchant.sdk.internal.util.StringUtil;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * SDKUI presenter interface to handle functionality common across all transaction use cases
 * This is an abstract class
 */
public abstract class SDKUITransactionController implements CardReaderConnectionListener {

    private static final String LOG_TAG = SDKUITransactionController.class.getSimpleName();

    /**
     * Detail error code that onMTPFailed answers by showing the server's own error message rather
     * than a retry dialog.
     */
    public static final String InvoiceNumberAlreadyExists = "580046";
    /**
     * Key looked up in a failure's detailed message; any value under this key makes
     * onTransactionFail treat the failure as success with warning and stop there.
     */
    public static final String TXN_HANDLE = "txnHandle";
    /**
     * Static, so every controller instance shares one session; each constructor overwrites it with
     * the transaction manager's current session, so the most recently built controller decides
     * which session all of them use.
     */
    protected static TransactionSession mTransactionSession;

    protected CardReaderManagerImpl mCardReaderManager = null;
    protected TransactionManagerImpl mTransactionManager = null;

    protected SDKDialogManager mDialogManager;
    protected SDKTxNavigationFlow mTransactionFlow;

    /**
     * Registers this controller as a card reader connection listener at once, and the registration
     * lasts until unRegisterAllListeners runs. The card reader and transaction managers must
     * already be available from PayPalHereSDK and be the internal implementation types, or the
     * casts fail.
     */
    public SDKUITransactionController(SDKDialogManager dialogManager, SDKTxNavigationFlow txNavigationFlow) {
        mCardReaderManager = (CardReaderManagerImpl) PayPalHereSDK.getCardReaderManager();
        mCardReaderManager.registerCardReaderConnectionListener(this);
        mTransactionManager = (TransactionManagerImpl) PayPalHereSDK.getTransactionManager();
        mTransactionSession = mTransactionManager.getTransactionSession();
        mDialogManager = dialogManager;
        mTransactionFlow = txNavigationFlow;
    }

    public SDKDialogInterface getDialogManager() {
        return mDialogManager;
    }

    /**
     * Undoes what the constructor and setCardReaderEventHandler attached and dismisses any open
     * dialog. With cleanUP true the navigation flow is dropped too, so methods that use the flow's
     * activity or finishActivity must not run afterwards; reportErrorBackToApplication is the one
     * that checks for this.
     */
    public void unRegisterAllListeners(boolean cleanUP) {
        Logging.d(LOG_TAG, "unRegisterAllListeners IN");
        mCardReaderManager.unregisterCardReaderConnectionListener(this);
        removeCardReaderEventHandler();
        if (mDialogManager != null) {
            mDialogManager.clearAnyDialog();
        }
        if (cleanUP) {
            mTransactionFlow = null;
        }
    }

    public SDKTxNavigationFlow getTransactionFlow() {
        return mTransactionFlow;
    }

    /**
     * Returns Failure when the SDK version check fails, and UpgradePPHSDK has then already been
     * sent to the response listener. Returns ShowFailureDialog when a credit card sale falls
     * outside the active merchant's limits; the error reaches the app only after the user confirms
     * the dialog. Otherwise returns Success. Refunds and other payment methods skip the limit
     * check.
     */
    public PreVerificationCheckResultType performPreVerificationChecks() {
        PreVerificationCheckResultType result = PreVerificationCheckResultType.Success;
        if (!MerchantUtil.isMinSDKVersionCheckSatisfied()) {
            Logging.e(LOG_TAG, "SDK Version is minimum than supported Version. Hence sending the error back to the application");
            mTransactionSession.getTransactionResponseListener().onError(new PPError<TransactionManager.PaymentErrors>(TransactionManager.PaymentErrors.UpgradePPHSDK));
            result = PreVerificationCheckResultType.Failure;
        } else {
            if (!mTransactionSession.isRefund() && mTransactionSession.getInvoice().getPaymentMethod() == PaymentMethod.CREDITCARD) {
                BigDecimal minAllowedAmount = PayPalHereSDK.getMerchantManager().getActiveMerchant().getPaymentLimits().getMinCardChargeAllowed();
                BigDecimal maxAllowedAmount = PayPalHereSDK.getMerchantManager().getActiveMerchant().getPaymentLimits().getMaxCardChargeAllowed();
                Logging.d(LOG_TAG, "For this active merchant MinAllowed Amount: " + minAllowedAmount + " Max Allowed Amount: " + maxAllowedAmount);
                BigDecimal amount = mTransactionSession.getAmount();
                // Low is tested before high, so an amount that fails both shows only the too-low
                // dialog.
                if (MerchantUtil.isAmountTooLow(amount, minAllowedAmount)) {
                    Logging.e(LOG_TAG, "Amount is less than the min allowed amount. Hence sending the error back to the application");
                    displayAmountTooLowErrorDialogs(amount, minAllowedAmount);
                    result = PreVerificationCheckResultType.ShowFailureDialog;
                } else if (MerchantUtil.isAmountTooHigh(amount, maxAllowedAmount)) {
                    Logging.e(LOG_TAG, "Amount is greater than the max allowed amount. Hence sending the error back to the application");
                    displayAmountTooHighErrorDialogs(maxAllowedAmount);
                    result = PreVerificationCheckResultType.ShowFailureDialog;
                }
            }
        }
        return result;
    }

    /**
     * Order matters: the reader stops taking the card, the invoice is failed and the card data is
     * cleared before the app hears the error, so a listener that starts a new payment sees a reset
     * state. The activity closes last.
     */
    private void sendInvalidAmountErrorBackToApp(final PPError<TransactionManager.PaymentErrors> paymentError) {
        Logging.e(LOG_TAG, "sendInvalidAmountErrorBackToApp Error: " + paymentError);
        mTransactionManager.deActivateReaderForPayment();
        mTransactionSession.getInvoice().markAsFailed();
        mTransactionManager.resetCardData();
        mTransactionSession.getTransactionResponseListener().onError(paymentError);
        closeSDKActivityOnAmountError();
    }

    /**
     * Overridable so a subclass can close its screens differently on an amount error.
     */
    protected void closeSDKActivityOnAmountError() {
        mTransactionFlow.finishActivity();
    }

    private void displayAmountTooLowErrorDialogs(BigDecimal enteredAmount, BigDecimal minAllowedAmount) {
        Logging.e(LOG_TAG, "displayAmountTooLowErrorDialog EnteredAmount: " + enteredAmount + " minAllowedAmount: " + minAllowedAmount);
        if (mDialogManager != null) {
            // Tells the dialog whether any amount was entered: 0.00 gives false and 0.50 gives
            // true.
            final boolean isEnteredAmountGreaterThanZero = enteredAmount.compareTo(BigDecimal.ZERO) > 0;
            final PPError<TransactionManager.PaymentErrors> error = new PPError<TransactionManager.PaymentErrors>(TransactionManager.PaymentErrors.AmountTooLow);
            this.mDialogManager.showAmountTooLowDialog(this.mTransactionFlow.getActivity(), isEnteredAmountGreaterThanZero, minAllowedAmount, new SDKDialogListenerAdapter() {
                @Override
                public void onPositiveButtonClick() {
                    Logging.d(LOG_TAG, "showAmountTooLowDialog onPositiveButtonClick");
                    sendInvalidAmountErrorBackToApp(error);
                }
            });
        }
    }

    private void displayAmountTooHighErrorDialogs(BigDecimal maxAllowedAmount) {
        Logging.e(LOG_TAG, "displayAmountTooHighErrorDialog maxAllowedAmount: " + maxAllowedAmount);
        if (mDialogManager != null) {
            final PPError<TransactionManager.PaymentErrors> error = new PPError<TransactionManager.PaymentErrors>(TransactionManager.PaymentErrors.AmountTooHigh);
            this.mDialogManager.showAmountTooHighDialog(this.mTransactionFlow.getActivity(), maxAllowedAmount, new SDKDialogListenerAdapter() {
                @Override
                public void onPositiveButtonClick() {
                    Logging.d(LOG_TAG, "showAmountTooHighDialog onPositiveButtonClick");
                    sendInvalidAmountErrorBackToApp(error);
                }
            });
        }
    }

    /**
     * BigDecimal.compareTo returns -1, 0 or 1, so only a positive amount passes. 0.00 gives 0 and
     * -5 gives -1, and both are reported as InvalidRefundAmount. A positive amount with no
     * transaction record reports InvalidTransactionRecord. Errors go straight to the listener, and
     * the caller only gets false.
     */
    public boolean validateBeginRefund() {
        boolean isValid = true;
        if (1 != mTransactionSession.getAmount().compareTo(BigDecimal.ZERO)) {
            Logging.e(LOG_TAG, "validateBeginRefund: Amount to refund is zero. Hence stopping and returning error back to response handler");
            mTransactionSession.getTransactionResponseListener().onError(new PPError<TransactionManager.PaymentErrors>(TransactionManager.PaymentErrors.InvalidRefundAmount));
            isValid = false;
        } else if (mTransactionSession.getTransactionRecord() == null) {
            Logging.e(LOG_TAG, "validateBeginRefund: Transaction Record is null. Hence stopping here itself and returning back the error to response handler");
            mTransactionSession.getTransactionResponseListener().onError(new PPError<TransactionManager.PaymentErrors>(TransactionManager.PaymentErrors.InvalidTransactionRecord));
            isValid = false;
        }
        return isValid;
    }

    /**
     * Used when the SDK has already shown the problem to the user, so the app just gets
     * ErrorHandledBySDK. The null checks let this run after the session or flow has been torn
     * down.
     */
    public void reportErrorBackToApplication() {
        Logging.e(LOG_TAG, "reportErrorBackToApplication: clearing all the dialogs and Reporting error back to the application");
        mDialogManager.clearAnyDialog();
        if (mTransactionSession != null && mTransactionSession.getTransactionResponseListener() != null) {
            mTransactionSession.getTransactionResponseListener().onError(new PPError<TransactionManager.PaymentErrors>(TransactionManager.PaymentErrors.ErrorHandledBySDK));
        }
        if (mTransactionFlow != null) {
            mTransactionFlow.finishActivity();
        }
    }

    public abstract void onStartOfTransactionFlow();

    /**
     * Entry point of every flow; the subclass decides what the first step is.
     */
    public void startTransactionFlow() {
        Logging.d(LOG_TAG, "startTransactionFlow");
        onStartOfTransactionFlow();
    }

    /**
     * Checks the network before each attempt. The retry button calls processPayment again, so the
     * check repeats until the network is back or the user cancels, which aborts with
     * TransactionCancelledBecauseOfNoNetwork.
     */
    public void processPayment() {
        if (!SDKCore.isNetworkAvailable()) {
            Logging.logPaymentFlowStepInfo(SDKCore.getLoggingGUID(), mTransactionSession.getInvoice(), "processPayment: network not available. Hence showing retry dialog");
            mDialogManager.showRetryDialog(mTransactionFlow.getActivity(), true, new SDKDialogListenerAdapter() {
                @Override
                public void onPositiveButtonClick() {
                    Logging.d(LOG_TAG, "processPayment noNetwork retry dialog onPositiveButtonClick");
                    processPayment();
                }

                @Override
                public void onNegativeButtonClick() {
                    Logging.e(LOG_TAG, "processPayment noNetwork retry dialog onNegativeButtonClick");
                    onAbortWhenUserCancel(new PPError<TransactionManager.PaymentErrors>(TransactionManager.PaymentErrors.TransactionCancelledBecauseOfNoNetwork));
                }
            });
        } else {
            processPaymentInternal();
        }
    }

    /**
     * The progress dialog is shown before the request so it stays up until the response or error
     * path replaces it. The response is wrapped in a PaymentResponseImpl. Errors are tagged
     * AuthorizePayment, so a timeout can resume the step through onSuccessfulCardRead.
     */
    private void processPaymentInternal() {
        showProcessPaymentDialog();
        mTransactionManager.processPayment(new DefaultResponseHandler<TransactionManager.PaymentResponse, PPError<TransactionManager.PaymentErrors>>() {
            @Override
            public void onSuccess(TransactionManager.PaymentResponse response) {
                PaymentResponseImpl payResponse = new PaymentResponseImpl(response);
                handlePayResponse(payResponse);
            }

            @Override
            public void onError(PPError<TransactionManager.PaymentErrors> error) {
                Logging.e(LOG_TAG, "processPaymentInternal processPayment onError. Error: " + error.getErrorCode());
                handlePaymentError(error, TransactionManagerRequestType.AuthorizePayment);
            }
        });
    }

    protected void showProcessPaymentDialog() {
        mDialogManager.showProcessPaymentDialog(mTransactionFlow.getActivity());
    }


    /**
     * Receives the PaymentResponseImpl built in processPaymentInternal after the authorize request
     * succeeds.
     */
    public abstract void handlePayResponse(TransactionManager.PaymentResponse payResponse);

    public abstract void handleFinalizeResponse(TransactionManager.PaymentResponse finalizeResponse);

    public abstract void cancelTransactionOnSignatureScreen();

    /**
     * Empty default; a subclass that offers receipt options overrides it, as it can the no-op
     * hooks that follow.
     */
    public void showReceiptOptionsDialog() {
    }

    public void showIdleStateDialog() {
    }

    public void onUserDecision(int state) {
    }

    /**
     * Needs a pay response already stored in the session, since its transaction record is read
     * here; the session's signature bitmap goes with it. Errors are tagged FinalizePayment, so a
     * timeout resumes by calling this method again.
     */
    public void finalizePayment() {
        mDialogManager.showTransactionCompletingAlertDialog(mTransactionFlow.getActivity());
        TransactionManager.PaymentResponse payResponse = mTransactionSession.getPayResponse();
        mTransactionManager.finalizePayment(payResponse.getTransactionRecord(), mTransactionSession.getBitmap(),
                new DefaultResponseHandler<TransactionManager.PaymentResponse, PPError<TransactionManager.PaymentErrors>>() {
                    @Override
                    public void onSuccess(TransactionManager.PaymentResponse response) {
                        PaymentResponseImpl finalizeResponse = new PaymentResponseImpl(response);
                        handleFinalizeResponse(finalizeResponse);
                    }

                    @Override
                    public void onError(PPError<TransactionManager.PaymentErrors> error) {
                        Logging.e(LOG_TAG, "finalizePayment: onError. Error: " + error.getErrorCode());
                        handlePaymentError(error, TransactionManagerRequestType.FinalizePayment);
                    }
                });
    }

    /**
     * Called from onTransactionFail when the session already holds a pay response, meaning the
     * finalize step is the one that failed.
     */
    protected abstract void onFinalizeFailed(PPError<TransactionManager.PaymentErrors> error);

    public void setPostCardInsertionHandler() {
    }

    /**
     * Dialogs are cleared first so the next dialog is the only one shown. A detailed message
     * carrying txnHandle means the payment went through with a warning, and nothing more is done.
     * Otherwise ErrorHandledBySDK ends the flow at once. A missing pay response means the
     * authorize step failed, so the error goes to onMTPFailed; a stored pay response means
     * finalization failed, so it goes to onFinalizeFailed.
     */
    public void onTransactionFail(PPError<TransactionManager.PaymentErrors> error) {
        Logging.e(LOG_TAG, "onTransactionFail Error: " + error.getErrorCode());
        mDialogManager.clearAnyDialog();
        boolean isSuccessWithWarning = checkIsSuccessWithWarning(error);

        // Checked before the warning result is used, so this detail code ends the flow even when a
        // transaction handle came back.
        if ("570065".equals(error.getDetailErrorCode())) {
            informFailureAndFinish(error);
        } else if (!isSuccessWithWarning) {
            if (TransactionManager.PaymentErrors.ErrorHandledBySDK.equals(error.getErrorCode())) {
                informFailureAndFinish(error);
            } else if (mTransactionSession.getPayResponse() == null) {
                onMTPFailed(error);
            } else {
                onFinalizeFailed(error);
            }
        }
    }

    /**
     * Picks one dialog by testing the error code first and then the detail codes in a fixed order.
     * All of these dialogs share one adapter whose positive button reports the failure and closes
     * the activity. The card issuer case uses its own dialog that ends as a decline. Any detail
     * code not listed falls through to a retry dialog.
     */
    private void onMTPFailed(PPError<TransactionManager.PaymentErrors> error) {
        Logging.e(LOG_TAG, "onMTPFailed Error: " + error.getErrorCode());
        SDKDialogListenerAdapter alert = buildMTPFailedDialogAdapter(error);
        // A null code is handled first so the equals call below never runs on null.
        if (error.getErrorCode() == null) {
            mDialogManager.showGenericError(mTransactionFlow.getActivity(), alert);
        } else if (error.getErrorCode().equals(TransactionManager.PaymentErrors.UnknownLocationError)) {
            mDialogManager.showLocationDisabledError(mTransactionFlow.getActivity(), alert);
        } else if (error.getDetailErrorCode() != null && error.getDetailErrorCode().equals("01016")) {
            mDialogManager.showNoNetworkConnectionDialog(mTransactionFlow.getActivity(), alert);
        } else if (error.getDetailErrorCode() != null && error.getDetailErrorCode().equals(InvoiceNumberAlreadyExists)) {
            mDialogManager.showServerErrorMessage(mTransactionFlow.getActivity(), error, alert);
        } else if (error.getDetailErrorCode() != null && error.getDetailErrorCode().equals("600152")) {
            mDialogManager.showCardReaderBlockedError(mTransactionFlow.getActivity(), alert);
        } else if (error.getDetailErrorCode() != null && error.getDetailErrorCode().equals("600020")) {
            handleCardIssuerNotAcceptedError(error);
        } else if (error.getDetailErrorCode() != null && error.getDetailErrorCode().equals("600153")) {
            mDialogManager.showRefundIncorrectCardDialog(mTransactionFlow.getActivity(), alert);
        } else {
            handleUnknownMTPError(error);
        }
    }

    /**
     * The decline is reported from the negative button, so the manager is told onSwipeDecline
     * rather than onSwipeMTPFailure.
     */
    private void handleCardIssuerNotAcceptedError(final PPError<TransactionManager.PaymentErrors> error) {
        Logging.e(LOG_TAG, "handleCardIssuerNotAcceptedError Error: " + error.getErrorCode());
        mDialogManager.showCardIssuerNotAcceptedDialog(mTransactionFlow.getActivity(), new SDKDialogListenerAdapter() {
            @Override
            public void onNegativeButtonClick() {
                informDeclineAndFinish(error);
            }
        });
    }

    /**
     * Retry goes back through processPayment, so the network check runs again; refusing the retry
     * reports the original error and closes the flow.
     */
    protected void handleUnknownMTPError(final PPError<TransactionManager.PaymentErrors> error) {
        Logging.e(LOG_TAG, "handleUnKnownMTPError Error: " + error.getErrorCode() + ". Showing retry dialog");
        mDialogManager.showRetryDialog(mTransactionFlow.getActivity(), false, new SDKDialogListenerAdapter() {
            @Override
            public void onPositiveButtonClick() {
                processPayment();
            }

            @Override
            public void onNegativeButtonClick() {
                Logging.e(LOG_TAG, "handleUnknownMTPError retry dialog onNegativebuttonClick");
                informFailureAndFinish(error);
            }
        });
    }

    private SDKDialogListenerAdapter buildMTPFailedDialogAdapter(final PPError<TransactionManager.PaymentErrors> error) {
        return new SDKDialogListenerAdapter() {
            @Override
            public void onPositiveButtonClick() {
                informFailureAndFinish(error);
            }
        };
    }

    /**
     * Reached when the user cancels the no-network retry and when the app aborts after a session
     * timeout.
     */
    protected abstract void onAbortWhenUserCancel(PPError<TransactionManager.PaymentErrors> error);

    /**
     * Both finish helpers tell the transaction manager how the swipe ended before reporting to the
     * app and closing the flow; they differ only in that call.
     */
    protected void informFailureAndFinish(PPError<TransactionManager.PaymentErrors> error) {
        mTransactionManager.onSwipeMTPFailure();
        finishActivity(error);
    }

    protected void informDeclineAndFinish(PPError<TransactionManager.PaymentErrors> error) {
        mTransactionManager.onSwipeDecline();
        finishActivity(error);
    }

    /**
     * Sends the error to the transaction response listener when one is set and otherwise to the
     * cash or check refund listener, then closes the flow.
     */
    private void finishActivity(PPError<TransactionManager.PaymentErrors> error) {
        if (mTransactionSession.getTransactionResponseListener() != null) {
            mTransactionSession.getTransactionResponseListener().onError(error);
        } else {
            mTransactionSession.getCashorCheckRefundResponseListener().onError(error);
        }
        mTransactionFlow.finishActivity();
    }

    /**
     * Success with warning depends only on whether a transaction handle can be parsed from the
     * detailed message. "code=1&txnHandle=abc" yields abc and true, and even an empty value, as in
     * "txnHandle=", counts. An empty message, or one without a txnHandle= pair, yields false.
     */
    private boolean checkIsSuccessWithWarning(PPError<TransactionManager.PaymentErrors> error) {
        String detailedMessage = error.getDetailedMessage();
        boolean isSuccessWithWarning = false;

        String txHandle = tryParseTxHandle(detailedMessage);

        if (txHandle == null) {
            isSuccessWithWarning = false;
        } else {
            TransactionRecordImpl txnRecord = new TransactionRecordImpl();
            txnRecord.setTransactionHandle(txHandle);
            isSuccessWithWarning = true;
        }
        return isSuccessWithWarning;
    }

    /**
     * The contains test screens out messages before they are split on &; a message that names the
     * key without a txnHandle= pair still returns null.
     */
    private String tryParseTxHandle(String detailedMessage) {
        String txHandle = null;
        if (StringUtil.isNotEmpty(detailedMessage) && detailedMessage.contains(TXN_HANDLE)) {
            Map<String, String> nameValuePair = getNameValuePair(detailedMessage, "&");
            txHandle = nameValuePair.get(TXN_HANDLE);
        }
        return txHandle;
    }

    /**
     * Does nothing when the session has no card reader event session, so the handler is attached
     * only while reader events are being tracked.
     */
    protected void setCardReaderEventHandler(CardReaderEventListenerAdapter handler) {
        Logging.v(LOG_TAG, "setCardReaderEventHandler handler: " + handler);
        CardReaderEventSession cardReaderEventSession = mTransactionSession.getCardReaderEventSession();
        if (cardReaderEventSession != null) {
            Logging.d(LOG_TAG, "setCardReaderEventHandler registering the listener handler: " + handler);
            cardReaderEventSession.setListener(handler);
        }
    }

    /**
     * Detaches by setting a null listener on the same event session.
     */
    protected void removeCardReaderEventHandler() {
        Logging.v(LOG_TAG, "removeCardReaderEventHandler");
        CardReaderEventSession cardReaderEventSession = mTransactionSession.getCardReaderEventSession();
        if (cardReaderEventSession != null) {
            cardReaderEventSession.setListener(null);
        }
    }

    /**
     * Left to subclasses, since each flow reacts to losing the reader in its own way; the other
     * connection callbacks below are empty.
     */
    @Override
    public abstract void onPaymentReaderDisconnected(CardReaderListener.ReaderTypes disconnectedReaderType);

    @Override
    public void onPaymentReaderConnected(CardReaderListener.ReaderTypes readerType, CardReaderListener.ReaderConnectionTypes readerConnectionType) {
    }

    @Override
    public void onConnectedReaderNeedsSoftwareUpdate(boolean elective) {
    }

    @Override
    public void onConnectedReaderSoftwareUpdateComplete() {
    }

    /**
     * Only a swiped card can need a signature; chip, contactless, manual, cash and check
     * transactions return false. For a swipe, the active invoice's grand total is compared with
     * the SDK's signature threshold, and reaching the threshold counts. With a threshold of 25.00,
     * a total of 25.00 gives compareTo 0 and returns true, while 24.99 returns false.
     */
    public boolean isSignatureRequiredForSwipeTransaction() {
        boolean signatureRequired = false;

        Logging.v(LOG_TAG, "isSignatureRequiredForSwipeTransaction ");

        if (mTransactionSession.isChipTransaction() || mTransactionSession.isContactLessChipTransaction()) {
            Logging.v(LOG_TAG, "Its contactless chip or normal chip transaction. Returning false");
        } else if (mTransactionSession.isContactLessMSDTransaction()) {
            Logging.v(LOG_TAG, "Its contactless MSD Transaction. Returning false");
        } else if (mTransactionSession.isManualCardTransaction()) {
            Logging.v(LOG_TAG, "Its manual card transaction. Returning false");
        } else if (mTransactionSession.isCheckOrCashTransaction()) {
            Logging.v(LOG_TAG, "Its cash or check transaction. Returning false");
        } else {// SWIPE case
            BigDecimal amount = mTransactionManager.getActiveInvoice().getGrandTotal();
            BigDecimal thresholdValue = SDKCore.getSignatureThreshold();

            if (amount.compareTo(thresholdValue) >= 0) {
                Logging.d(LOG_TAG, "Amount is greater than the signature threshold limit. Returning true");
                signatureRequired = true;
            } else {
                Logging.d(LOG_TAG, "Amount is less than the signature threshold limit. Returning false");
            }
        }
        return signatureRequired;
    }

    /**
     * The refund dialog is shown before either request starts. A cash or check refund listener on
     * the session selects the cash or check path, which refunds by the invoice id of the session's
     * transaction record; otherwise the card refund goes through RefundHandler. Both paths store
     * their result in the session before onTransactionComplete runs, and both send failures to
     * onRefundFail.
     */
    public void doRefund() {
        mDialogManager.showRefundProcessingDialog(mTransactionFlow.getActivity());
        Logging.v(LOG_TAG, "doRefund");
        if (mTransactionSession.getCashorCheckRefundResponseListener() != null) {
            mTransactionManager.doCashOrCheckRefund(mTransactionSession.getTransactionRecord().getInvoice().getId(),
                    new DefaultResponseHandler<InvoiceStatus, PPError<TransactionManager.PaymentErrors>>() {

                        @Override
                        public void onSuccess(InvoiceStatus invoiceStatus) {
                            mTransactionManager.setCashCheckRefundResponseToTransactionSession(invoiceStatus);
                            onRefundSuccess();
                        }

                        @Override
                        public void onError(PPError<TransactionManager.PaymentErrors> error) {
                            Logging.e(LOG_TAG, "doRefund doCashOrCheckRefund onError: Error: " + error.getErrorCode());
                            onRefundFail(error);
                        }
                    });
        } else {
            mTransactionManager.doRefund(new RefundHandler());
        }
    }

    private void onRefundSuccess() {
        onTransactionComplete();
    }

    /**
     * A session timeout clears the dialogs and asks the app, through the session's transaction
     * controller, whether to continue; continuing reruns doRefund. Other errors take the common
     * onTransactionFail path.
     */
    private void onRefundFail(PPError<TransactionManager.PaymentErrors> error) {
        Logging.e(LOG_TAG, "onRefundFail reportErrorBackToApplication");
        if (MerchantUtil.isSessionTimeOutError(error.getDetailErrorCode())) {
            mDialogManager.clearAnyDialog();
            mTransactionSession.getTransactionController().onTokenExpired(mTransactionFlow.getActivity(),
                    onTokenExpired(TransactionManagerRequestType.PerformRefund));
        } else {
            onTransactionFail(error);
        }
    }

    public void clearDialog() {
        mDialogManager.clearAnyDialog();
    }

    public abstract void onSuccessfulCardRead();

    /**
     * Reached after a successful refund of either kind, once the result is stored in the session.
     */
    public abstract void onTransactionComplete();

    public abstract void onTransactionCancel();

    /**
     * Wraps the refunded record in a PaymentResponseImpl with no signature required and no receipt
     * sent, stores it in the session, then completes the refund.
     */
    private class RefundHandler implements DefaultResponseHandler<TransactionRecord, PPError<TransactionManager.PaymentErrors>> {
        @Override
        public void onSuccess(TransactionRecord record) {
            Logging.d(LOG_TAG, "doRefund:doRefund onSuccess");
            mTransactionManager.setResponseToTransactionSession(new PaymentResponseImpl(record));
            onRefundSuccess();
        }

        @Override
        public void onError(PPError<TransactionManager.PaymentErrors> error) {
            Logging.e(LOG_TAG, "RefundHanlder onError. Error: " + error.getErrorCode());
            onRefundFail(error);
        }
    }

    private boolean isSessionTimeOutError(PPError<TransactionManager.PaymentErrors> error) {
        final boolean isTimeOut = error.getDetailErrorCode().equals("520003");
        Logging.d(LOG_TAG, "isSessionTimeOutError: " + isTimeOut);
        return isTimeOut;
    }

    /**
     * Holds the record and the two flags taken from a payment response, so the subclass gets its
     * own object whose receipt flag can later be changed through setReceiptSent.
     */
    public class PaymentResponseImpl implements TransactionManager.PaymentResponse {

        TransactionRecord mTransactionRecord;
        boolean mSigRequired;
        boolean mReceiptSent;

        public PaymentResponseImpl(TransactionManager.PaymentResponse response) {
            this.mTransactionRecord = response.getTransactionRecord();
            this.mSigRequired = response.getIsSignatureRequiredToFinalize();
            this.mReceiptSent = response.isReceiptSent();
        }

        public PaymentResponseImpl(TransactionRecord record) {
            this.mTransactionRecord = record;
            this.mSigRequired = false;
            this.mReceiptSent = false;
        }

        /**
         * mReceiptSent keeps Java's default of false until setReceiptSent is called.
         */
        public PaymentResponseImpl(TransactionRecord record, boolean sigRequired) {
            this.mTransactionRecord = record;
            this.mSigRequired = sigRequired;
        }

        public void setReceiptSent(boolean receiptSent) {
            this.mReceiptSent = receiptSent;
        }

        @Override
        public TransactionRecord getTransactionRecord() {
            return mTransactionRecord;
        }

        @Override
        public boolean getIsSignatureRequiredToFinalize() {
            return mSigRequired;
        }

        @Override
        public boolean isReceiptSent() {
            return mReceiptSent;
        }
    }

    /**
     * Carries the step that hit the session timeout, so the app's decision can resume it.
     * AuthorizePayment and PerformEligibilityCheck resume through onSuccessfulCardRead,
     * FinalizePayment reruns finalizePayment, and PerformRefund reruns doRefund. BeginPayment
     * matches no branch, so continuing does nothing for it.
     */
    public class TokenExpiration implements TransactionController.TokenExpirationHandler {

        private TransactionManagerRequestType mRequestType;

        public TokenExpiration(TransactionManagerRequestType requestType) {
            this.mRequestType = requestType;
        }

        @Override
        public void continueTransaction() {
            Logging.d(LOG_TAG, "TokenExpiration: continueTransaction: RequestType: " + mRequestType);
            if (TransactionManagerRequestType.AuthorizePayment == mRequestType) {
                onSuccessfulCardRead();
            } else if (TransactionManagerRequestType.FinalizePayment == mRequestType) {
                finalizePayment();
            }
            // The two if chains are independent, but each request type matches at most one branch
            // across both, so exactly one step or none is resumed.
            if (TransactionManagerRequestType.PerformEligibilityCheck == mRequestType) {
                onSuccessfulCardRead();
            } else if (TransactionManagerRequestType.PerformRefund == mRequestType) {
                doRefund();
            }
        }

        @Override
        public void abortTransaction() {
            Logging.e(LOG_TAG, "TokenExpiration: abortTransaction: RequestType: " + mRequestType);
            onAbortWhenUserCancel(new PPError<TransactionManager.PaymentErrors>(TransactionManager.PaymentErrors.SessionTimedOut));
        }
    }

    /**
     * Overridable factory, so a subclass can supply its own handler for a timed-out step.
     */
    protected TransactionController.TokenExpirationHandler onTokenExpired(TransactionManagerRequestType requestType) {
        return new TokenExpiration(requestType);
    }

    /**
     * Declined takes priority over cancelled. An invoice that is neither, or a missing invoice, is
     * left unchanged.
     */
    protected void markInvoice() {
        InvoiceImpl invoice = mTransactionSession.getInvoice();
        if (invoice != null) {
            if (mTransactionSession.isTransactionDeclined()) {
                invoice.markAsFailed();
            } else if (mTransactionSession.isTransactionCancelled()) {
                invoice.markAsCancelled();
            }
        }
    }

    /**
     * Dialogs are cleared first, then the invoice status is settled so the receipt step sees the
     * final status.
     */
    public void finishSessionAndGotoReceipt() {
        this.mDialogManager.clearAnyDialog();
        markInvoice();
        this.mTransactionFlow.sendReceipt();
    }


    /**
     * A session timeout clears the dialogs and hands the decision to the app with a
     * TokenExpiration for the failing step. Other errors go to onTransactionFail only when the
     * transaction is not a chip one or is contactless MSD; a chip transaction that is not
     * contactless MSD gets no further handling here.
     */
    private void handlePaymentError(PPError<TransactionManager.PaymentErrors> error, TransactionManagerRequestType requestType) {
        Logging.e(LOG_TAG, "handlePaymentError Error: " + error.getDetailErrorCode());

        if (MerchantUtil.isSessionTimeOutError(error.getDetailErrorCode())) {
            mDialogManager.clearAnyDialog();
            mTransactionSession.getTransactionController().onTokenExpired(mTransactionFlow.getActivity(),
                    onTokenExpired(requestType));
        } else if (!mTransactionSession.isChipTransaction() || mTransactionSession.isContactLessMSDTransaction()) {
            onTransactionFail(error);
        }
    }

    /**
     * Show refund initiation dialog
     */
    public void showRefundInitiationDialog() {
        mDialogManager.showRefundInitiationDialog(mTransactionFlow.getActivity());
    }

    /**
     * Show payment initiating dialog
     */
    public void showPaymentInitiatingDialog() {
        mDialogManager.showPaymentInitiatingDialog(mTransactionFlow.getActivity());
    }

    /**
     * Show waiting for signature dialog on reader.
     */
    public void showWaitingForSignatureDialogOnReader() {
        mDialogManager.showWaitingForSignatureDialogOnReader();
    }

    /**
     * Splits str on delimiter, which String.split reads as a regular expression, and skips empty
     * pieces and pieces without an equals sign; str must not be null. Each kept piece maps the
     * text before its first = to the text up to any second =. "a=1&b=&c" maps a to 1 and b to an
     * empty string, and c is dropped. A repeated name keeps its last value.
     */
    public static Map<String, String> getNameValuePair(String str, String delimiter) {
        Map<String, String> result = new HashMap<String, String>();

        String[] nvPairs = str.split(delimiter);
        for (int i = 0; i < nvPairs.length; i++) {
            String nvp = nvPairs[i];
            if (nvp == null || nvp.length() == 0 || !nvp.contains("=")) {
                continue;
            }
            // keep trailing empty values so "name=" yields an empty value
            String[] nvpSplit = nvp.split("=", -1);
            result.put(nvpSplit[0], nvpSplit[1]);
        }
        return result;
    }

    /**
     * Success lets the flow continue. Failure means the error was already sent to the app.
     * ShowFailureDialog means a dialog is up, and the error goes to the app when the user confirms
     * it.
     */
    public enum PreVerificationCheckResultType {
        Success, Failure, ShowFailureDialog
    }

    /**
     * Tags which manager request failed, so a session timeout can resume the right step through
     * TokenExpiration.
     */
    public enum TransactionManagerRequestType {
        BeginPayment,
        AuthorizePayment,
        FinalizePayment,
        PerformEligibilityCheck,
        PerformRefund
    }
}
