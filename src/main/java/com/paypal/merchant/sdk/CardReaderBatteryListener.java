package com.paypal.merchant.sdk;

import com.paypal.merchant.sdk.domain.PPError;

/**
 * Hears the battery state of the connected card reader. The detailed message of the event carries
 * the battery level in percent as decimal text.
 */
public interface CardReaderBatteryListener {

    enum CardReaderBatteryEvents {
        ChargedBattery,
        ChargingBattery,
        LowBattery,
        OnBattery
    }

    void onBatteryEvent(PPError<CardReaderBatteryEvents> event);
}
