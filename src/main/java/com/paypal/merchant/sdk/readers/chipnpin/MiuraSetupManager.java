package com.paypal.merchant.sdk.readers.chipnpin;

import android.bluetooth.BluetoothDevice;

import com.paypal.merchant.sdk.CardReaderBatteryListener.CardReaderBatteryEvents;
import com.paypal.merchant.sdk.CardReaderListener.ReaderTypes;
import com.paypal.merchant.sdk.internal.SDKCore;
import com.paypal.merchant.sdk.internal.service.CardReaderServiceImpl;
import com.paypal.merchant.sdk.internal.service.ServiceCallback;
import com.paypal.merchant.sdk.readers.chipnpin.MiuraSupport.Bond;
import com.paypal.merchant.sdk.readers.chipnpin.MiuraSupport.DeviceCapability;
import com.paypal.merchant.sdk.readers.chipnpin.MiuraSupport.EMVConfigFile;
import com.paypal.merchant.sdk.readers.chipnpin.MiuraSupport.listeners.TerminalStatusAdapter;

import java.util.ArrayList;
import java.util.Map;

/**
 * Connects a Miura terminal and gathers what the SDK needs before taking payments. After the
 * connection it sets the terminal clock, then asks in turn for the EMV config files, the software
 * versions, the P2PE key state and the device capabilities. With all of them known it reports the
 * metadata and Connected, then, unless keys are missing, the software state: ready, update
 * recommended or update required, as the server sees the versions (only when asked to check).
 */
public class MiuraSetupManager extends TerminalStatusAdapter {

    public interface InitializationFlowController {
        void deviceConnected(ReaderTypes readerType);

        void metaDataAvailable(MiuraMetaData metaData);

        void batteryLevelReceived(CardReaderBatteryEvents event, int batteryLevel);

        void setupCompleted(InitializationStates state, ArrayList<MiuraSoftwareUpdateModule> modules);
    }

    public enum InitializationStates {
        Connected,
        ConnectedAndReady,
        ConnectedButUpdatesRecommended,
        ConnectedButUpdatesRequired,
        Disconnected
    }

    private final Bond mBond;
    private InitializationFlowController mController;
    private boolean mNeedSoftwareUpdateCheck;
    private MiuraMetaData mMetaData;

    public MiuraSetupManager() {
        mBond = Bond.getInstance(SDKCore.getContext());
    }

    public void initialize(InitializationFlowController controller, BluetoothDevice device,
                           boolean needSoftwareUpdateCheck) {
        mController = controller;
        mNeedSoftwareUpdateCheck = needSoftwareUpdateCheck;
        mMetaData = new MiuraMetaData();
        MiuraReader.getInstance().setName(device.getName());
        mBond.setTerminalStatusListener(this);
        mBond.connectToTerminal(device);
    }

    public void getBatteryLevel() {
        mBond.asyncGetTerminalBatteryLevel();
    }

    private void setupDone() {
        mController.metaDataAvailable(mMetaData);
        mController.setupCompleted(InitializationStates.Connected, null);
        // Missing keys already make the update mandatory; the update then asks the server itself.
        if (mMetaData.getP2PEStatus() != mMetaData.getP2PEstatusToBeCheckedAgainst()) {
            return;
        }
        if (!mNeedSoftwareUpdateCheck) {
            mController.setupCompleted(InitializationStates.ConnectedAndReady, null);
            return;
        }
        // The service marks the metadata when an update is mandatory. A failed check does not keep
        // the reader from taking payments.
        CardReaderServiceImpl.getInstance().determineSoftwareStatus(mMetaData,
                new ServiceCallback<ArrayList<MiuraSoftwareUpdateModule>>() {
                    @Override
                    public void invoke(ArrayList<MiuraSoftwareUpdateModule> modules) {
                        if (hasErrors() || modules == null || modules.isEmpty()) {
                            mController.setupCompleted(InitializationStates.ConnectedAndReady, null);
                        } else if (mMetaData.isMandatoryUpdate()) {
                            mController.setupCompleted(InitializationStates.ConnectedButUpdatesRequired, modules);
                        } else {
                            mController.setupCompleted(InitializationStates.ConnectedButUpdatesRecommended, modules);
                        }
                    }
                });
    }

    @Override
    public void connected(String deviceName) {
        mController.deviceConnected(ReaderTypes.ChipAndPinReader);
        mBond.setTerminalDateTime();
        mBond.asyncGetEMVConfigVersion();
    }

    @Override
    public void connectionFailed() {
        mController.setupCompleted(InitializationStates.Disconnected, null);
    }

    @Override
    public void connectionLost() {
        mController.setupCompleted(InitializationStates.Disconnected, null);
    }

    @Override
    public void getEMVConfigVersionResponseReceived(ArrayList<EMVConfigFile> configFiles) {
        mMetaData.setEMVConfigFiles(configFiles);
        mBond.asyncGetTerminalSoftwareVersion();
    }

    @Override
    public void getTerminalSoftwareVersionResponseReceived(String serialNumber, String osVersion, String mpiVersion) {
        mMetaData.setSerialNumber(serialNumber);
        mMetaData.setOSVersion(osVersion);
        mMetaData.setMPIVersion(mpiVersion);
        mMetaData.extractFirmwareVersion();
        mBond.checkP2PE();
    }

    @Override
    public void P2PEStatusResponseReceived(P2PEStatus status) {
        mMetaData.setP2PEStatus(status);
        mBond.asyncGetTerminalInformation();
    }

    /**
     * The key state stays unknown, which counts as keys to install.
     */
    @Override
    public void P2PEFailed(P2PEException exception) {
        mBond.asyncGetTerminalInformation();
    }

    @Override
    public void getTerminalInformationResponseReceived(Map<DeviceCapability, String> deviceInfo) {
        mMetaData.setReaderCapabilities(new MiuraCardReaderCapabilities(mMetaData.getModel(), deviceInfo));
        setupDone();
    }

    @Override
    public void batteryLow(int percentage) {
        mController.batteryLevelReceived(CardReaderBatteryEvents.LowBattery, percentage);
    }

    @Override
    public void terminalBatteryLevelResponseReceived(BatteryStatus status, int percent) {
        mController.batteryLevelReceived(MiuraReader.toBatteryEvent(status), percent);
    }
}
