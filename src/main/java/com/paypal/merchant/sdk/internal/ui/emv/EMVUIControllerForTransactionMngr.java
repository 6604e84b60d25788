package com.paypal.merchant.sdk.internal.ui.emv;

import com.paypal.merchant.sdk.CardReaderListener;
import com.paypal.merchant.sdk.internal.ui.dialogs.SDKDialogManager;
import com.paypal.merchant.sdk.internal.ui.interfaces.SDKTxNavigationFlow;

/**
 * The payment controller the transaction manager uses while the app runs the payment with its own
 * screens: it only shows the reader's prompts, on the app's current activity and on the reader.
 */
public class EMVUIControllerForTransactionMngr extends EMVUITransactionController {

    public EMVUIControllerForTransactionMngr(SDKDialogManager dialogManager, SDKTxNavigationFlow txNavigationFlow) {
        super(dialogManager, txNavigationFlow);
    }

    /**
     * The transaction manager handles the lost reader; only the prompt goes.
     */
    @Override
    public void onPaymentReaderDisconnected(CardReaderListener.ReaderTypes readerType) {
        clearDialog();
    }
}
