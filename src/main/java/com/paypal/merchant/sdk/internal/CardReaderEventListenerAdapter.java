/*
 * Adapts the SDK's card reader listener and battery listener interfaces into one base class. The
 * reader layer calls the interface methods. Each one unpacks its event and forwards it to one of
 * the no-op hooks at the end of the class, so a subclass only overrides the hooks it needs.
 * CardReaderEventSession registers a single instance as both kinds of listener at once.
 */
package com.paypal.merchant.sdk.internal;

import com.paypal.merchant.sdk.CardReaderBatteryListener;
import com.paypal.merchant.sdk.CardReaderListener;
import com.paypal.merchant.sdk.domain.ChipAndPinDecisionEvent;
import com.paypal.merchant.sdk.domain.PPError;
import com.paypal.merchant.sdk.domain.SecureCreditCard;

import java.util.List;

/**
 * Turns the card reader and battery events into one call per event kind. Subclasses override the
 * calls they care about; the others do nothing.
 */
public abstract class CardReaderEventListenerAdapter implements CardReaderListener, CardReaderBatteryListener {

    @Override
    public void onCardReadSuccess(SecureCreditCard card) {
        onSuccessfulCardRead(card);
    }

    @Override
    public void onCardReadFailed(PPError<CardErrors> reason) {
        onUnSuccessfulCardRead(reason);
    }

    /**
     * Approve and decline carry the reader's EMV data as their detailed message; cancel and broken
     * chip carry "true" or "false".
     */
    @Override
    public void onCardReaderEvent(PPError<CardReaderEvents> event) {
        // Dispatches on the event code. Codes not listed here fall to default and are dropped
        // without calling any hook.
        switch (event.getErrorCode()) {
            case CardInserted:
                onCardInserted();
                break;
            case CardRemoved:
                onCardRemoved();
                break;
            case CardInsertRequested:
                onCardInsertRequested();
                break;
            case CardInsertOrSwipeRequested:
                onCardInsertOrSwipeRequested();
                break;
            case BrokenChipCard:
                // Boolean.parseBoolean yields true only for "true" in any letter case, so a null
                // or any other message reaches onBrokenChipCard as false.
                onBrokenChipCard(Boolean.parseBoolean(event.getDetailedMessage()));
                break;
            case SwipeNotAllowed:
                onNotAllowedSwipe();
                break;
            case TerminalHardwareError:
                onTerminalHardwareError();
                break;
            case PinRequired:
                onPinRequired();
                break;
            case ContactlessListenerTimeout:
                onContactlessListenerTimeout();
                break;
            case RequestToApprove:
                // The EMV data is handed on as the raw detailed message string and is not parsed
                // here.
                onApproveRequest(event.getDetailedMessage());
                break;
            case RequestToDecline:
                onDeclineRequest(event.getDetailedMessage());
                break;
            case RequestToCancel:
                // The same parsing as for a broken chip: cardRemoved is false unless the message
                // reads "true".
                onCancelRequest(Boolean.parseBoolean(event.getDetailedMessage()));
                break;
            default:
                break;
        }
    }

    /**
     * These three callbacks have no forwarding hook, so a subclass that needs them overrides the
     * interface method itself.
     */
    @Override
    public void onSelectPaymentDecision(List<ChipAndPinDecisionEvent> applications) {
    }

    @Override
    public void onIdleResponseReceived() {
    }

    @Override
    public void onInvalidListeningPort() {
    }

    /**
     * Charging is reported as such; every other event as the level in its detailed message.
     */
    @Override
    public void onBatteryEvent(PPError<CardReaderBatteryEvents> event) {
        // Only ChargingBattery is singled out; any other battery event code is treated as a level
        // report.
        if (event.getErrorCode() == CardReaderBatteryEvents.ChargingBattery) {
            onBatteryCharging();
        } else {
            // The message must be a decimal integer: "75" gives 75. A non-numeric or null message
            // makes Integer.parseInt throw NumberFormatException out of this callback.
            onBatteryLevelReceived(Integer.parseInt(event.getDetailedMessage()));
        }
    }

    /**
     * Targets of the dispatch above. Each does nothing unless a subclass overrides it.
     */
    public void onSuccessfulCardRead(SecureCreditCard card) {
    }

    public void onUnSuccessfulCardRead(PPError<CardErrors> reason) {
    }

    public void onCardInserted() {
    }

    public void onCardRemoved() {
    }

    public void onCardInsertRequested() {
    }

    public void onCardInsertOrSwipeRequested() {
    }

    public void onBrokenChipCard(boolean canSwipe) {
    }

    public void onNotAllowedSwipe() {
    }

    public void onTerminalHardwareError() {
    }

    public void onPinRequired() {
    }

    public void onContactlessListenerTimeout() {
    }

    public void onBatteryLevelReceived(int batteryLevel) {
    }

    public void onBatteryCharging() {
    }

    public void onApproveRequest(String emvData) {
    }

    public void onDeclineRequest(String emvData) {
    }

    public void onCancelRequest(boolean cardRemoved) {
    }
}
