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

    private final List<SDKDialogInterface> mDialogViews = new ArrayList<SDKDialogInterface>();

    public void addDialogView(SDKDialogInterface dialogView) {
        mDialogViews.add(dialogView);
    }

    public void addReaderDialogView(SDKReaderDialogViewAdapter readerDialogView) {
        mDialogViews.add(readerDialogView);
    }

    @Override
    public void clearAnyDialog() {
        for (SDKDialogInterface view : mDialogViews) {
            view.clearAnyDialog();
        }
    }

    @Override
    public void showPaymentInitiatingDialog(Activity activity) {
        for (SDKDialogInterface view : mDialogViews) {
            view.showPaymentInitiatingDialog(activity);
        }
    }

    @Override
    public void showProcessPaymentDialog(Activity activity) {
        for (SDKDialogInterface view : mDialogViews) {
            view.showProcessPaymentDialog(activity);
        }
    }

    @Override
    public void showTransactionCompletingAlertDialog(Activity activity) {
        for (SDKDialogInterface view : mDialogViews) {
            view.showTransactionCompletingAlertDialog(activity);
        }
    }

    @Override
    public void showSwipeCardDialog(Activity activity) {
        for (SDKDialogInterface view : mDialogViews) {
            view.showSwipeCardDialog(activity);
        }
    }

    @Override
    public void showRefundInitiationDialog(Activity activity) {
        for (SDKDialogInterface view : mDialogViews) {
            view.showRefundInitiationDialog(activity);
        }
    }

    @Override
    public void showRefundProcessingDialog(Activity activity) {
        for (SDKDialogInterface view : mDialogViews) {
            view.showRefundProcessingDialog(activity);
        }
    }

    @Override
    public void showTipEntryDialog(Activity activity) {
        for (SDKDialogInterface view : mDialogViews) {
            view.showTipEntryDialog(activity);
        }
    }

    @Override
    public void showAmountTooLowDialog(Activity activity, boolean isEnteredAmountGreaterThanZero,
                                       BigDecimal minAllowedAmount, SDKDialogListenerAdapter listener) {
        for (SDKDialogInterface view : mDialogViews) {
            view.showAmountTooLowDialog(activity, isEnteredAmountGreaterThanZero, minAllowedAmount, listener);
        }
    }

    @Override
    public void showAmountTooHighDialog(Activity activity, BigDecimal maxAllowedAmount,
                                        SDKDialogListenerAdapter listener) {
        for (SDKDialogInterface view : mDialogViews) {
            view.showAmountTooHighDialog(activity, maxAllowedAmount, listener);
        }
    }

    @Override
    public void showRetryDialog(Activity activity, boolean isNoNetwork, SDKDialogListenerAdapter listener) {
        for (SDKDialogInterface view : mDialogViews) {
            view.showRetryDialog(activity, isNoNetwork, listener);
        }
    }

    @Override
    public void showGenericError(Activity activity, SDKDialogListenerAdapter listener) {
        for (SDKDialogInterface view : mDialogViews) {
            view.showGenericError(activity, listener);
        }
    }

    @Override
    public void showLocationDisabledError(Activity activity, SDKDialogListenerAdapter listener) {
        for (SDKDialogInterface view : mDialogViews) {
            view.showLocationDisabledError(activity, listener);
        }
    }

    @Override
    public void showNoNetworkConnectionDialog(Activity activity, SDKDialogListenerAdapter listener) {
        for (SDKDialogInterface view : mDialogViews) {
            view.showNoNetworkConnectionDialog(activity, listener);
        }
    }

    @Override
    public void showServerErrorMessage(Activity activity, PPError<TransactionManager.PaymentErrors> error,
                                       SDKDialogListenerAdapter listener) {
        for (SDKDialogInterface view : mDialogViews) {
            view.showServerErrorMessage(activity, error, listener);
        }
    }

    @Override
    public void showCardReaderBlockedError(Activity activity, SDKDialogListenerAdapter listener) {
        for (SDKDialogInterface view : mDialogViews) {
            view.showCardReaderBlockedError(activity, listener);
        }
    }

    @Override
    public void showCardIssuerNotAcceptedDialog(Activity activity, SDKDialogListenerAdapter listener) {
        for (SDKDialogInterface view : mDialogViews) {
            view.showCardIssuerNotAcceptedDialog(activity, listener);
        }
    }

    @Override
    public void showRefundIncorrectCardDialog(Activity activity, SDKDialogListenerAdapter listener) {
        for (SDKDialogInterface view : mDialogViews) {
            view.showRefundIncorrectCardDialog(activity, listener);
        }
    }

    @Override
    public void showTapInsertOrSwipeDialog(Activity activity, BigDecimal amount, boolean isContactless) {
        for (SDKDialogInterface view : mDialogViews) {
            view.showTapInsertOrSwipeDialog(activity, amount, isContactless);
        }
    }

    @Override
    public void showFallbackCardInsertDialog(Activity activity) {
        for (SDKDialogInterface view : mDialogViews) {
            view.showFallbackCardInsertDialog(activity);
        }
    }

    @Override
    public void showContactlessRetryDialog(Activity activity, boolean canSwipe) {
        for (SDKDialogInterface view : mDialogViews) {
            view.showContactlessRetryDialog(activity, canSwipe);
        }
    }

    @Override
    public void showBrokenChipDialog(Activity activity, boolean canSwipe) {
        for (SDKDialogInterface view : mDialogViews) {
            view.showBrokenChipDialog(activity, canSwipe);
        }
    }

    @Override
    public void showSwipeNotAllowedDialog(Activity activity) {
        for (SDKDialogInterface view : mDialogViews) {
            view.showSwipeNotAllowedDialog(activity);
        }
    }

    @Override
    public void showTerminalHardwareErrorDialog(Activity activity) {
        for (SDKDialogInterface view : mDialogViews) {
            view.showTerminalHardwareErrorDialog(activity);
        }
    }

    @Override
    public void showLowBatteryAlertDialog(Activity activity) {
        for (SDKDialogInterface view : mDialogViews) {
            view.showLowBatteryAlertDialog(activity);
        }
    }

    @Override
    public void showIdleStateDialog() {
        for (SDKDialogInterface view : mDialogViews) {
            view.showIdleStateDialog();
        }
    }

    @Override
    public void showAmountOnReader(BigDecimal amount, boolean isRefund) {
        for (SDKDialogInterface view : mDialogViews) {
            view.showAmountOnReader(amount, isRefund);
        }
    }

    @Override
    public void showInsertCardDialogOnlyOnReader(BigDecimal amount) {
        for (SDKDialogInterface view : mDialogViews) {
            view.showInsertCardDialogOnlyOnReader(amount);
        }
    }

    @Override
    public void showWaitingForSignatureDialogOnReader() {
        for (SDKDialogInterface view : mDialogViews) {
            view.showWaitingForSignatureDialogOnReader();
        }
    }

    @Override
    public void showContactlessTimeoutMessageOnReader() {
        for (SDKDialogInterface view : mDialogViews) {
            view.showContactlessTimeoutMessageOnReader();
        }
    }

    @Override
    public void showSoftwareUpdateDialogOnReader(Activity activity, int messageId) {
        for (SDKDialogInterface view : mDialogViews) {
            view.showSoftwareUpdateDialogOnReader(activity, messageId);
        }
    }
}
