/*
 * Maps each dialog request onto the shared alert presenter. Progress dialogs pass only a message
 * id, alerts pass a title, a message, button text ids and the caller's listener, and prompts for a
 * card close the current dialog. Text that needs a formatted amount or a server message is built
 * here with the activity's getString and passed as strings; everything else goes as resource ids.
 * The reader-only methods stay with the adapter's empty bodies.
 */
package com.paypal.merchant.sdk.internal.ui.dialogs;

import android.app.Activity;

import com.paypal.merchant.sdk.R;
import com.paypal.merchant.sdk.TransactionManager;
import com.paypal.merchant.sdk.domain.PPError;
import com.paypal.merchant.sdk.internal.ui.dialogs.SDKUIAlertDialogPresenter.SDKDialogListenerAdapter;
import com.paypal.merchant.sdk.internal.util.MerchantUtil;
import com.paypal.merchant.sdk.internal.util.StringUtil;

import java.math.BigDecimal;

/**
 * Shows the dialogs of a transaction on the screen. The prompts to present a card are the SDK
 * screen itself, so they only clear the dialog in front of it; the reader-only dialogs show
 * nothing here.
 */
public class SDKUIDialogView extends SDKReaderDialogViewAdapter {

    /**
     * Fetched once when the view is built and used by every method, so open and close calls for
     * all dialogs reach the same presenter.
     */
    private final SDKUIAlertDialogPresenter mPresenter = SDKUIAlertDialogPresenter.getDialogPresenter();

    @Override
    public void clearAnyDialog() {
        mPresenter.closeDialog();
    }

    @Override
    public void showPaymentInitiatingDialog(Activity activity) {
        // The progress dialogs all pass title 0 and the same true flag and differ only in the
        // message id.
        mPresenter.showAlertDialogWithProgressbar(activity, 0, R.string.sdk_dlg_msg_starting_payment, true);
    }

    @Override
    public void showProcessPaymentDialog(Activity activity) {
        mPresenter.showAlertDialogWithProgressbar(activity, 0, R.string.sdk_dlg_msg_processing_payment, true);
    }

    @Override
    public void showTransactionCompletingAlertDialog(Activity activity) {
        mPresenter.showAlertDialogWithProgressbar(activity, 0, R.string.sdk_dlg_msg_completing_transaction, true);
    }

    @Override
    public void showSwipeCardDialog(Activity activity) {
        mPresenter.closeDialog();
    }

    @Override
    public void showRefundInitiationDialog(Activity activity) {
        mPresenter.showAlertDialogWithProgressbar(activity, 0, R.string.sdk_dlg_msg_starting_refund, true);
    }

    @Override
    public void showRefundProcessingDialog(Activity activity) {
        mPresenter.showAlertDialogWithProgressbar(activity, 0, R.string.sdk_dlg_msg_processing_refund, true);
    }

    @Override
    public void showTipEntryDialog(Activity activity) {
        mPresenter.showAlertDialogWithProgressbar(activity, 0, R.string.sdk_dlg_msg_tip_entry, true);
    }

    @Override
    public void showAmountTooLowDialog(Activity activity, boolean isEnteredAmountGreaterThanZero,
                                       BigDecimal minAllowedAmount, SDKDialogListenerAdapter listener) {
        // With an entered amount above zero the message names the minimum, e.g. a minimum of 1.00
        // formatted into the too-low text; with false it only asks for an amount.
        String message = isEnteredAmountGreaterThanZero
                ? activity.getString(R.string.sdk_dlg_msg_amount_too_low, MerchantUtil.getFormattedTotal(minAllowedAmount))
                : activity.getString(R.string.sdk_dlg_msg_enter_amount);
        // Title and message are passed as strings because the message needs a format argument; the
        // OK text sits in the fourth argument with 0 in the fifth.
        mPresenter.showAlertDialog(activity, activity.getString(R.string.sdk_dlg_title_amount_too_low), message,
                R.string.sdk_OK, 0, listener);
    }

    @Override
    public void showAmountTooHighDialog(Activity activity, BigDecimal maxAllowedAmount,
                                        SDKDialogListenerAdapter listener) {
        mPresenter.showAlertDialog(activity, activity.getString(R.string.sdk_dlg_title_amount_too_high),
                activity.getString(R.string.sdk_dlg_msg_amount_too_high, MerchantUtil.getFormattedTotal(maxAllowedAmount)),
                R.string.sdk_OK, 0, listener);
    }

    @Override
    public void showRetryDialog(Activity activity, boolean isNoNetwork, SDKDialogListenerAdapter listener) {
        // Only the title depends on isNoNetwork; the message and the retry and cancel button texts
        // are the same in both cases.
        mPresenter.showAlertDialog(activity,
                isNoNetwork ? R.string.sdk_dlg_title_no_network : R.string.sdk_dlg_title_payment_failed,
                R.string.sdk_dlg_msg_retry, R.string.sdk_retry, R.string.sdk_cancel, listener);
    }

