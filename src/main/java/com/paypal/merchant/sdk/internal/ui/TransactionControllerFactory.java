/*
 * Builds the UI transaction controller for a screen, along with the dialog manager it drives.
 * Every controller gets a dialog manager assembled in a fixed order: a generic dialog view, then a
 * reader view if the connected reader has a display, then a swipe or EMV tracking view. create
 * picks the controller from the navigation flow and the session. The second entry point builds an
 * EMV controller for transaction-manager flows and supplies its own navigation object, which
 * resolves the activity through the session's controller.
 */
package com.paypal.merchant.sdk.internal.ui;

import android.app.Activity;
import android.content.Intent;

import com.paypal.merchant.sdk.CardReaderListener;
import com.paypal.merchant.sdk.PayPalHereSDK;
import com.paypal.merchant.sdk.TransactionManager;
import com.paypal.merchant.sdk.TransactionSession;
import com.paypal.merchant.sdk.internal.CardReaderManagerImpl;
import com.paypal.merchant.sdk.internal.TransactionUtils;
import com.paypal.merchant.sdk.internal.ui.checkin.CheckinUITransactionController;
import com.paypal.merchant.sdk.internal.ui.dialogs.SDKDialogManager;
import com.paypal.merchant.sdk.internal.ui.dialogs.SDKEMVTrackingView;
import com.paypal.merchant.sdk.internal.ui.dialogs.SDKReaderDialogView;
import com.paypal.merchant.sdk.internal.ui.dialogs.SDKReaderDialogViewAdapter;
import com.paypal.merchant.sdk.internal.ui.dialogs.SDKReaderWithPendingSWUpdateDialogView;
import com.paypal.merchant.sdk.internal.ui.dialogs.SDKSwipeTrackingView;
import com.paypal.merchant.sdk.internal.ui.dialogs.SDKUIDialogView;
import com.paypal.merchant.sdk.internal.ui.emv.EMVRefundUIControllerForTransactionMngr;
import com.paypal.merchant.sdk.internal.ui.emv.EMVRefundUITransactionController;
import com.paypal.merchant.sdk.internal.ui.emv.EMVUIControllerForTransactionMngr;
import com.paypal.merchant.sdk.internal.ui.emv.EMVUITransactionController;
import com.paypal.merchant.sdk.internal.ui.interfaces.SDKDialogInterface;
import com.paypal.merchant.sdk.internal.ui.interfaces.SDKTxNavigationFlow;
import com.paypal.merchant.sdk.internal.ui.receipts.ReceiptsUITransactionController;
import com.paypal.merchant.sdk.internal.ui.receipts.receiptoptions.ReceiptOptionsActivity;
import com.paypal.merchant.sdk.internal.ui.swipe.SwipeRefundUITransactionController;
import com.paypal.merchant.sdk.internal.ui.swipe.SwipeUITransactionController;
import com.paypal.merchant.sdk.internal.util.Logging;

public class TransactionControllerFactory {

    /**
     * This uses the fully qualified class name, unlike the simple-name tags in the activities.
     */
    private static final String LOG_TAG = TransactionControllerFactory.class.getName();

    /**
     * Create the SDK's UI transaction controller
     *
     * @param navigationFlow Implementing activity
     * @param session        Transaction Session
     * @return Instanced SDKUITransactionController based on a flow
     */
    public static SDKUITransactionController create(SDKTxNavigationFlow navigationFlow, TransactionSession session) {

        // The dialog manager is built before any branch, so every controller type, including
        // receipts, gets one.
        SDKDialogManager dialogManager = setupDialogManager();

        //Check if it is a payment or refund.
        //If refund then check what type it is.

        if (navigationFlow.isOnReceiptScreen()) {
            return new ReceiptsUITransactionController(dialogManager, navigationFlow);
        }

        // The comparison uses ==, so a null payment type counts as not a card reader payment.
        boolean isCardReaderPayment = session.getPaymentType() == TransactionManager.PaymentType.CardReader;
        // The Bluetooth check reads the reader manager's active port, not the session.
        boolean isBTConnection = CardReaderListener.ReaderConnectionTypes.Bluetooth == PayPalHereSDK.getCardReaderManager().getActiveConnectedPort();

        // Refunds are checked first: the transaction record decides between EMV refund and swipe
        // refund. For payments, a card reader over Bluetooth gives EMV, and a checked-in payment
        // gives check-in. Anything else, including a null payment type, gives swipe. For example,
        // a card reader payment on a non-Bluetooth port ends up with a swipe controller.
        return session.isRefund() ? TransactionUtils.isEmvRefund(session.getTransactionRecord()) ? new EMVRefundUITransactionController(dialogManager, navigationFlow) : new SwipeRefundUITransactionController(dialogManager, navigationFlow) : isCardReaderPayment && isBTConnection ? new EMVUITransactionController(dialogManager, navigationFlow) : (session.getPaymentType() != null && session.getPaymentType().equals(TransactionManager.PaymentType.CheckedInPayment)) ? new CheckinUITransactionController(dialogManager, navigationFlow) : new SwipeUITransactionController(dialogManager, navigationFlow);
    }

