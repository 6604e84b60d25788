package com.paypal.merchant.sdk.internal;

import com.paypal.merchant.sdk.CardReaderManager;

/**
 * Keeps one listener at a time registered for the card reader events of a transaction step.
 * Setting a new listener replaces the old one; null or {@link #endSession()} unregisters it.
 */
public class CardReaderEventSession {

    private CardReaderEventListenerAdapter mListener;

    public synchronized void setListener(CardReaderEventListenerAdapter listener) {
        CardReaderManager manager = CardReaderManagerImpl.getInstance();
        if (mListener != null) {
            manager.unregisterCardReaderListener(mListener);
            manager.unregisterCardReaderBatteryListener(mListener);
        }
        mListener = listener;
        if (listener != null) {
            manager.registerCardReaderListener(listener);
            manager.registerCardReaderBatteryListener(listener);
        }
    }

    public void endSession() {
        setListener(null);
    }
}
