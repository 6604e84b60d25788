package com.paypal.merchant.sdk;

import com.paypal.merchant.sdk.domain.ChipAndPinDecisionEvent;
import com.paypal.merchant.sdk.domain.PPError;
import com.paypal.merchant.sdk.domain.SecureCreditCard;

import java.util.List;

/**
 * Hears the card data and the card events of the active reader.
 */
public interface CardReaderListener {

    enum CardErrors {
        DecodingFailed
    }

    /**
     * Chip and pin reader events. RequestToApprove and RequestToDecline carry the reader's EMV data
     * as hex text in the detailed message; RequestToCancel and BrokenChipCard carry "true" or
     * "false": whether the card was removed, whether it may be swiped instead.
     */
    enum CardReaderEvents {
        RequestToCancel,
        RequestToDecline,
        RequestToApprove,
        SoftwareVersionNotSupported,
        CardInserted,
        CardRemoved,
        CardInsertRequested,
        CardInsertOrSwipeRequested,
        BrokenChipCard,
        SwipeNotAllowed,
        TerminalHardwareError,
        PinRequired,
        ContactlessListenerTimeout
    }

    enum EMVConnectionStatus {
        Connected,
        Disconnected,
        MandatoryUpdate,
        OptionalUpdate
    }

    enum ReaderConnectionTypes {
        AudioJack,
        Bluetooth,
        UnknownConnectionType
    }

    enum ReaderTypes {
        ChipAndPinReader,
        MagneticCardReader,
        UnknownReader,
        NoReader
    }

    void onCardReadSuccess(SecureCreditCard card);

    void onCardReadFailed(PPError<CardErrors> reason);

    void onCardReaderEvent(PPError<CardReaderEvents> event);

    /**
     * The chip card offers several applications; the app answers through
     * {@link CardReaderManager#providePaymentDecision(ChipAndPinDecisionEvent)}.
     */
    void onSelectPaymentDecision(List<ChipAndPinDecisionEvent> applications);

    void onIdleResponseReceived();

    void onInvalidListeningPort();
}
