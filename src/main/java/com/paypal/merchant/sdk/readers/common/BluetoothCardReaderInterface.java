package com.paypal.merchant.sdk.readers.common;

import com.paypal.merchant.sdk.readers.chipnpin.MiuraMetaData;

/**
 * What a Bluetooth card reader offers beyond CardReaderInterface.
 */
public interface BluetoothCardReaderInterface {

    void activateForHardwareEvents(MiuraMetaData metaData);

    void deActivateForHardwareEvents();

    boolean isCardInserted();

    void queryBatteryLevel();
}