    @Override
    public void showGenericError(Activity activity, SDKDialogListenerAdapter listener) {
        mPresenter.showAlertDialog(activity, R.string.sdk_dlg_title_payment_failed, R.string.sdk_generic_error,
                R.string.sdk_OK, 0, listener);
    }

    @Override
    public void showLocationDisabledError(Activity activity, SDKDialogListenerAdapter listener) {
        mPresenter.showAlertDialog(activity, R.string.sdk_dlg_title_location_disabled,
                R.string.sdk_dlg_msg_location_disabled, R.string.sdk_OK, 0, listener);
    }

    @Override
    public void showNoNetworkConnectionDialog(Activity activity, SDKDialogListenerAdapter listener) {
        mPresenter.showAlertDialog(activity, R.string.sdk_dlg_title_no_network, R.string.sdk_no_network_available,
                R.string.sdk_OK, 0, listener);
    }

    @Override
    public void showServerErrorMessage(Activity activity, PPError<TransactionManager.PaymentErrors> error,
                                       SDKDialogListenerAdapter listener) {
        // Uses the server's detailed message when it is non-empty, otherwise the generic error
        // text; error must not be null or getDetailedMessage throws NullPointerException.
        String message = StringUtil.isNotEmpty(error.getDetailedMessage())
                ? error.getDetailedMessage() : activity.getString(R.string.sdk_generic_error);
        mPresenter.showAlertDialog(activity, activity.getString(R.string.sdk_dlg_title_payment_failed), message,
                R.string.sdk_OK, 0, listener);
    }

    @Override
    public void showCardReaderBlockedError(Activity activity, SDKDialogListenerAdapter listener) {
        mPresenter.showAlertDialog(activity, R.string.sdk_dlg_title_reader_blocked,
                R.string.sdk_dlg_msg_reader_blocked, R.string.sdk_OK, 0, listener);
    }

    @Override
    public void showCardIssuerNotAcceptedDialog(Activity activity, SDKDialogListenerAdapter listener) {
        // Unlike the other OK alerts, the OK text goes in the fifth argument with 0 in the fourth.
        mPresenter.showAlertDialog(activity, R.string.sdk_dlg_title_card_not_accepted,
                R.string.sdk_dlg_msg_card_not_accepted, 0, R.string.sdk_OK, listener);
    }

    @Override
    public void showRefundIncorrectCardDialog(Activity activity, SDKDialogListenerAdapter listener) {
        mPresenter.showAlertDialog(activity, R.string.sdk_dlg_title_wrong_card, R.string.sdk_dlg_msg_wrong_card,
                R.string.sdk_OK, 0, listener);
    }

    @Override
    public void showTapInsertOrSwipeDialog(Activity activity, BigDecimal amount, boolean isContactless) {
        // Only the open dialog is closed; amount and isContactless are unused here.
        mPresenter.closeDialog();
    }

    @Override
    public void showFallbackCardInsertDialog(Activity activity) {
        showMessage(activity, 0, R.string.sdk_dlg_msg_insert_card);
    }

    @Override
    public void showContactlessRetryDialog(Activity activity, boolean canSwipe) {
        // canSwipe true shows the insert-or-swipe text, false the insert-only text; the title is
        // 0.
        showMessage(activity, 0, canSwipe ? R.string.sdk_dlg_msg_insert_swipe : R.string.sdk_dlg_msg_insert_card);
    }

    @Override
    public void showBrokenChipDialog(Activity activity, boolean canSwipe) {
        showMessage(activity, 0, canSwipe ? R.string.sdk_dlg_msg_chip_error_swipe : R.string.sdk_dlg_msg_chip_error_reinsert);
    }

    @Override
    public void showSwipeNotAllowedDialog(Activity activity) {
        showMessage(activity, 0, R.string.sdk_dlg_msg_swipe_not_allowed);
    }

    @Override
    public void showTerminalHardwareErrorDialog(Activity activity) {
        // A null listener is passed, so this alert reports nothing back to a caller.
        mPresenter.showAlertDialog(activity, R.string.sdk_dlg_title_reader_error, R.string.sdk_dlg_msg_reader_error,
                R.string.sdk_OK, 0, null);
    }

    @Override
    public void showLowBatteryAlertDialog(Activity activity) {
        // The only showMessage call that passes a title.
        showMessage(activity, R.string.sdk_dlg_title_low_battery, R.string.sdk_dlg_msg_low_battery);
    }

    /**
     * A dialog without buttons; the next card reader event replaces or clears it.
     */
    private void showMessage(Activity activity, int titleId, int messageId) {
        mPresenter.showAlertDialog(activity, titleId, messageId, 0, 0, null);
    }
}
