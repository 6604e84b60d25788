/*
 * Callbacks that one reader implementation, audio jack or Bluetooth, raises about its own device:
 * detection and loss of connection, swipes, chip and pin and battery events, keypad input, idle
 * replies and reader info. Connection events identify the reader by device type and family rather
 * than by a single reader type.
 */
package com.paypal.merchant.sdk.internal;

import com.paypal.merchant.sdk.CardReaderBatteryListener.CardReaderBatteryEvents;
import com.paypal.merchant.sdk.CardReaderListener.CardReaderEvents;
import com.paypal.merchant.sdk.domain.PPError;
import com.paypal.merchant.sdk.domain.SecureCreditCard;
import com.paypal.merchant.sdk.internal.domain.CardReaderInfo;
import com.paypal.merchant.sdk.readers.chipnpin.MiuraSupport.PaymentApplication;
import com.paypal.merchant.sdk.readers.common.CardReaderInterface.DeviceFamily;
import com.paypal.merchant.sdk.readers.common.CardReaderInterface.DeviceTypes;

/**
 * Hears the individual card readers (audio jack and Bluetooth).
 */
public interface CardReaderObserver {
    void onDeviceDetected(boolean isValidReader, DeviceTypes deviceType, DeviceFamily deviceFamily);

    void onDeviceLostConnection(DeviceTypes deviceType, DeviceFamily deviceFamily);

    void onDeviceError(String errorMessage);

    void onSwipeFailed();

    void onSwipeDetected(SecureCreditCard card);

    void onChipAndPinEvent(PPError<CardReaderEvents> event);

    void onBatteryEvent(PPError<CardReaderBatteryEvents> event);

    /**
     * Receives the raw array of chip payment applications that the merchant or customer must
     * choose between.
     */
    void onDecisionRequired(PaymentApplication[] applications);

    void onConfirmPressed();

    void onCancelPressed();

    void onNumericDataReceived(String numericData);

    void onBackArrowPressed();

    void onIdleResponseReceived();

    void onCardReaderInfoReceived(CardReaderInfo cardReaderInfo);
}
