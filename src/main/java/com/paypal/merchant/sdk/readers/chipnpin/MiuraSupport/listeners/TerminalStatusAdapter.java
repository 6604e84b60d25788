/*
 * Gives every terminal status callback an empty body, so a listener can extend it and override
 * only the reports it cares about; anything not overridden is dropped without effect. All
 * callbacks of TerminalStatusListener are covered, so a subclass compiles even with no overrides.
 */
package com.paypal.merchant.sdk.readers.chipnpin.MiuraSupport.listeners;

import com.paypal.merchant.sdk.readers.chipnpin.MiuraSupport.DeviceCapability;
import com.paypal.merchant.sdk.readers.chipnpin.MiuraSupport.EMVConfigFile;
import com.paypal.merchant.sdk.readers.chipnpin.MiuraSupport.TerminalKey;

import java.util.ArrayList;
import java.util.Map;

/**
 * Base of the listeners that hear only some of the terminal's reports; every report is ignored
 * by default.
 */
public abstract class TerminalStatusAdapter implements TerminalStatusListener {

    @Override
    public void connecting(String deviceName) {
    }

    @Override
    public void connected(String deviceName) {
    }

    /**
     * Failure and loss are separate callbacks, so a subclass that tracks the link must override
     * both or a dropped connection goes unseen.
     */
    @Override
    public void connectionFailed() {
    }

    @Override
    public void connectionLost() {
    }

    @Override
    public void batteryLow(int percentage) {
    }

    @Override
    public void terminalBatteryLevelResponseReceived(BatteryStatus status, int percent) {
    }

    @Override
    public void updatingTerminal(long bytes) {
    }

    @Override
    public void reportUpdateProgress(long bytes) {
    }

    @Override
    public void terminalUpdated() {
    }

    /**
     * A subclass that reacts to terminalUpdated but not to this one hears nothing when an update
     * fails.
     */
    @Override
    public void terminalUpdateFailed() {
    }

    @Override
    public void onConfirmPressed() {
    }

    @Override
    public void onCancelPressed() {
    }

    @Override
    public void onNumericDataReceived(String data) {
    }

    @Override
    public void onBackArrowPressed() {
    }

    @Override
    public void keyPressed(int keyPressed) {
    }

    @Override
    public void getTerminalSoftwareVersionResponseReceived(String serialNumber, String osVersion, String mpiVersion) {
    }

    @Override
    public void getEMVConfigVersionResponseReceived(ArrayList<EMVConfigFile> configFiles) {
    }

    @Override
    public void getTerminalInformationResponseReceived(Map<DeviceCapability, String> deviceInfo) {
    }

    @Override
    public void getConfigurableImageResponseReceived(boolean didSucceed) {
    }

    @Override
    public void P2PEStatusResponseReceived(P2PEStatus status) {
    }

    @Override
    public void P2PEKeysInitialised(ArrayList<TerminalKey> keys) {
    }

    /**
     * Error reports arrive as enum values and are swallowed here, so a subclass running key setup
     * must override the failure callbacks too to learn that a step did not succeed.
     */
    @Override
    public void P2PEFailed(P2PEException exception) {
    }

    @Override
    public void initP2PEFailed(InitP2PEException exception) {
    }

    @Override
    public void importKeySuccessful() {
    }

    @Override
    public void importKeyFailed(ImportKeyException exception) {
    }
}
