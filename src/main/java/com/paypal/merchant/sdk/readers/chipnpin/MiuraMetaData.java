package com.paypal.merchant.sdk.readers.chipnpin;

import com.paypal.merchant.sdk.CardReaderBatteryListener;
import com.paypal.merchant.sdk.CardReaderListener;
import com.paypal.merchant.sdk.domain.CardReaderCapabilities;
import com.paypal.merchant.sdk.domain.EMVDeviceData;
import com.paypal.merchant.sdk.readers.chipnpin.MiuraSupport.EMVConfigFile;
import com.paypal.merchant.sdk.readers.chipnpin.MiuraSupport.listeners.TerminalStatusListener;

import java.util.ArrayList;

/**
 * What is known about the connected Miura reader: its software versions, config files, P2PE state,
 * update need, connection and battery state.
 */
public class MiuraMetaData implements EMVDeviceData {

    /**
     * A reader is ready for payments once both its PIN and its SRED (card data) keys are loaded.
     */
    private static final TerminalStatusListener.P2PEStatus P2PE_STATUS_READY =
            TerminalStatusListener.P2PEStatus.PIN_SRED_READY;

    private String mSerialNumber;
    private String mOSVersion;
    private String mMPIVersion;
    private String mModel;
    private ArrayList<EMVConfigFile> mEMVConfigFiles;
    private TerminalStatusListener.P2PEStatus mP2PEStatus;
    private boolean mMandatoryUpdate;
    private CardReaderListener.EMVConnectionStatus mConnectionStatus;
    private int mLastKnownBatteryLevel;
    private CardReaderBatteryListener.CardReaderBatteryEvents mLastKnownBatteryStatus;
    private CardReaderCapabilities mReaderCapabilities;

    /**
     * Bond reports the OS version as the OS config id, a dash and the version. The id begins with
     * the reader model ("M000", "M010"), which ends at the first dash.
     */
    public void extractFirmwareVersion() {
        if (mOSVersion != null) {
            int dash = mOSVersion.indexOf('-');
            mModel = dash > 0 ? mOSVersion.substring(0, dash) : mOSVersion;
        }
    }

    public String getModel() {
        return mModel;
    }

    public String getSerialNumber() {
        return mSerialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        mSerialNumber = serialNumber;
    }

    public String getOSVersion() {
        return mOSVersion;
    }

    public void setOSVersion(String osVersion) {
        mOSVersion = osVersion;
    }

    public String getMPIVersion() {
        return mMPIVersion;
    }

    public void setMPIVersion(String mpiVersion) {
        mMPIVersion = mpiVersion;
    }

    public ArrayList<EMVConfigFile> getEMVConfigFiles() {
        return mEMVConfigFiles;
    }

    public void setEMVConfigFiles(ArrayList<EMVConfigFile> configFiles) {
        mEMVConfigFiles = configFiles;
    }

    public TerminalStatusListener.P2PEStatus getP2PEStatus() {
        return mP2PEStatus;
    }

    public void setP2PEStatus(TerminalStatusListener.P2PEStatus status) {
        mP2PEStatus = status;
    }

    /**
     * The status the reader must report for its encryption keys to count as installed.
     */
    public TerminalStatusListener.P2PEStatus getP2PEstatusToBeCheckedAgainst() {
        return P2PE_STATUS_READY;
    }

    public boolean isMandatoryUpdate() {
        return mMandatoryUpdate;
    }

    public void setMandatoryUpdate(boolean mandatoryUpdate) {
        mMandatoryUpdate = mandatoryUpdate;
    }

    public CardReaderListener.EMVConnectionStatus getConnectionStatus() {
        return mConnectionStatus;
    }

    public void setConnectionStatus(CardReaderListener.EMVConnectionStatus connectionStatus) {
        mConnectionStatus = connectionStatus;
    }

    public void setLastKnownBatteryLevel(int batteryLevel) {
        mLastKnownBatteryLevel = batteryLevel;
    }

    public void setLastKnownBatteryStatus(CardReaderBatteryListener.CardReaderBatteryEvents batteryStatus) {
        mLastKnownBatteryStatus = batteryStatus;
    }

    public CardReaderCapabilities getReaderCapabilities() {
        return mReaderCapabilities;
    }

    public void setReaderCapabilities(CardReaderCapabilities readerCapabilities) {
        mReaderCapabilities = readerCapabilities;
    }
}
