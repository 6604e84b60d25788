/*
 * Fans each dialog request out to every registered view by looping over one list, with a lambda
 * per method naming that method's call. Views are called one after another on the calling thread,
 * each with the same arguments, including the same listener object. Views must be registered with
 * the two add methods before a dialog call, because a view added later misses the calls made
 * before it. Any new SDKDialogInterface method must be implemented here too, since this class
 * implements the interface directly.
 */
package com.paypal.merchant.sdk.internal.ui.dialogs;

import android.app.Activity;

import com.paypal.merchant.sdk.TransactionManager;
import com.paypal.merchant.sdk.domain.PPError;
import com.paypal.merchant.sdk.internal.ui.dialogs.SDKUIAlertDialogPresenter.SDKDialogListenerAdapter;
import com.paypal.merchant.sdk.internal.ui.interfaces.SDKDialogInterface;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Passes every dialog to each of its views, in the order they were added: the screen, the
 * reader's display and the tracking view.
 */
public class SDKDialogManager implements SDKDialogInterface {

    /**
     * Kept in insertion order and not de-duplicated, so a view added twice gets every call twice.
     */
    private final List<SDKDialogInterface> mDialogViews = new ArrayList<SDKDialogInterface>();

    public void addDialogView(SDKDialogInterface dialogView) {
        mDialogViews.add(dialogView);
    }

    /**
     * Takes the adapter type, so only views built on it are accepted here, but they join the same
     * list and keep their place in the order.
     */
    public void addReaderDialogView(SDKReaderDialogViewAdapter readerDialogView) {
        mDialogViews.add(readerDialogView);
    }

    /**
     * Lets each interface method pass a lambda that names only its own call, so all of them share
     * one loop.
     */
    private interface DialogCall {
        void on(SDKDialogInterface view);
    }

    /**
     * No call is caught: if one view throws, the views after it in the list are not called for
     * that dialog.
     */
    private void forEachView(DialogCall call) {
        for (SDKDialogInterface view : mDialogViews) {
            call.on(view);
        }
    }

    @Override
    public void clearAnyDialog() {
        // Views that do not override this, such as the reader and tracking views built on the
        // adapter, ignore the clear.
        forEachView(view -> view.clearAnyDialog());
    }

    @Override
    public void showPaymentInitiatingDialog(Activity activity) {
        forEachView(view -> view.showPaymentInitiatingDialog(activity));
    }

    @Override
    public void showProcessPaymentDialog(Activity activity) {
        forEachView(view -> view.showProcessPaymentDialog(activity));
    }

    @Override
    public void showTransactionCompletingAlertDialog(Activity activity) {
        forEachView(view -> view.showTransactionCompletingAlertDialog(activity));
    }

    @Override
    public void showSwipeCardDialog(Activity activity) {
        forEachView(view -> view.showSwipeCardDialog(activity));
    }

    @Override
    public void showRefundInitiationDialog(Activity activity) {
        forEachView(view -> view.showRefundInitiationDialog(activity));
    }

    @Override
    public void showRefundProcessingDialog(Activity activity) {
        forEachView(view -> view.showRefundProcessingDialog(activity));
    }

    @Override
    public void showTipEntryDialog(Activity activity) {
        forEachView(view -> view.showTipEntryDialog(activity));
    }

    @Override
    public void showAmountTooLowDialog(Activity activity, boolean isEnteredAmountGreaterThanZero,
                                       BigDecimal minAllowedAmount, SDKDialogListenerAdapter listener) {
        // The lambda captures the parameters, which compiles because none is reassigned; the
        // listener reaches every view, though the tracking views drop it.
        forEachView(view -> view.showAmountTooLowDialog(activity, isEnteredAmountGreaterThanZero,
                minAllowedAmount, listener));
    }

    @Override
    public void showAmountTooHighDialog(Activity activity, BigDecimal maxAllowedAmount,
                                        SDKDialogListenerAdapter listener) {
        forEachView(view -> view.showAmountTooHighDialog(activity, maxAllowedAmount, listener));
    }

