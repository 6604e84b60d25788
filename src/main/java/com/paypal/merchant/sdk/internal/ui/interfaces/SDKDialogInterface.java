package com.paypal.merchant.sdk.internal.ui.interfaces;

import android.app.Activity;

import com.paypal.merchant.sdk.TransactionManager;
import com.paypal.merchant.sdk.domain.PPError;
import com.paypal.merchant.sdk.internal.ui.dialogs.SDKUIAlertDialogPresenter.SDKDialogListenerAdapter;

import java.math.BigDecimal;

/**
 * The dialogs of a payment or refund. Each view shows them its own way: on the screen, on the
 * reader's display or as tracked pages. The methods ending in OnReader concern the reader alone.
 */
public interface SDKDialogInterface {

    void clearAnyDialog();

    void showPaymentInitiatingDialog(Activity activity);

    void showProcessPaymentDialog(Activity activity);

    void showTransactionCompletingAlertDialog(Activity activity);

    void showSwipeCardDialog(Activity activity);

    void showRefundInitiationDialog(Activity activity);

    void showRefundProcessingDialog(Activity activity);

    void showTipEntryDialog(Activity activity);

    void showAmountTooLowDialog(Activity activity, boolean isEnteredAmountGreaterThanZero,
                                BigDecimal minAllowedAmount, SDKDialogListenerAdapter listener);

    void showAmountTooHighDialog(Activity activity, BigDecimal maxAllowedAmount,
                                 SDKDialogListenerAdapter listener);

    /**
     * @param isNoNetwork true when the retry follows a missing network, false after a failed payment
     */
    void showRetryDialog(Activity activity, boolean isNoNetwork, SDKDialogListenerAdapter listener);

    void showGenericError(Activity activity, SDKDialogListenerAdapter listener);

    void showLocationDisabledError(Activity activity, SDKDialogListenerAdapter listener);

    void showNoNetworkConnectionDialog(Activity activity, SDKDialogListenerAdapter listener);

    /**
     * Shows the error's detailed message, which the error mapper fills with a user-facing text.
     */
    void showServerErrorMessage(Activity activity, PPError<TransactionManager.PaymentErrors> error,
                                SDKDialogListenerAdapter listener);

    void showCardReaderBlockedError(Activity activity, SDKDialogListenerAdapter listener);

    /**
     * The listener hears only the negative button.
     */
    void showCardIssuerNotAcceptedDialog(Activity activity, SDKDialogListenerAdapter listener);

    void showRefundIncorrectCardDialog(Activity activity, SDKDialogListenerAdapter listener);

    /**
     * @param isContactless true when the amount allows a tap
     */
    void showTapInsertOrSwipeDialog(Activity activity, BigDecimal amount, boolean isContactless);

    void showFallbackCardInsertDialog(Activity activity);

    void showContactlessRetryDialog(Activity activity, boolean canSwipe);

    void showBrokenChipDialog(Activity activity, boolean canSwipe);

    void showSwipeNotAllowedDialog(Activity activity);

    void showTerminalHardwareErrorDialog(Activity activity);

    void showLowBatteryAlertDialog(Activity activity);

    void showIdleStateDialog();

    void showAmountOnReader(BigDecimal amount, boolean isRefund);

    void showInsertCardDialogOnlyOnReader(BigDecimal amount);

    void showWaitingForSignatureDialogOnReader();

    void showContactlessTimeoutMessageOnReader();

    void showSoftwareUpdateDialogOnReader(Activity activity, int messageId);
}
