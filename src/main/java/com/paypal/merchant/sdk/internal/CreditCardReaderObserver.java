/*
 * Callbacks at the level of the whole reader collection. Unlike CardReaderObserver, connection
 * events here carry a ReaderTypes value, and a failed swipe carries a PPError of CardErrors. There
 * are extra callbacks for detection start, multiple readers, active reader changes and upgrades.
 * The keypad and idle callbacks have the same signatures as in CardReaderObserver.
 */
package com.paypal.merchant.sdk.internal;

import com.paypal.merchant.sdk.CardReaderBatteryListener.CardReaderBatteryEvents;
import com.paypal.merchant.sdk.CardReaderListener.CardErrors;
import com.paypal.merchant.sdk.CardReaderListener.CardReaderEvents;
import com.paypal.merchant.sdk.CardReaderListener.ReaderConnectionTypes;
import com.paypal.merchant.sdk.CardReaderListener.ReaderTypes;
import com.paypal.merchant.sdk.domain.Constants;
import com.paypal.merchant.sdk.domain.PPError;
import com.paypal.merchant.sdk.domain.SecureCreditCard;
import com.paypal.merchant.sdk.readers.chipnpin.MiuraSupport.PaymentApplication;

import java.util.List;

/**
 * Hears the reader collection as a whole; the card reader manager passes the events on to the
 * public listeners.
 */
public interface CreditCardReaderObserver {
    void didStartReaderDetection(ReaderConnectionTypes transport);

    void didDetectReaderDevice(ReaderTypes readerType);

    void didDisconnectReaderDevice(ReaderTypes readerType);

    void didDetectMultipleReaders(List<ReaderTypes> readers);

    void didActiveReaderChanged(ReaderTypes readerType);

    void didDetectChangedReaderDeviceStatus(Constants.ReaderConnectionStatus readerStatus);

    void didDetectUpgradeableReader(boolean upgradeable);

    void didCompleteUpgradePreparations();

    void didReceiveReaderUpgradeStatusWithMessage();

    void didDetectCardSwipeAttempt();

    void didCompleteCardSwipe(SecureCreditCard card);

    /**
     * Carries the failure reason, whereas CardReaderObserver.onSwipeFailed takes no argument.
     */
    void didFailCardSwipe(PPError<CardErrors> reason);

    void didReceiveChipAndPinEvent(PPError<CardReaderEvents> event);

    void didReceiveBatteryEvent(PPError<CardReaderBatteryEvents> event);

    /**
     * Takes the same PaymentApplication array type that CardReaderObserver.onDecisionRequired
     * receives.
     */
    void didReceiveDecisionRequest(PaymentApplication[] applications);

    void onConfirmPressed();

    void onCancelPressed();

    void onNumericDataReceived(String numericData);

    void onBackArrowPressed();

    void onIdleResponseReceived();
}
