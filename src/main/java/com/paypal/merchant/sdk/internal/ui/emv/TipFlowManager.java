/*
 * Runs one tip entry on the reader's keypad for a transaction. startTippingFlow shows the tip
 * dialog, registers a keypad listener and asks the reader for entry of the configured kind. The
 * first numeric entry or cancel ends the flow, which unregisters the listener, clears the dialog
 * and tells the TipFlowListener. Confirm and back presses do nothing.
 */
package com.paypal.merchant.sdk.internal.ui.emv;

import com.paypal.merchant.sdk.PayPalHereSDK;
import com.paypal.merchant.sdk.domain.shopping.Tip;
import com.paypal.merchant.sdk.internal.CardReaderKeyboardListener;
import com.paypal.merchant.sdk.internal.CardReaderManagerImpl;
import com.paypal.merchant.sdk.internal.MutableTransactionSession;
import com.paypal.merchant.sdk.internal.util.BigDecimalUtils;
import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.merchant.sdk.internal.util.StringUtil;

import java.math.BigDecimal;

/**
 * Lets the customer enter a tip on the reader's keypad and adds it to the invoice. The number
 * entered is an amount in minor units (250 is 2.50) or a whole percent, as the tipping type says.
 */
public class TipFlowManager {

    private static final String LOG_TAG = TipFlowManager.class.getSimpleName();

    private final EMVUITransactionController mController;
    private final MutableTransactionSession mTransactionSession;
    private final boolean mIsAmountBasedTipping;
    private final TipFlowListener mListener;
    private final CardReaderManagerImpl mCardReaderManager;

    public TipFlowManager(EMVUITransactionController controller, MutableTransactionSession transactionSession,
                          boolean isAmountBasedTipping, TipFlowListener listener) {
        mController = controller;
        mTransactionSession = transactionSession;
        mIsAmountBasedTipping = isAmountBasedTipping;
        mListener = listener;
        mCardReaderManager = (CardReaderManagerImpl) PayPalHereSDK.getCardReaderManager();
    }

    public void startTippingFlow() {
        Logging.d(LOG_TAG, "startTippingFlow amountBased: " + mIsAmountBasedTipping);
        mController.getDialogManager().showTipEntryDialog(mController.getTransactionFlow().getActivity());
        // The listener is registered before the reader is asked for entry, so it is in place for
        // the first keypad data.
        mCardReaderManager.registerKeyboardListener(new TipEntryListener());
        mCardReaderManager.listenForTipEntry(mIsAmountBasedTipping);
    }

    private void applyTip(String numericData) {
        // new BigDecimal throws NumberFormatException for text that is not a decimal number, and
        // the caller only filters out empty strings.
        BigDecimal value = new BigDecimal(numericData);
        if (mIsAmountBasedTipping) {
            int fractionDigits = BigDecimalUtils.getDefaultFractionDigits(
                    PayPalHereSDK.getMerchantManager().getActiveMerchant().getMerchantCurrency());
            // movePointLeft by the fraction digits of the active merchant's currency turns minor
            // units into an amount: with 2 digits, 250 becomes 2.50, and with 0 digits it stays
            // 250.
            mTransactionSession.getInvoice().setTip(new Tip(Tip.Type.AMOUNT, value.movePointLeft(fractionDigits)));
        } else {
            // A percent tip keeps the number as entered, so 15 means 15 percent.
            mTransactionSession.getInvoice().setTip(new Tip(Tip.Type.PERCENT, value));
        }
    }

    private void endTippingFlow() {
        // Unregistering first keeps later keypad data from reaching this manager once the flow has
        // ended.
        mCardReaderManager.unregisterKeyboardListener();
        mController.clearDialog();
        mListener.onTipActionCompleted();
    }

    private class TipEntryListener implements CardReaderKeyboardListener {

        @Override
        public void onNumericDataReceived(String numericData) {
            Logging.d(LOG_TAG, "onNumericDataReceived: " + numericData);
            // An empty entry ends the flow like a cancel, with no tip set.
            if (StringUtil.isNotEmpty(numericData)) {
                applyTip(numericData);
            }
            endTippingFlow();
        }

        /**
         * No tip is added.
         */
        @Override
        public void onCancelPressed() {
            endTippingFlow();
        }

        @Override
        public void onConfirmPressed() {
        }

        @Override
        public void onBackArrowPressed() {
        }
    }
}
