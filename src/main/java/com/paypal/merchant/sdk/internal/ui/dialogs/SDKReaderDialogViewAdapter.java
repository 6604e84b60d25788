/*
 * Gives every SDKDialogInterface method an empty body, so a subclass overrides only the dialogs it
 * acts on and any other call falls through silently. Views built on it can then sit together in
 * the dialog manager's list and all receive every call.
 */
package com.paypal.merchant.sdk.internal.ui.dialogs;

import android.app.Activity;

import com.paypal.merchant.sdk.TransactionManager;
import com.paypal.merchant.sdk.domain.PPError;
import com.paypal.merchant.sdk.internal.ui.dialogs.SDKUIAlertDialogPresenter.SDKDialogListenerAdapter;
import com.paypal.merchant.sdk.internal.ui.interfaces.SDKDialogInterface;

import java.math.BigDecimal;

/**
 * Base of the views that show only some of the dialogs; every dialog is ignored by default.
 */
public abstract class SDKReaderDialogViewAdapter implements SDKDialogInterface {

    /**
     * SDKUIDialogView overrides this to close its dialog; SDKReaderDialogView does not, so a clear
     * sends nothing to the reader.
     */
    @Override
    public void clearAnyDialog() {
    }

    @Override
    public void showPaymentInitiatingDialog(Activity activity) {
    }

    @Override
    public void showProcessPaymentDialog(Activity activity) {
    }

    @Override
    public void showTransactionCompletingAlertDialog(Activity activity) {
    }

    @Override
    public void showSwipeCardDialog(Activity activity) {
    }

    @Override
    public void showRefundInitiationDialog(Activity activity) {
    }

    @Override
    public void showRefundProcessingDialog(Activity activity) {
    }

    @Override
    public void showTipEntryDialog(Activity activity) {
    }

    /**
     * The listener is dropped here, so a view that keeps this default never calls it back; the
     * screen view passes it on to the presenter.
     */
    @Override
    public void showAmountTooLowDialog(Activity activity, boolean isEnteredAmountGreaterThanZero,
                                       BigDecimal minAllowedAmount, SDKDialogListenerAdapter listener) {
    }

    @Override
    public void showAmountTooHighDialog(Activity activity, BigDecimal maxAllowedAmount,
                                        SDKDialogListenerAdapter listener) {
    }

    @Override
    public void showRetryDialog(Activity activity, boolean isNoNetwork, SDKDialogListenerAdapter listener) {
    }

    @Override
    public void showGenericError(Activity activity, SDKDialogListenerAdapter listener) {
    }

    @Override
    public void showLocationDisabledError(Activity activity, SDKDialogListenerAdapter listener) {
    }

    @Override
    public void showNoNetworkConnectionDialog(Activity activity, SDKDialogListenerAdapter listener) {
    }

    @Override
    public void showServerErrorMessage(Activity activity, PPError<TransactionManager.PaymentErrors> error,
                                       SDKDialogListenerAdapter listener) {
    }

    @Override
    public void showCardReaderBlockedError(Activity activity, SDKDialogListenerAdapter listener) {
    }

    @Override
    public void showCardIssuerNotAcceptedDialog(Activity activity, SDKDialogListenerAdapter listener) {
    }

    @Override
    public void showRefundIncorrectCardDialog(Activity activity, SDKDialogListenerAdapter listener) {
    }

    /**
     * Overridden by the screen view to close its dialog, by the reader view to show amount and
     * prompt, and by the EMV tracking view to log a page.
     */
    @Override
    public void showTapInsertOrSwipeDialog(Activity activity, BigDecimal amount, boolean isContactless) {
    }

    @Override
    public void showFallbackCardInsertDialog(Activity activity) {
    }

    @Override
    public void showContactlessRetryDialog(Activity activity, boolean canSwipe) {
    }

    @Override
    public void showBrokenChipDialog(Activity activity, boolean canSwipe) {
    }

    @Override
    public void showSwipeNotAllowedDialog(Activity activity) {
    }

    @Override
    public void showTerminalHardwareErrorDialog(Activity activity) {
    }

    @Override
    public void showLowBatteryAlertDialog(Activity activity) {
    }

    /**
     * SDKUIDialogView leaves this and the methods below it empty; SDKReaderDialogView fills them
     * in, and the EMV tracking view also logs the signature wait.
     */
    @Override
    public void showIdleStateDialog() {
    }

    @Override
    public void showAmountOnReader(BigDecimal amount, boolean isRefund) {
    }

    @Override
    public void showInsertCardDialogOnlyOnReader(BigDecimal amount) {
    }

    @Override
    public void showWaitingForSignatureDialogOnReader() {
    }

    @Override
    public void showContactlessTimeoutMessageOnReader() {
    }

    /**
     * The reader view looks the message id up and displays it; this default drops it.
     */
    @Override
    public void showSoftwareUpdateDialogOnReader(Activity activity, int messageId) {
    }
}
