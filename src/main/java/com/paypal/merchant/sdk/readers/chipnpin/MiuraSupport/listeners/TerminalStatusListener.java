/*
 * Declares the callbacks through which terminal events reach the app: connection, battery,
 * software update, keypad input, information queries and encryption key setup. It also holds the
 * enums those callbacks carry. Implementations that need only a few callbacks can extend
 * TerminalStatusAdapter instead.
 */
package com.paypal.merchant.sdk.readers.chipnpin.MiuraSupport.listeners;

import com.paypal.merchant.sdk.readers.chipnpin.MiuraSupport.DeviceCapability;
import com.paypal.merchant.sdk.readers.chipnpin.MiuraSupport.EMVConfigFile;
import com.paypal.merchant.sdk.readers.chipnpin.MiuraSupport.TerminalKey;

import java.util.ArrayList;
import java.util.Map;

/**
 * What Bond reports about the Miura terminal itself: connection, battery, keys, software and
 * P2PE (encryption) state.
 */
public interface TerminalStatusListener {

    /**
     * Delivered with a percentage in terminalBatteryLevelResponseReceived; batteryLow carries only
     * the percentage.
     */
    enum BatteryStatus {
        ON_BATTERY,
        CHARGING,
        CHARGED_CONNECTED_TO_POWER,
        BATTERY_LOW
    }

    enum P2PEStatus {
        UNINITIALIZED,
        INITIALIZED,
        PIN_READY,
        SRED_READY,
        PIN_SRED_READY
    }

    /**
     * Each failure enum goes with one callback: P2PEException with P2PEFailed, InitP2PEException
     * with initP2PEFailed, ImportKeyException with importKeyFailed.
     */
    enum P2PEException {
        ROOT_CERTIFICATE_ERROR,
        PRODUCT_CERTIFICATE_ERROR,
        TERMINAL_CERTIFICATE_ERROR,
        KEY_SIGNING_KEY_ERROR,
        INTERNAL_ERROR
    }

    enum InitP2PEException {
        SYSTEM_CERT_MISSING,
        FAILED_TO_GENERATE_RSA_KEY,
        FAILED_TO_LOAD_RSA_KEY,
        FAILED_TO_CREATE_RSA_CERT,
        FAILED_TO_PREPARE_OUTPUT_FILES,
        INTERNAL_ERROR
    }

    /**
     * FAILED_TO_LOAD_RSA_KEY and INTERNAL_ERROR also exist in InitP2PEException as distinct
     * constants, so a comparison must use the enum type of the callback that delivered it.
     */
    enum ImportKeyException {
        HSM_CERT_MISSING,
        FAILED_TO_VALIDATE_HSM_CRT,
        FAILED_TO_LOAD_RSA_KEY,
        FAILED_TO_VALIDATE_TRANSPORT_KEY,
        FAILED_TO_INSTALL_DUKPT_KEY,
        FAILED_TO_INSTALL_DUKPT_KSN,
        INTERNAL_ERROR
    }

    void connecting(String deviceName);

    void connected(String deviceName);

    void connectionFailed();

    void connectionLost();

    void batteryLow(int percentage);

    void terminalBatteryLevelResponseReceived(BatteryStatus status, int percent);

    /**
     * updatingTerminal and reportUpdateProgress both carry a byte count.
     */
    void updatingTerminal(long bytes);

    void reportUpdateProgress(long bytes);

    void terminalUpdated();

    void terminalUpdateFailed();

    void onConfirmPressed();

    void onCancelPressed();

    void onNumericDataReceived(String data);

    void onBackArrowPressed();

    void keyPressed(int keyPressed);

    void getTerminalSoftwareVersionResponseReceived(String serialNumber, String osVersion, String mpiVersion);

    void getEMVConfigVersionResponseReceived(ArrayList<EMVConfigFile> configFiles);

    void getTerminalInformationResponseReceived(Map<DeviceCapability, String> deviceInfo);

    void getConfigurableImageResponseReceived(boolean didSucceed);

    void P2PEStatusResponseReceived(P2PEStatus status);

    /**
     * Each TerminalKey holds a file name and that file's content.
     */
    void P2PEKeysInitialised(ArrayList<TerminalKey> keys);

    void P2PEFailed(P2PEException exception);

    void initP2PEFailed(InitP2PEException exception);

    void importKeySuccessful();

    void importKeyFailed(ImportKeyException exception);
}
