/*
 * Acts as the UI transaction controller while a receipt screen is open. It hands the shared dialog
 * manager and navigation flow to the base controller. Its only real work is returning the reader
 * to its idle display. Every payment, finalize, card-read and reader callback it overrides has an
 * empty body, so such events change nothing on the receipt screen.
 */
package com.paypal.merchant.sdk.internal.ui.receipts;

import com.paypal.merchant.sdk.CardReaderListener;
import com.paypal.merchant.sdk.TransactionManager;
import com.paypal.merchant.sdk.domain.PPError;
import com.paypal.merchant.sdk.internal.ui.SDKUITransactionController;
import com.paypal.merchant.sdk.internal.ui.dialogs.SDKDialogManager;
import com.paypal.merchant.sdk.internal.ui.interfaces.SDKTxNavigationFlow;

import java.util.List;

/**
 * Controller of the receipt screens. The transaction is over by then, so the flow steps do
 * nothing; the reader goes back to its resting screen.
 */
public class ReceiptsUITransactionController extends SDKUITransactionController {

    public ReceiptsUITransactionController(SDKDialogManager dialogManager, SDKTxNavigationFlow txNavigationFlow) {
        super(dialogManager, txNavigationFlow);
    }

    @Override
    public void showReceiptOptionsDialog() {
        // Instead of offering receipt options, this controller only asks the shared dialog manager
        // to put the reader back on its idle display.
        mDialogManager.showIdleStateDialog();
    }

    @Override
    public void onStartOfTransactionFlow() {
    }

    @Override
    public void handlePayResponse(TransactionManager.PaymentResponse payResponse) {
    }

    @Override
    public void handleFinalizeResponse(TransactionManager.PaymentResponse finalizeResponse) {
    }

    @Override
    public void cancelTransactionOnSignatureScreen() {
    }

    /**
     * Finalize failures and cancel-driven aborts are dropped here: no dialog is shown and the
     * activity is not finished.
     */
    @Override
    protected void onFinalizeFailed(PPError<TransactionManager.PaymentErrors> error) {
    }

    @Override
    protected void onAbortWhenUserCancel(PPError<TransactionManager.PaymentErrors> error) {
    }

    @Override
    public void onSuccessfulCardRead() {
    }

    @Override
    public void onTransactionComplete() {
    }

    @Override
    public void onTransactionCancel() {
    }

    /**
     * Reader changes are ignored as well, so unplugging or switching readers leaves the receipt
     * screen as it is.
     */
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