    @Override
    public void showRetryDialog(Activity activity, boolean isNoNetwork, SDKDialogListenerAdapter listener) {
        forEachView(view -> view.showRetryDialog(activity, isNoNetwork, listener));
    }

    @Override
    public void showGenericError(Activity activity, SDKDialogListenerAdapter listener) {
        forEachView(view -> view.showGenericError(activity, listener));
    }

    @Override
    public void showLocationDisabledError(Activity activity, SDKDialogListenerAdapter listener) {
        forEachView(view -> view.showLocationDisabledError(activity, listener));
    }

    @Override
    public void showNoNetworkConnectionDialog(Activity activity, SDKDialogListenerAdapter listener) {
        forEachView(view -> view.showNoNetworkConnectionDialog(activity, listener));
    }

    @Override
    public void showServerErrorMessage(Activity activity, PPError<TransactionManager.PaymentErrors> error,
                                       SDKDialogListenerAdapter listener) {
        // error is handed on unchanged; the screen view reads its detailed message, so it must not
        // be null while a screen view is registered.
        forEachView(view -> view.showServerErrorMessage(activity, error, listener));
    }

    @Override
    public void showCardReaderBlockedError(Activity activity, SDKDialogListenerAdapter listener) {
        forEachView(view -> view.showCardReaderBlockedError(activity, listener));
    }

    @Override
    public void showCardIssuerNotAcceptedDialog(Activity activity, SDKDialogListenerAdapter listener) {
        forEachView(view -> view.showCardIssuerNotAcceptedDialog(activity, listener));
    }

    @Override
    public void showRefundIncorrectCardDialog(Activity activity, SDKDialogListenerAdapter listener) {
        forEachView(view -> view.showRefundIncorrectCardDialog(activity, listener));
    }

    @Override
    public void showTapInsertOrSwipeDialog(Activity activity, BigDecimal amount, boolean isContactless) {
        forEachView(view -> view.showTapInsertOrSwipeDialog(activity, amount, isContactless));
    }

    @Override
    public void showFallbackCardInsertDialog(Activity activity) {
        forEachView(view -> view.showFallbackCardInsertDialog(activity));
    }

    @Override
    public void showContactlessRetryDialog(Activity activity, boolean canSwipe) {
        forEachView(view -> view.showContactlessRetryDialog(activity, canSwipe));
    }

    @Override
    public void showBrokenChipDialog(Activity activity, boolean canSwipe) {
        forEachView(view -> view.showBrokenChipDialog(activity, canSwipe));
    }

    @Override
    public void showSwipeNotAllowedDialog(Activity activity) {
        forEachView(view -> view.showSwipeNotAllowedDialog(activity));
    }

    @Override
    public void showTerminalHardwareErrorDialog(Activity activity) {
        forEachView(view -> view.showTerminalHardwareErrorDialog(activity));
    }

    @Override
    public void showLowBatteryAlertDialog(Activity activity) {
        forEachView(view -> view.showLowBatteryAlertDialog(activity));
    }

    @Override
    public void showIdleStateDialog() {
        // Takes no activity because only the reader views act on it; the screen view leaves it
        // empty.
        forEachView(view -> view.showIdleStateDialog());
    }

    @Override
    public void showAmountOnReader(BigDecimal amount, boolean isRefund) {
        forEachView(view -> view.showAmountOnReader(amount, isRefund));
    }

    @Override
    public void showInsertCardDialogOnlyOnReader(BigDecimal amount) {
        forEachView(view -> view.showInsertCardDialogOnlyOnReader(amount));
    }

    @Override
    public void showWaitingForSignatureDialogOnReader() {
        forEachView(view -> view.showWaitingForSignatureDialogOnReader());
    }

    @Override
    public void showContactlessTimeoutMessageOnReader() {
        forEachView(view -> view.showContactlessTimeoutMessageOnReader());
    }

    @Override
    public void showSoftwareUpdateDialogOnReader(Activity activity, int messageId) {
        // messageId must be a string resource id, since the reader view looks it up with
        // getString.
        forEachView(view -> view.showSoftwareUpdateDialogOnReader(activity, messageId));
    }
}
