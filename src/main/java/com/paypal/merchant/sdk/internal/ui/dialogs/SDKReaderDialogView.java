/*
 * Turns dialog requests into one text string and sends it to the terminal display through the card
 * reader manager. Strings are looked up through the SDK context rather than the activity, because
 * several methods get no activity. Every prompt goes through displayText, which pads the text with
 * the display formatter before sending. Dialogs left to the adapter, including clearAnyDialog and
 * every listener-taking error except card-not-accepted, send nothing to the reader.
 */
package com.paypal.merchant.sdk.internal.ui.dialogs;

import android.app.Activity;

import com.paypal.merchant.sdk.PayPalHereSDK;
import com.paypal.merchant.sdk.R;
import com.paypal.merchant.sdk.internal.CardReaderManagerImpl;
import com.paypal.merchant.sdk.internal.SDKCore;
import com.paypal.merchant.sdk.internal.ui.dialogs.SDKUIAlertDialogPresenter.SDKDialogListenerAdapter;
import com.paypal.merchant.sdk.internal.util.MerchantUtil;
import com.paypal.merchant.sdk.readers.chipnpin.MiuraM010DisplayFormatter;

import java.math.BigDecimal;

/**
 * Shows the dialogs of a transaction as text on the display of the connected reader.
 */
public class SDKReaderDialogView extends SDKReaderDialogViewAdapter {

    @Override
    public void showProcessPaymentDialog(Activity activity) {
        display(R.string.sdk_reader_processing);
    }

    @Override
    public void showTransactionCompletingAlertDialog(Activity activity) {
        display(R.string.sdk_reader_processing);
    }

    @Override
    public void showRefundProcessingDialog(Activity activity) {
        display(R.string.sdk_reader_processing);
    }

    @Override
    public void showSwipeCardDialog(Activity activity) {
        display(R.string.sdk_reader_swipe_card);
    }

    @Override
    public void showCardIssuerNotAcceptedDialog(Activity activity, SDKDialogListenerAdapter listener) {
        display(R.string.sdk_reader_card_not_accepted);
    }

    @Override
    public void showTapInsertOrSwipeDialog(Activity activity, BigDecimal amount, boolean isContactless) {
        // The amount line comes first, then the prompt: for 12.50 with isContactless true the text
        // is the formatted total of 12.50, a newline, then the tap-insert-swipe string.
        displayWithAmount(amount, isContactless ? R.string.sdk_reader_tap_insert_swipe : R.string.sdk_reader_insert_swipe);
    }

    @Override
    public void showInsertCardDialogOnlyOnReader(BigDecimal amount) {
        displayWithAmount(amount, R.string.sdk_reader_insert_card);
    }

    @Override
    public void showFallbackCardInsertDialog(Activity activity) {
        display(R.string.sdk_reader_insert_card);
    }

    @Override
    public void showContactlessRetryDialog(Activity activity, boolean canSwipe) {
        // canSwipe true shows the insert-or-swipe text, false the insert-only text.
        display(canSwipe ? R.string.sdk_reader_insert_swipe : R.string.sdk_reader_insert_card);
    }

    @Override
    public void showBrokenChipDialog(Activity activity, boolean canSwipe) {
        display(canSwipe ? R.string.sdk_reader_swipe_card : R.string.sdk_reader_insert_again);
    }

    @Override
    public void showSwipeNotAllowedDialog(Activity activity) {
        display(R.string.sdk_reader_insert_card);
    }

    @Override
    public void showTerminalHardwareErrorDialog(Activity activity) {
        display(R.string.sdk_reader_error);
    }

    @Override
    public void showLowBatteryAlertDialog(Activity activity) {
        display(R.string.sdk_reader_low_battery);
    }

    @Override
    public void showIdleStateDialog() {
        display(R.string.sdk_reader_idle);
    }

    @Override
    public void showAmountOnReader(BigDecimal amount, boolean isRefund) {
        String total = MerchantUtil.getFormattedTotal(amount);
        // For a refund the refund label goes above the total (refund string, newline, formatted
        // total); a sale shows only the total.
        displayText(isRefund ? SDKCore.getContext().getString(R.string.sdk_reader_refund) + "\n" + total : total);
    }

    @Override
    public void showWaitingForSignatureDialogOnReader() {
        display(R.string.sdk_reader_signature);
    }

    @Override
    public void showContactlessTimeoutMessageOnReader() {
        display(R.string.sdk_reader_timeout);
    }

    @Override
    public void showSoftwareUpdateDialogOnReader(Activity activity, int messageId) {
        // The caller supplies the string resource id; the activity is unused.
        display(messageId);
    }

    /**
     * Protected because subclasses reuse it, as the pending update view does for its
     * update-required text.
     */
    protected void display(int messageId) {
        displayText(SDKCore.getContext().getString(messageId));
    }

    private void displayWithAmount(BigDecimal amount, int messageId) {
        displayText(MerchantUtil.getFormattedTotal(amount) + "\n" + SDKCore.getContext().getString(messageId));
    }

    private void displayText(String text) {
        // Assumes the manager is a CardReaderManagerImpl; any other implementation makes this cast
        // throw ClassCastException.
        CardReaderManagerImpl cardReaderManager = (CardReaderManagerImpl) PayPalHereSDK.getCardReaderManager();
        cardReaderManager.displayTextOnTerminal(MiuraM010DisplayFormatter.getInstance().applyPadding(text, true), true);
    }
}
