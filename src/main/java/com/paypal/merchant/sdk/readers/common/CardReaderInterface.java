package com.paypal.merchant.sdk.readers.common;

import com.paypal.merchant.sdk.CardReaderManager;
import com.paypal.merchant.sdk.domain.DefaultResponseHandler;
import com.paypal.merchant.sdk.domain.PPError;
import com.paypal.merchant.sdk.internal.CardReaderObserver;
import com.paypal.merchant.sdk.internal.domain.CardReaderInfo;

/**
 * A card reader module that CreditCardReaders can register, make active and listen to.
 */
public interface CardReaderInterface extends CardReaderManager.CardReader {

    enum DeviceTypes {
        MagtekReader,
        RoamPayReader,
        MiuraEMVReader
    }

    /**
     * The family a reader module belongs to within its device type; each module names its own.
     */
    interface DeviceFamily {
    }

    DeviceTypes getDeviceType();

    DeviceFamily getDeviceFamily();

    /**
     * Null for a reader that is not connected over Bluetooth.
     */
    BluetoothCardReaderInterface getBluetoothReaderInterface();

    void setObserver(CardReaderObserver observer);

    void removeObserver();

    void listenForCardEvents();

    void stopTransaction();

    void getDeviceInfo(DefaultResponseHandler<CardReaderInfo, PPError<CardReaderInfo.Status>> handler);

    void emitFakeConnectedEventForAutomation();
}
