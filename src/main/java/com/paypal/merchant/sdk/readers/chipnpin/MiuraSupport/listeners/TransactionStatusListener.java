/*
 * Declares the callbacks for a card transaction on the terminal, from card entry through
 * application choice and PIN entry to online authorisation and the final outcome.
 */
package com.paypal.merchant.sdk.readers.chipnpin.MiuraSupport.listeners;

import com.paypal.merchant.sdk.readers.chipnpin.MiuraSupport.ContactlessTapErrors;
import com.paypal.merchant.sdk.readers.chipnpin.MiuraSupport.OnlineAuthorizationContext;
import com.paypal.merchant.sdk.readers.chipnpin.MiuraSupport.PaymentApplication;

/**
 * What Bond reports about the card and the transaction running on the Miura terminal.
 */
public interface TransactionStatusListener {

    void cardInserted();

    void cardRemoved();

    void cardSwiped(byte[] data, boolean allowSwipe, boolean fallback);

    void cardSwipeFailed();

    void brokenChipCard(boolean fallbackSwipeAllowed);

    void invalidCard();

    void cardBlocked();

    void contactlessTapError(ContactlessTapErrors error);

    /**
     * Passes the applications the terminal offers for selection, each with its AID as hex text and
     * a label.
     */
    void decisionRequired(PaymentApplication[] applications);

    void waitingForPIN(int pinDigits, boolean isLastPINAttempt);

    /**
     * isLastPINAttempt appears here and in waitingForPIN, so the app can warn on both the prompt
     * and the retry.
     */
    void incorrectPIN(boolean isLastPINAttempt);

    void PINVerified();

    void onlineAuthorisationRequired(OnlineAuthorizationContext context);

    void transactionApproved(byte[] emvData, String terminalId);

    void transactionDeclined(byte[] emvData, String terminalId);

    void transactionCanceled(boolean cardRemoved);

    void transactionTerminated();
}