    /**
     * This method creates UI controller specific for TransactionManager flows
     */
    public static EMVUITransactionController createEMVUITransactionControllerForTransactionManager(final TransactionSession transactionSession) {
        Logging.i(LOG_TAG, "createEMVUITransactionControllerForTransactionManager");
        SDKDialogManager dialogManager = setupDialogManager();

        //Implement navigation flow object which can be used in TransactionManager and EMV UI flows
        SDKTxNavigationFlow navigationFlow = new SDKTxNavigationFlow() {
            // This shadows the class field and tags logs with the interface's simple name.
            private final String LOG_TAG = SDKTxNavigationFlow.class.getSimpleName();

            @Override
            public Activity getActivity() {
                // The activity is looked up on every call, so it follows whichever activity the
                // session's controller currently reports.
                return transactionSession.getTransactionController().getCurrentActivity();
            }

            @Override
            public void finishActivity() {
                // Finishing and signature navigation do nothing in this flow.
                return;
            }

            @Override
            public void startSignatureActivity() {
                return;
            }

            @Override
            public boolean isOnReceiptScreen() {
                return false;
            }

            @Override
            public void sendReceipt() {
                Logging.d(LOG_TAG, "startReceiptActivity: starting the receipt activity");
                // This starts the receipt screen from the current activity without finishing it,
                // unlike the activity-based sendReceipt.
                Activity activity = getActivity();
                Intent intent = new Intent(activity, ReceiptOptionsActivity.class);
                activity.startActivity(intent);
            }
        };

        // Both controller types are subtypes of EMVUITransactionController, and refund sessions
        // get the refund variant.
        EMVUITransactionController sdkUITransactionController;
        //check based on payment or refund flow
        if (transactionSession.isRefund())
            sdkUITransactionController = new EMVRefundUIControllerForTransactionMngr(dialogManager, navigationFlow);
        else
            sdkUITransactionController = new EMVUIControllerForTransactionMngr(dialogManager, navigationFlow);

        return sdkUITransactionController;
    }

    private static SDKDialogManager setupDialogManager() {
        SDKDialogManager dialogManager = new SDKDialogManager();
        SDKUIDialogView dialogView = new SDKUIDialogView();
        //Add the dialog view first, then the reader dialog view.
        //the reader dialog might not be added if the reader is not defined to have a display.
        dialogManager.addDialogView(dialogView);
        addReaderDialogViewIfRequired(dialogManager);
        addTrackingView(dialogManager);
        return dialogManager;
    }

    public static void addReaderDialogViewIfRequired(SDKDialogManager dialogManager) {
        // This is null when the reader has no display, and then nothing is added.
        SDKReaderDialogViewAdapter readerDialogView = getDialogViewForReaderWithDisplay();
        if (readerDialogView != null) {
            dialogManager.addReaderDialogView(readerDialogView);
        }
    }

    private static void addTrackingView(SDKDialogManager dialogManager) {
        CardReaderManagerImpl cardReaderManager = (CardReaderManagerImpl) PayPalHereSDK
            .getCardReaderManager();

        SDKDialogInterface trackingView;

        // Without EMV device data the swipe tracking view is used; otherwise the EMV one is.
        if (cardReaderManager.getEMVDeviceData() == null) {
            trackingView = new SDKSwipeTrackingView();
        }
        else {
            trackingView = new SDKEMVTrackingView();
        }

        dialogManager.addDialogView(trackingView);
    }

    public static SDKReaderDialogViewAdapter getDialogViewForReaderWithDisplay() {
        CardReaderManagerImpl cardReaderManager = (CardReaderManagerImpl) PayPalHereSDK
            .getCardReaderManager();
        SDKReaderDialogViewAdapter readerDialogViewInterface = null;

        if (cardReaderManager.doesTheReaderHaveADisplay()) {
            // For a reader with a display, a pending mandatory update takes priority and selects
            // the software update view over the regular one.
            if (cardReaderManager.isMandatoryUpdateRequired()) {
                Logging.d(LOG_TAG,"Returning sofware update view");
                readerDialogViewInterface = new SDKReaderWithPendingSWUpdateDialogView();
            } else {
                Logging.d(LOG_TAG,"Returning Regular dialog view for reader");
                readerDialogViewInterface = new SDKReaderDialogView();
            }
        }

        return readerDialogViewInterface;

    }

}
