/*
 * Interface to the card readers: the app lists the available readers, picks the active one,
 * connects and updates them, and registers listeners for card data, connection changes, battery
 * levels and keypad presses. Connecting and updating each come in two forms, one started from an
 * activity with a DefaultResponseHandler, the other taking a ChipAndPinStatusUpdateHandler typed
 * with ChipAndPinStatusResponse. In both forms, errors and states arrive as PPError values over
 * the status enums declared here.
 */
package com.paypal.merchant.sdk;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;

import com.paypal.merchant.sdk.CardReaderListener.ReaderConnectionTypes;
import com.paypal.merchant.sdk.CardReaderListener.ReaderTypes;
import com.paypal.merchant.sdk.domain.ChipAndPinDecisionEvent;
import com.paypal.merchant.sdk.domain.ChipAndPinStatusUpdateHandler;
import com.paypal.merchant.sdk.domain.DefaultResponseHandler;
import com.paypal.merchant.sdk.domain.DeviceCompatibility;
import com.paypal.merchant.sdk.domain.EMVDeviceData;
import com.paypal.merchant.sdk.domain.PPError;
import com.paypal.merchant.sdk.internal.BeginMonitoringStatus;
import com.paypal.merchant.sdk.internal.CardReaderSoftwareUpdateStatus;

import java.util.List;

/**
 * Finds, connects and updates card readers and hands their events to the registered listeners.
 */
public interface CardReaderManager {

    /**
     * Entry of getAvailableReaders: a display name and the reader type.
     */
    interface CardReader {
        String getName();

        ReaderTypes getReaderType();
    }

    /**
     * Hears the keys pressed on the reader's keypad.
     */
    interface CardReaderEventListener {
        void onConfirmPressed();

        void onCancelPressed();

        void onBackArrowPressed();
    }

    /**
     * Status type of the PPError from connectToDevice, covering connection stages and error
     * outcomes.
     */
    enum ChipAndPinConnectionStatus {
        ConnectionInProgress,
        ConnectedAndConfiguring,
        TerminalInfoAvailable,
        ConnectedAndReady,
        Disconnected,
        ErrorSoftwareUpdateRequired,
        ErrorSoftwareUpdateRecommended,
        ErrorSoftwareUpdateTriedAndFailed,
        ErrorUnknownCardReader,
        ErrorBluetoothNotActiveListeningPort,
        InvalidStateError
    }

    /**
     * Status type of the PPError from initiateSoftwareUpdate, from SoftwareUpdateBegin through
     * download, install and key injection to UpdatedAndReady or a cancel or failure value.
     */
    enum ChipAndPinSoftwareUpdateStatus {
        SoftwareUpdateBegin,
        DownloadInProgress,
        ProgressOfCurrentFileDownload,
        EndDownloadingFile,
        InstallOfNewModuleBegin,
        InstallInProgress,
        InstallOfCurrentStepComplete,
        FetchingTerminalKeys,
        KeyInjectionInProgress,
        RestartingTerminal,
        UpdatedAndReady,
        SoftwareUpdateCancelled,
        SoftwareUpdateFailedLowBattery,
        SoftwareUpdateFailedReaderDisconnected,
        SoftwareUpdateFailedUnknownError,
        SoftwareUpdateFailedWithCause,
        KeyInjectionFailedUnknownError,
        KeyInjectionFailedWithCause,
        InvalidStateError
    }

    /**
     * Response type of the handler-based connect and update methods; it carries text for display.
     */
    interface ChipAndPinStatusResponse {
        String getDisplayMessage();
    }

    DeviceCompatibility getDeviceCompatibilityModel();

    List<CardReader> getAvailableReaders();

    /**
     * Picks which connected reader is used; the connection listener has onActiveReaderChanged and
     * onMultipleCardReadersConnected for these cases.
     */
    void setActiveReader(ReaderTypes type);

    ReaderTypes getActiveReaderType();

    ReaderConnectionTypes getActiveConnectedPort();

    void waitForAuthorization();

    void cancelWaitForAuthorization();

    void registerCardReaderListener(CardReaderListener listener);

    void unregisterCardReaderListener(CardReaderListener listener);

    void registerCardReaderConnectionListener(CardReaderConnectionListener listener);

    void unregisterCardReaderConnectionListener(CardReaderConnectionListener listener);

    void registerCardReaderBatteryListener(CardReaderBatteryListener listener);

    void unregisterCardReaderBatteryListener(CardReaderBatteryListener listener);

    void registerCardReaderKeyboardListener(CardReaderEventListener listener);

    /**
     * Takes no listener argument, unlike the other unregister methods.
     */
    void unregisterCardReaderKeyboardListener();

    /**
     * Connects through the SDK's connection screen, started from the given activity.
     */
    void connectToDevice(Activity activity, BluetoothDevice device,
            DefaultResponseHandler<BluetoothDevice, PPError<ChipAndPinConnectionStatus>> handler);

    /**
     * Variant with no activity to start a screen from; updates come through the status handler.
     */
    void connectToDevice(BluetoothDevice device,
            ChipAndPinStatusUpdateHandler<ChipAndPinStatusResponse, PPError<ChipAndPinConnectionStatus>> handler);

    void disconnectFromDevice(BluetoothDevice device);

    /**
     * Updates the reader through the SDK's update screen, started from the given activity.
     */
    void initiateSoftwareUpdate(Activity activity, BluetoothDevice device,
            DefaultResponseHandler<Boolean, PPError<ChipAndPinSoftwareUpdateStatus>> handler);

    void initiateSoftwareUpdate(BluetoothDevice device,
            ChipAndPinStatusUpdateHandler<ChipAndPinStatusResponse, PPError<ChipAndPinSoftwareUpdateStatus>> handler);

    /**
     * Stops an update begun by initiateSoftwareUpdate; SoftwareUpdateCancelled is the matching
     * status value.
     */
    void cancelSoftwareUpdate();

    CardReaderSoftwareUpdateStatus getCardReaderSoftwareUpdateStatus();

    /**
     * The level arrives through the registered {@link CardReaderBatteryListener}s.
     */
    void getBatteryLevel();

    /**
     * Answer to CardReaderListener.onSelectPaymentDecision: pass the application chosen from the
     * list it gave.
     */
    void providePaymentDecision(ChipAndPinDecisionEvent decisionEvent);

    EMVDeviceData getEMVDeviceData();

    /**
     * Reports through the returned status whether monitoring began; endAudioJackMonitoring is its
     * counterpart.
     */
    BeginMonitoringStatus startAudioJackMonitoring();

    void endAudioJackMonitoring();

    void emitCardReaderConnectedEvent();
}
