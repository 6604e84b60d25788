/*
 * Runs a card reader software update as a state machine on one shared looper thread. Each module's
 * files are downloaded over HTTP into app-private storage, then pushed to the reader one module at
 * a time, with a reboot and reconnect after each. After that, optional screen images are set, P2PE
 * keys are initialised and exchanged with the server, and the result is checked against the
 * backend. Public calls and reader callbacks post messages to a static Handler, which dispatches
 * to the updater carried in each message. progressToNextStep then acts on mCurrentState.
 * initialize must be called, and a ReaderUpdaterListener set, before BEGIN_SOFTWARE_UPDATE is
 * sent.
 */
package com.paypal.merchant.sdk.readers.chipnpin;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StatFs;

import com.paypal.merchant.sdk.internal.SDKCore;
import com.paypal.merchant.sdk.internal.domain.EMVEncryptionKeysTransport;
import com.paypal.merchant.sdk.internal.exception.ServiceError;
import com.paypal.merchant.sdk.internal.service.CardReaderService;
import com.paypal.merchant.sdk.internal.service.CardReaderServiceImpl;
import com.paypal.merchant.sdk.internal.service.ServiceCallback;
import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.merchant.sdk.internal.util.SDKAssert;
import com.paypal.merchant.sdk.internal.util.StringUtil;
import com.paypal.merchant.sdk.readers.chipnpin.MiuraSupport.Bond;
import com.paypal.merchant.sdk.readers.chipnpin.MiuraSupport.ConfigurableImage;
import com.paypal.merchant.sdk.readers.chipnpin.MiuraSupport.ConfigurableImageUtils;
import com.paypal.merchant.sdk.readers.chipnpin.MiuraSupport.DeviceCapability;
import com.paypal.merchant.sdk.readers.chipnpin.MiuraSupport.EMVConfigFile;
import com.paypal.merchant.sdk.readers.chipnpin.MiuraSupport.TerminalKey;
import com.paypal.merchant.sdk.readers.chipnpin.MiuraSupport.listeners.TerminalStatusListener;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Every instance shares one static handler thread. Each posted message carries its own updater in
 * msg.obj, so the state fields below belong to the instance while the thread is shared.
 */
public class MiuraReaderUpdater implements TerminalStatusListener
{
    private static final String LOG_TAG = "PPHSDK - " + MiuraReaderUpdater.class.getSimpleName();

    private static final String THREAD_NAME = "ReaderUpdaterThread";

    /**
     * Private message codes. They are distinct from the public codes 1 and 2, so one switch in the
     * handler can tell all four apart.
     */
    private static final int INIT_READER_UPDATER = 51;
    private static final int PROGRESS_TO_NEXT_STEP = 52;
    public static final int BEGIN_SOFTWARE_UPDATE = 1;
    public static final int CANCEL_SOFTWARE_UPDATE = 2;

    /**
     * Modules still to download and install. The list may be null or empty. beginSoftwareUpdate
     * and the post-update backend check replace it with the backend's answer.
     */
    private ArrayList<MiuraSoftwareUpdateModule> mModulesToUpdate;
    private MiuraMetaData mDeviceMetaData;
    private BluetoothDevice mDeviceBeingUpdated;
    /**
     * Null only until INIT_READER_UPDATER is handled. Once it is eUpdateStateUserCancelled,
     * setInstallState no longer changes it; only the direct assignment in resetUpdater does.
     */
    private MiuraReaderUpdaterStates mCurrentState;
    /**
     * Keys reported by the reader after initP2PE. The server exchange turns them into
     * mFinalEncryptionKeys, which are then imported into the reader.
     */
    private ArrayList<TerminalKey> mInitialEncryptionKeys;
    private ArrayList<TerminalKey> mFinalEncryptionKeys;
    /**
     * The latest P2PE status from metadata or from the reader. It is compared with
     * mP2PEstatusToBeCheckedAgainst to decide whether key injection steps are needed at all.
     */
    private TerminalStatusListener.P2PEStatus mP2PEstatus;
    private TerminalStatusListener.P2PEStatus mP2PEstatusToBeCheckedAgainst;
    /**
     * A one-shot flag. beginSoftwareUpdate clears it before asking the backend for modules, so the
     * BEGIN_SOFTWARE_UPDATE re-posted afterwards takes the battery check path instead.
     */
    private boolean fetchModules;

    /**
     * Holds a thread only for the instance whose constructor created the shared handler. Later
     * instances leave it null.
     */
    Thread mReaderUpdaterThread = null;

    /**
     * Wakeup timing after an expected disconnect: the first check comes 15 s after the loss, then
     * one every 6 s. With the limit of 50 checks used in startWakeupTimer, the 50th check runs at
     * 15 + 49 × 6 = 309 s, and the update fails there if the reader is still not connected.
     */
    public static final int RECONNECT_RETRY_PERIOD = 6000; // 6sec
    public static final int INITIAL_DELAY_DEVICE_REBOOT = 15000;
    /**
     * With a limit of 1, a failed backend verification triggers one extra full update attempt
     * before onSuccessfulUpdateConfirmationCheckFailed is reported.
     */
    private static final int MAXIMUM_SOFTWARE_UPDATE_RETRY_COUNT = 1;

    // step counters used for reporting progress to the UI
    // each module counts as two steps, the P2PE/RKI part counts as three steps
    private static final int NUM_STEPS_PER_MODULE = 2;
    /**
     * Example: two modules on a reader whose P2PE status differs from the target give 2 × 2 + 3 =
     * 7 steps. Each module reports install (odd step) and reboot (even step). The RKI part reports
     * init, fetch and inject as steps 5, 6 and 7.
     */
    private static final int NUM_STEPS_FOR_RKI = 3;

    /**
     * resetUpdater sets this to zero, so retryUpdate saves and restores it around its reset.
     */
    private int mSoftwareUpdateRetryCount;
    /**
     * A 0-based index of the module being installed. terminalUpdated advances it before rebooting,
     * so the reconnect resumes with the next module.
     */
    private int mCurrentUpdateIndex;
    /**
     * A 1-based index of the module being downloaded. resetUpdater sets it to 1. onUpdateFailed
     * uses it to name the failed module.
     */
    private int mCurrentDownloadIndex;
    private boolean mInstallInProgress;
    private ReaderUpdaterListener mReaderUpdaterListener;
    private MiuraSoftwareUpdateModule mCurrentModule;
    /**
     * The first BEGIN_SOFTWARE_UPDATE asks the reader for its battery level. The battery response
     * sets this flag and re-posts BEGIN, which then moves on to progressToNextStep.
     */
    private boolean mIsBatteryLevelReceived = false;
    /**
     * Assigned on the handler thread when INIT_READER_UPDATER is handled. Every reader call before
     * that point would dereference null.
     */
    private Bond mBond;

    /**
     * Non-null exactly while the wakeup timer is running. connectionLost uses this to avoid
     * starting a second timer, and onWakeupTimerFired uses it to decide whether to resume.
     */
    private ScheduledExecutorService _reconnectService = null;
    private int mTotalStepsToFinishUpdate;
    private int mCurrentStepForUIUpdate;
    private static final String CONFIG_MODULE = "Miura_CONFIG";

    /**
     * Queue of images to configure. configureImages sends the head, and a successful response
     * removes it.
     */
    private ArrayList<ConfigurableImage> mConfigurableImages;

    /**
     * Sub-state of the key phase. P2PEStatusResponseReceived checks for INITIALIZING_P2PE so that
     * repeated status answers do not call initP2PE twice.
     */
    private P2PE_INSTALL_STATUS _p2peInstallStatus;
    /**
     * Shared by all instances and created once. sendMessage needs it to be non-null.
     */
    private static Handler sUpdaterHandler;
    /**
     * Marks that the next connection loss is expected, for example after a reset was issued.
     * connectionLost then starts the wakeup timer instead of failing the update.
     */
    private boolean mRebootIssued = false;

    /**
     * Subdirectory of the app's files directory. cleanupLocalStorageDir deletes its files and the
     * directory when an update ends.
     */
    private static final String LOCAL_DOWNLOADED_DIRECTORY = "software_modules";

    private enum P2PE_INSTALL_STATUS {
        UNKNOWN,
        CHECKING_P2PE_STATUS,
        INITIALIZING_P2PE,
        DOWNLOADING_DUKPT_FILES,
        WRITING_DUKPT_FILES,
        P2PE_INSTALL_DONE
    }

    /**
     * The first instance starts the looper thread and blocks until that thread has created
     * sUpdaterHandler. Later instances find the handler already set and return at once.
     */
    public MiuraReaderUpdater()
    {
        mTotalStepsToFinishUpdate = 0;
        mCurrentStepForUIUpdate = 0;
        mP2PEstatus = null;
        fetchModules = false;

        _p2peInstallStatus = P2PE_INSTALL_STATUS.UNKNOWN;
        mSoftwareUpdateRetryCount = 0;
        // The class object is the monitor shared with ReaderUpdaterThread.run. Its synchronized
        // block assigns the handler and calls notify on the same object.
        synchronized (MiuraReaderUpdater.class)
        {
            if (sUpdaterHandler == null)
            {
                mReaderUpdaterThread = new Thread(new ReaderUpdaterThread());
                mReaderUpdaterThread.setName(THREAD_NAME);
                mReaderUpdaterThread.start();

                try
                {
                    // wait releases the class monitor. This lets the new thread enter its
                    // synchronized block, assign sUpdaterHandler and notify, and only then does
                    // this constructor continue.
                    MiuraReaderUpdater.class.wait();
                }
                catch (InterruptedException ex)
                {
                    Logging.logSWUpdateErrorMessage("InterruptedException exception while waiting for thread creation in MiuraReader Updater");
                }
            }
        }
    }

    // returns true if install is in progress, false otherwise
    public boolean isInstallInProgress()
    {
        return mInstallInProgress;
    }

    // sets the modules to be updated
    public void setupModulesToUpdate(ArrayList<MiuraSoftwareUpdateModule> modulesToUpdate)
    {
        // Only replaces the list; no counters or state are reset here. A null list is accepted and
        // makes later download checks treat everything as already downloaded.
        mModulesToUpdate = modulesToUpdate;

        if (modulesToUpdate != null)
        {
            Logging.logSWUpdateInfoMessage("Setting " + modulesToUpdate.size() + " modules to be updated");

            for(MiuraSoftwareUpdateModule module : modulesToUpdate)
            {
                Logging.logSWUpdateInfoMessage("Setting Software module to be updated. Module Name: " + module.getName());
            }
        }
    }

    // kicks off everything
    public void initialize(BluetoothDevice device, MiuraMetaData deviceMetaData, ArrayList<MiuraSoftwareUpdateModule> modulesToUpdate)
    {
        // Stores the device, metadata and modules, then posts INIT_READER_UPDATER. Both device and
        // deviceMetaData are dereferenced, so neither may be null. This does not start the update;
        // BEGIN_SOFTWARE_UPDATE must follow.
        Logging.logSWUpdateInfoMessage("Initializing the MiuraReaderUpdater Device: " + device.getName());

        mDeviceMetaData = deviceMetaData;
        mModulesToUpdate = modulesToUpdate;
        mDeviceBeingUpdated = device;
        mP2PEstatus = mDeviceMetaData.getP2PEStatus();
        mP2PEstatusToBeCheckedAgainst = deviceMetaData.getP2PEstatusToBeCheckedAgainst();

        // Example: if the metadata reports a status that differs from the target, fetchModules
        // becomes true, and the first BEGIN_SOFTWARE_UPDATE asks the backend for modules before
        // anything else.
        if (mP2PEstatus != mP2PEstatusToBeCheckedAgainst)
            fetchModules = true;

        Logging.d(LOG_TAG, "Sending the message INIT_READER_UPDATER");
        // Clearing the state to null lets the INIT handler's setInstallState apply even when the
        // previous run ended in eUpdateStateUserCancelled.
        mCurrentState = null;
        mSoftwareUpdateRetryCount = 0;
        sendMessage(INIT_READER_UPDATER);
    }


    // posts a message for this updater to the updater thread
    public void sendMessage(int message)
    {
        // Handled later on the updater thread, in the order posted. Attaching this instance as
        // msg.obj is how the shared handler knows which updater to drive.
        Message msg = sUpdaterHandler.obtainMessage(message);
        msg.obj = this;
        sUpdaterHandler.sendMessage(msg);
    }

    public void setReaderUpdaterListener(ReaderUpdaterListener readerUpdaterListener)
    {
        mReaderUpdaterListener = readerUpdaterListener;
    }

    // used to inform the UI that process is being started
    private void notifyProcessBegin() {
        // Joins the module names with commas and adds "RKI" when the reader's P2PE status is
        // UNINITIALIZED. Example: modules A and B with an uninitialised reader give "A,B,RKI".
        // mReaderUpdaterListener must be set, because it is called without a null check.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < mModulesToUpdate.size(); i++) {
            sb.append(mModulesToUpdate.get(i).getName());
            if (i != mModulesToUpdate.size() - 1) {
                sb.append(",");
            }
        }
        if (mP2PEstatus == P2PEStatus.UNINITIALIZED) {
            sb.append(",");
            sb.append("RKI");
        }
        Logging.logSWUpdateInfoMessage("Notifying about software update process " + "TotalStepsToFinishUpdate: " + mTotalStepsToFinishUpdate);
        mReaderUpdaterListener.onUpgradeProcessBegin(sb.toString(), mTotalStepsToFinishUpdate);
    }

    /**
     * Adds three steps when the metadata's P2PE status differs from the target. The result depends
     * on the metadata, not on mP2PEstatus, so later status updates on the reader do not change the
     * total.
     */
    private void addStepsForRKI() {
        if (mDeviceMetaData.getP2PEStatus() != mP2PEstatusToBeCheckedAgainst) {
            Logging.logSWUpdateInfoMessage("Adding the steps to update RKI");
            mTotalStepsToFinishUpdate += NUM_STEPS_FOR_RKI;
        }
    }

    // used to get everything ready for the install
    private void postDownloadFinish()
    {
        // With no module list, installing is skipped entirely: only the RKI steps are counted, and
        // control goes straight to the P2PE check.
        if (mModulesToUpdate == null) {
            addStepsForRKI();
            onModuleUpdateDone();
        } else {
            mReaderUpdaterListener.onDownloadCompleted();

            Logging.logSWUpdateInfoMessage("Downloading of all the files completed. Starting the installation process");

            mCurrentUpdateIndex = 0;
            // The step total is rebuilt from scratch here. Example: three modules give 3 × 2 = 6,
            // and 9 if addStepsForRKI adds its three steps.
            mTotalStepsToFinishUpdate = mModulesToUpdate.size() * NUM_STEPS_PER_MODULE;
            addStepsForRKI();
            notifyProcessBegin();

            // The state is set before installing starts, so the PROGRESS_TO_NEXT_STEP posted after
            // each reboot reconnect lands back in resumeInstall.
            setInstallState(MiuraReaderUpdaterStates.eUpdateStateInstallingFiles);
            resumeInstall();
        }
    }

    private void resumeInstall() {
        Logging.logSWUpdateInfoMessage("Starting to install file. CurrentUpdateIndex: " + mCurrentDownloadIndex + " ModulesToUpdate Size: " + mModulesToUpdate.size());

        // update reader with the relevant files
        if (mCurrentUpdateIndex < mModulesToUpdate.size()) {
            // Installs the module at mCurrentUpdateIndex. Once the index reaches the list size,
            // all modules are done and the image check runs instead.
            installUpdateFiles();
        }
        else {
            checkForConfigurableImages();
        }
    }

    // used during process used to decide whether we should install the images
    private void checkForConfigurableImages() {
        // Image configuration is started through a posted message rather than a direct call.
        // configureImages then runs as the next handler step, in the eUpdateStateConfiguringImages
        // state.
        boolean configureImages = shouldConfigureImages();

        if (configureImages)
        {
            // just a common step moving from files -> files config images -> encryption
            Logging.d(LOG_TAG, "progressToNextStep, CurrentState:eUpdateStateInstallingFiles. mInstallInProgress is FALSE. Hence changing the state to eUpdateStateConfiguringImages");
            setInstallState(MiuraReaderUpdaterStates.eUpdateStateConfiguringImages);
            sendMessage(PROGRESS_TO_NEXT_STEP);
        }
        else
        {
            // just a common step moving from files -> files config images -> encryption
            Logging.d(LOG_TAG, "progressToNextStep, CurrentState:eUpdateStateInstallingFiles. mInstallInProgress is FALSE. Hence changing the state to eUpdateStateInitializingEncryptionKeys");

            onModuleUpdateDone();
        }
    }

    // helper method for checking with all elements of the config module for any images to replace
    private boolean shouldConfigureImages()
    {
        // Searches for a module named Miura_CONFIG, ignoring case, that has a "bitmaps.cfg"
        // subcomponent. The search stops at the first such subcomponent. It returns true only when
        // parsing that module's URLs yields at least one image. Modules without subcomponents are
        // skipped.
        boolean foundConfigurableImages = false;

        for (MiuraSoftwareUpdateModule module : mModulesToUpdate)
        {
            // find the right module and check for configurable images
            if (module.getName().equalsIgnoreCase(CONFIG_MODULE))
            {
                ArrayList<MiuraSoftwareUpdateModule.SubComponent> subComponents = module.getSubComponents();

                if (subComponents == null)
                    continue;

                for (MiuraSoftwareUpdateModule.SubComponent component : subComponents)
                {
                    if (component.getName().equalsIgnoreCase("bitmaps.cfg"))
                    {
                        // Fills the field that configureImages consumes. A null or empty result
                        // leaves the method returning false.
                        mConfigurableImages = ConfigurableImageUtils.parseImageUrls(module.getModuleUpdateUrls());

                        if (mConfigurableImages != null && mConfigurableImages.size() > 0)
                        {
                            foundConfigurableImages = true;
                        }

                        return foundConfigurableImages;
                    }
                }
            }
        }

        return foundConfigurableImages;
    }

    /**
     * Advances the UI step by one and reports it, never going past the total. Example: with a
     * total of 7 and the current step at 6, it reports 7/7; any later call returns without
     * reporting. A zero total gets the RKI steps added first.
     */
    private void reportNextStepForUIUpdate() {
        if (mTotalStepsToFinishUpdate == 0) {
            addStepsForRKI();
        }

        if (mCurrentStepForUIUpdate == mTotalStepsToFinishUpdate) {
            return;
        }

        mCurrentStepForUIUpdate++;
        mReaderUpdaterListener.onInstallModuleBegin(mCurrentStepForUIUpdate, mTotalStepsToFinishUpdate);
        Logging.logSWUpdateInfoMessage("Reporting UI about begin of installing the module. mCurrentStepForUIUpdate: " + mCurrentStepForUIUpdate + " mTotalStepsToFinishUpdate: " + mTotalStepsToFinishUpdate);
    }

    // when done updating the reader modules, we then check with the reader for P2PE status
    private void onModuleUpdateDone() {
        // Asks the reader for its P2PE status. The answer arrives in P2PEStatusResponseReceived,
        // which acts only while the state set here is still current.
        Logging.logSWUpdateInfoMessage("Installation of all modules completed. Now checking for P2PE status");
        setInstallState(MiuraReaderUpdaterStates.eUpdateStateInitializingEncryptionKeys);
        _p2peInstallStatus = P2PE_INSTALL_STATUS.CHECKING_P2PE_STATUS;
        mBond.checkP2PE();
    }

    // updates the internal state and update the listener
    private synchronized void setInstallState(MiuraReaderUpdaterStates state)
    {
        // A cancelled run stays cancelled. Later callbacks cannot move it to another state or
        // notify the listener through this method.
        if (mCurrentState == null || mCurrentState != MiuraReaderUpdaterStates.eUpdateStateUserCancelled)
        {
            mCurrentState = state;
            mReaderUpdaterListener.onStatusChanged(mCurrentState);
        }
    }

    /**
     * Called from the handler, and also called directly from download, battery and BEGIN paths
     * that run on the same thread. Each case either starts an asynchronous reader or server call
     * whose callback posts the next message, or it moves the state and posts again itself.
     */
    private void progressToNextStep()
    {
        Logging.logSWUpdateInfoMessage("Progressing to next step. CurrentState: " + mCurrentState);
        switch (mCurrentState)
        {
            case eUpdateStateInitializing:
            {
                Logging.d(LOG_TAG, "progressToNextStep, CurrentState:eUpdateStateInitializing");

                if (areAllFilesDownloaded())
                {
                    Logging.logSWUpdateInfoMessage("Download of all files completed. Proceeding further to postDownload process");
                    postDownloadFinish();
                    break;
                }

                Logging.logSWUpdateInfoMessage("Starting to download the one of the file in background");

                // The first download uses index 1, which downloadFilesInCurrentStep converts to
                // list position 0.
                mCurrentDownloadIndex = 1;

                setInstallState(MiuraReaderUpdaterStates.eUpdateStateDownloadingFiles);
                downloadFilesInBackground();
                break;
            }
            // Reached after the backend module fetch in beginSoftwareUpdate has returned errors.
            case eUpdateStateSoftwareStatusCheckFailed:
                onUpdateFailed("Unable to fetch software update status");
                break;
            // No action here; the reader or timer callbacks drive these states forward.
            case eUpdateStateCollectingFileSizes:
                // nothing to do in this state
                Logging.d(LOG_TAG, "progressToNextStep, CurrentState:eUpdateStateCollectingFileSizes");
                break;
            // Downloads one module per visit. downloadFilesInCurrentStep calls back into this
            // method directly, so every module is fetched in one chain. Example with two modules:
            // index 1 is downloaded, not everything is done yet, index 2 is downloaded, everything
            // is done, and postDownloadFinish runs.
            case eUpdateStateDownloadingFiles:
                if (areAllFilesDownloaded())
                {
                    Logging.logSWUpdateInfoMessage("Download of all files completed. Proceeding further to postDownload process");
                    postDownloadFinish();
                }
                else
                {
                    Logging.logSWUpdateInfoMessage("Starting to download the one of the file in background");
                    mCurrentDownloadIndex++;
                    downloadFilesInBackground();
                }
                break;
            case eUpdateStateInstallingFiles:
                Logging.logSWUpdateInfoMessage("Starting to install one of the file");
                resumeInstall();
                break;
            case eUpdateStateRestartingTerminal:
                Logging.logSWUpdateInfoMessage("Restarting the terminal");
                break;
            case eUpdateStateConfiguringImages:
                Logging.d(LOG_TAG, "progressToNextStep, CurrentState:eUpdateStateConfiguringImages");
                configureImages();
                break;
            // The initial keys are set by P2PEKeysInitialised before it posts this step. If no
            // keys are present, nothing is started and the process stops here.
            case eUpdateStateInitializingEncryptionKeys:
                // P2PE is checked, now we proceed to actual fetch from the server and init reader
                if (mInitialEncryptionKeys != null)
                {
                    Logging.logSWUpdateInfoMessage("Starting to fetch reader files related to dukput keys from network");
                    fetchReaderFilesFromNetwork();
                }
                else
                {
                    Logging.logSWUpdateErrorMessage("Current state is set to UpdateStateInitializingEncryptionKeys but mInitialEncryptionKeys is null. Deadlock!!!");
                }
                break;
            // The final keys come from the server exchange. Importing them ends in
            // importKeySuccessful, then a P2PE check, then P2PEStatusResponseReceived, which posts
            // the step that reaches the injecting case below.
            case eUpdateStateFetchingEncryptionKeys:
                if (mFinalEncryptionKeys != null)
                {
                    Logging.logSWUpdateInfoMessage("Starting to import(write)/inject dukput files/keys to reader");
                    _p2peInstallStatus = P2PE_INSTALL_STATUS.WRITING_DUKPT_FILES;
                    setInstallState(MiuraReaderUpdaterStates.eUpdateStateInjectingEncryptionKeys);
                    mBond.asyncImportDUKPTKeys(mFinalEncryptionKeys);

                    reportNextStepForUIUpdate();
                }
                else
                {
                    Logging.logSWUpdateErrorMessage("Current state is set to UpdateStateFetchingEncryptionKeys but mFinalEncryptionKeys is null. Deadlock!!!");
                }
                break;
            case eUpdateStateInjectingEncryptionKeys:
                Logging.logSWUpdateInfoMessage("Key Injection successful. Now proceeding further to fetch the updated terminal info");
                setInstallState(MiuraReaderUpdaterStates.eUpdateStateFetchingUpdatedTerminalInfo);
                mReaderUpdaterListener.onKeyInjectionSuccessful();
                sendMessage(PROGRESS_TO_NEXT_STEP);
                break;
            // Starts the chain of EMV config version, then software version, then backend
            // verification. Each step is handled by the matching response callback while this
            // state holds.
            case eUpdateStateFetchingUpdatedTerminalInfo:
                Logging.logSWUpdateInfoMessage("Fetching the updated terminal info from terminal");
                mBond.asyncGetEMVConfigVersion();
                break;
            // Reports the refreshed metadata. resetUpdater then clears the counters and deletes
            // the downloaded files.
            case eUpdateStateDone:
                Logging.logSWUpdateInfoMessage("Software Update Process Success");
                mDeviceMetaData.setMandatoryUpdate(false);
                mReaderUpdaterListener.onTerminalReadyForTransaction(mDeviceMetaData);
                resetUpdater();
                break;
            default:
                Logging.logSWUpdateErrorMessage("ProcessToNextStep Default case. Dead Lock!!!");
                break;
        }
    }

    /**
     * Compares the total expected file count with the total downloaded count across all modules.
     * Example: modules expecting 2 and 1 files with 3 downloaded gives true. A null or empty list
     * also counts as fully downloaded.
     */
    private boolean areAllFilesDownloaded() {
        Logging.d(LOG_TAG, "areAllFilesDownloaded IN");

        int totalFilesToDownload = 0;
        if (mModulesToUpdate != null) {
            Logging.logSWUpdateInfoMessage("areAllFilesDownloaded. Modules to update size: " + mModulesToUpdate.size());
            // An empty list returns true, and the caller then moves on to the P2PE check.
            if(mModulesToUpdate.size() == 0) {
                Logging.d(LOG_TAG, "areAllFilesDownloaded mModulesToUpdate Size is Zero. Means we don't have modules to update. So Continuing to update Encryption Keys");
                return true;
            }
            else {
                for (int i = 0; i < mModulesToUpdate.size(); i++) {
                    totalFilesToDownload += mModulesToUpdate.get(i).getUpdateFilesCount();
                }
            }
        } else {
            Logging.logSWUpdateErrorMessage("areAllFilesDownloaded: mModulesToUpdate is null. Warning!! Warning!!");
            return true;
        }

        int totalFilesDownloaded = 0;
        for (int i = 0; i < mModulesToUpdate.size(); i++) {
            totalFilesDownloaded += mModulesToUpdate.get(i).getDownloadedFilesCount();
        }

        Logging.logSWUpdateInfoMessage("areAllFilesDownloaded Total Files: "
                +totalFilesToDownload
                +" Downloaded Files: "
                +totalFilesDownloaded);
        return totalFilesToDownload == totalFilesDownloaded;
    }

    // fires off the sequence of downloading the files and updating the status
    // in the background
    private void downloadFilesInBackground()
    {
        // Despite the name, this runs synchronously on the calling thread, which is the updater
        // thread. The HTTP transfers therefore block that thread's message queue until they
        // finish.
        Logging.d(LOG_TAG, "downloadFilesInBackground IN. Calling downloadFilesInCurrentStep");
        downloadFilesInCurrentStep();
    }

    // handles the actual mechanics of downloading the files
    private void downloadFilesInCurrentStep()
    {
        // An index past the list size means there is nothing left to download in this state, and
        // the update fails. The 1-based index is converted to a list position before use.
        Logging.d(LOG_TAG, "downloadFilesInCurrentStep IN");
        if (mCurrentDownloadIndex <= mModulesToUpdate.size())
        {
            mCurrentModule = mModulesToUpdate.get(mCurrentDownloadIndex - 1); // the download index is 1-based
            ArrayList<String> urlsToFetch = mCurrentModule.getModuleUpdateUrls();

            Logging.logSWUpdateInfoMessage("Starting to download the files of the current module: " + mCurrentModule.getName() + " No of files in current module: " + urlsToFetch.size());

            for (int urlsToFetchIndex = 0; urlsToFetchIndex < urlsToFetch.size(); urlsToFetchIndex++)
            {
                String urlToFetch = urlsToFetch.get(urlsToFetchIndex);
                Logging.logSWUpdateInfoMessage("Downloading the file: " + urlToFetch);

                // Reports the module index and the module count for every file, not a per-file
                // index.
                mReaderUpdaterListener.onDownloadFileBegin(mCurrentDownloadIndex, mModulesToUpdate.size());

                File downloadedFile = downloadFile(urlToFetch);

                if (downloadedFile == null)
                {
                    Logging.logSWUpdateErrorMessage("Download failed for the file: " + urlToFetch);
                    // The first failed file aborts the whole update. The remaining files are not
                    // attempted, and the reset deletes what was already downloaded.
                    downloadFailed(urlToFetch);
                    return;
                }
            }

            Logging.logSWUpdateInfoMessage("Downloading all the files of the current module completed. Module Name: " + mCurrentModule.getName());
            progressToNextStep();
        }
        else
        {
            onUpdateFailed("Update failed");
        }
    }

    private void downloadFailed(String failedFileName)
    {
        Logging.logSWUpdateErrorMessage("Download failed for the file: " + failedFileName + " Informing the same to listener and resetting the updater. Exiting...");

        mReaderUpdaterListener.onDownloadFailed(mCurrentDownloadIndex, mModulesToUpdate.size(), failedFileName);

        resetUpdater();
    }

    /**
     * Downloads one URL into the storage directory under the module name, version and file name
     * joined together, then records its size and path in the module. Any non-200 status, missing
     * headers or exception returns null, which the caller treats as failure.
     */
    private File downloadFile(String strURL) {
        Logging.logSWUpdateInfoMessage("Starting to download the file: " + strURL);
        MiuraSoftwareUpdateModule module = mModulesToUpdate.get(mCurrentDownloadIndex -1);
        String fileName = module.getName() + module.getVersion() + module.getFileName(strURL);
        File file = new File(getLocalStorageDir(), fileName);
        FileOutputStream outputStream = null;
        DataInputStream fetch = null;
        HttpClient client = null;
        try {
            Logging.logSWUpdateInfoMessage("downloadFile: Storing the downloaded file to the local path: " + file.getAbsolutePath());

            // A leftover file with the same name is deleted. If deletion fails, a name prefixed
            // with the current time in milliseconds is used instead.
            if (file.exists()) {
                Logging.logSWUpdateInfoMessage("downloadFile: Already file " + file.getAbsolutePath() + " exist at this location. Hence deleting.");
                boolean isFileDeleted = file.delete();
                if (!isFileDeleted) {
                    fileName = "" + System.currentTimeMillis() + module.getFileName(strURL);
                    file = new File(getLocalStorageDir(), fileName);
                    Logging.logSWUpdateInfoMessage("downloadFile: Attempt to delete the file failed. Hence storing at different location: " + file.getAbsolutePath());
                }
            }

            client = new DefaultHttpClient();
            HttpGet fetchRequest = new HttpGet(strURL);
            HttpResponse fetchResp = client.execute(fetchRequest);


            if (fetchResp == null || fetchResp.getStatusLine().getStatusCode() != 200) {
                Logging.logSWUpdateErrorMessage("downloadFile: File download GET request failed. Status Code: " + fetchResp.getStatusLine().getStatusCode());
                return null;
            }

            HttpEntity entity = fetchResp.getEntity();
            Header[] headers = fetchResp.getAllHeaders();
            // A response without any headers is treated as a failed download, even when the status
            // was 200.
            if (headers == null || headers.length <= 0) {
                Logging.logSWUpdateErrorMessage("downloadFile: file download failed. No response from server for download GET request");
                return null;
            }

            // HttpEntity reports a negative length when the size is unknown, and that value goes
            // to onDownloadProgress unchanged.
            long fileSize = entity.getContentLength();

            InputStream is = entity.getContent();
            fetch = new DataInputStream(is);

            int totalRead = 0;
            // Reads at most 10240 bytes at a time and reports the running total after each chunk.
            // Example: a 25,000-byte body read in full chunks reports 10240, 20480 and 25000.
            byte[] buffer = new byte[10240];
            int length = 0;
            outputStream = new FileOutputStream(file);
            while ((length = fetch.read(buffer)) > 0) {
                outputStream.write(buffer, 0, length);
                totalRead += length;
                outputStream.flush();
                mReaderUpdaterListener.onDownloadProgress(totalRead,fileSize);
            }

            Logging.logSWUpdateInfoMessage("downloadFile: Download complete. URL:" + strURL + " .Saved to File: " + fileName + " Bytes Written to File: " + totalRead);

            // Consuming the rest of the entity lets the connection be released before the client's
            // connection manager is shut down below.
            entity.consumeContent();
            // Sizes add up across all of a module's files. installUpdateFiles passes that sum to
            // updateModule, and reportUpdateProgress uses it as the total.
            module.addToTotalSize(totalRead);
            // This URL-to-file map is what installUpdateFiles later walks to push files to the
            // reader.
            module.addToFileUrlMap(strURL, file);

        } catch (Exception e) {
            Logging.logSWUpdateErrorMessage("downloadFile: Exception while downloading the file. Exception:  " + e.getMessage());
            return null;
        }finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }

                if (fetch != null) {
                    fetch.close();
                }

                if (client != null) {
                    client.getConnectionManager().shutdown();
                }
            } catch (IOException e) {
                Logging.d(LOG_TAG, "downloadFile: IOException while closing the file streams. Exception: "+e.getMessage());
            }

        }

        return file;
    }

    /**
     * Resolves the download directory through the SDK's application Context and creates it if it
     * is missing.
     */
    private File getLocalStorageDir() {
        Logging.d(LOG_TAG, "getLocalStorageDir IN");
        Context context = SDKCore.getContext();
        String path = context.getFilesDir().getAbsolutePath() + "/" + LOCAL_DOWNLOADED_DIRECTORY;
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }

        Logging.logSWUpdateInfoMessage("getLocalStorageDir returning " + file.getAbsolutePath());
        return file;
    }

    /**
     * Deletes each entry directly inside the download directory, then the directory itself.
     * java.io.File only deletes a directory once it is empty.
     */
    private void cleanupLocalStorageDir() {
        Logging.logSWUpdateInfoMessage("cleanupLocalStorageDir IN");
        Context context = SDKCore.getContext();
        String path = context.getFilesDir().getAbsolutePath() + "/" + LOCAL_DOWNLOADED_DIRECTORY;
        File file = new File(path);
        if (file.exists() && file.isDirectory()) {
            File[] children = file.listFiles();
            for (File c: children) {
                Logging.logSWUpdateInfoMessage("cleanupLocalStorageDir deleting the file " + c.getAbsolutePath());
                c.delete();
            }
        }
        file.delete();
    }

    /**
     * Despite the name, the result is divided by 1024 × 1024. Example: 5,242,880 free bytes return
     * 5.0.
     */
    private double getAvailableSizeInKB() {
        File file = getLocalStorageDir();
        StatFs stat = new StatFs(file.getPath());
        long bytesAvailable;
        // StatFs.getAvailableBytes exists only from API 18. Older releases multiply block size by
        // available blocks as longs; with 4096-byte blocks and 1,000,000 blocks, the product
        // 4,096,000,000 would overflow an int.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            bytesAvailable = (long)stat.getBlockSize() * (long)stat.getAvailableBlocks();
        } else {
            bytesAvailable = stat.getAvailableBytes();
        }

        // divides the available bytes by 1024 * 1024
        return bytesAvailable / (1024.f * 1024.f);
    }

    // initiates the install to the current module
    private void installUpdateFiles() {

        // Sets the step from the module index before reporting, so the count stays right after a
        // reboot. Example: module index 1 sets 2, and reporting makes it 3; the reboot for that
        // module later reports 4.
        mCurrentStepForUIUpdate = NUM_STEPS_PER_MODULE * mCurrentUpdateIndex;
        reportNextStepForUIUpdate();

        MiuraSoftwareUpdateModule module = mModulesToUpdate.get(mCurrentUpdateIndex);

            HashMap<String, File> files = module.getFileUrlMap();

            Logging.logSWUpdateInfoMessage("Installing the module to reader. Module Name: " + module.getName() + " No of files in module: " + files.size());

            // Each entry is removed as it is handed to the reader, so the module's map is empty
            // once all its files have been pushed.
            Iterator<Map.Entry<String, File>> fileIterator = files.entrySet().iterator();

            while (fileIterator.hasNext()) {

                Map.Entry<String, File> fileMap = fileIterator.next();
                File fileToUpdate = fileMap.getValue();
                String uri = fileMap.getKey();
                fileIterator.remove();

                Logging.logSWUpdateInfoMessage("Pushing the file: " + uri + " to reader");

                mBond.addUpdateFile(module.getFileName(uri), fileToUpdate);
            }

            // Starts the install of the queued files. The reader answers through
            // reportUpdateProgress, then terminalUpdated or terminalUpdateFailed.
            mBond.updateModule(module.getTotalSize());

            Logging.logSWUpdateInfoMessage("Install of the current module is done. Module Name: " + module.getName());
    }

    /**
     * Reached from the battery response in the restarting state, or from the wakeup timer. It
     * returns to the installing state, stops the timer and posts a step, so resumeInstall picks
     * the module at the index already advanced by terminalUpdated.
     */
    synchronized void processConnectAfterRestart()
    {
        Logging.logSWUpdateInfoMessage("Processing connect After Restart and shutting down wake up timer");
        // the terminal has reconnected, so proceed to the next step of the process
        setInstallState(MiuraReaderUpdaterStates.eUpdateStateInstallingFiles);

        shutdownWakeupTimer();
        sendMessage(PROGRESS_TO_NEXT_STEP);
    }

    /**
     * Clearing mRebootIssued makes any later connection loss count as unexpected. Shutting the
     * executor down stops future runs, and exceptions from it are ignored.
     */
    synchronized void shutdownWakeupTimer()
    {
        mRebootIssued = false;
        try {
            if (_reconnectService != null) {
                Logging.logSWUpdateInfoMessage("Shutting down the reconnect service");
                _reconnectService.shutdown();
                _reconnectService = null;
            }
        } catch (Exception ex) {

        }
    }

    // uses a ScheduledExecutor to fire the notification in order to handle
    // cases where we can't receive a status response from the reader and
    // to reconnect to the reader
    synchronized void onWakeupTimerFired(int times, int times_to_retry)
    {
        // Runs on the timer's executor thread. It is synchronized with the other timer and
        // connection methods, so checks and shutdowns do not interleave.
        Logging.logSWUpdateInfoMessage("onWakeupTimerFired numberOfRetries: " + times + " MaxRetries: " + times_to_retry);
        // we are here because we need to either continue to take the time to connect or
        // to fail the attempt fall out of the cycle.
        if (!mBond.isTerminalConnected()) {

            // The caller's counter rises by one per run, so this equality is reached on the 50th
            // check, about 309 s after the loss.
            if (times == times_to_retry) {
                shutdownWakeupTimer();
                setInstallState(MiuraReaderUpdaterStates.eUpdateStateRestartFailed);
                onUpdateFailed("");
                Logging.logSWUpdateErrorMessage("onWakeupTimerFired: maxRetries reached trying to connect to terminal. Hence failing the update");
            }
            else // no - lets keep trying to connect for a bit longer.
            {
                Logging.logSWUpdateInfoMessage("onWakeupTimerFired: Calling Bond layer to connectToTerminal");
                // A successful connect comes back through connected, then the battery request,
                // then terminalBatteryLevelResponseReceived. Because the state is still
                // restarting, that leads to processConnectAfterRestart.
                mBond.connectToTerminal(mDeviceBeingUpdated);
            }
        }
        else if (_reconnectService != null)
        {
            Logging.logSWUpdateInfoMessage("onWakeupTimerFired: Terminal already connected. proceeding further calling onConnectedAfterRestart");
            onConnectedAfterRestart();
        }
    }

    /**
     * Resumes the install only while the reader is being restarted. In any other state the timer
     * is still stopped, but nothing moves on.
     */
    private void onConnectedAfterRestart()
    {
        Logging.logSWUpdateInfoMessage("onConnectedAfterRestart. Shutting down wake up timer");
        shutdownWakeupTimer();

        // only if mCurrentState is UpdateStateRestartingTerminal should we actually take action
        if (mCurrentState == MiuraReaderUpdaterStates.eUpdateStateRestartingTerminal)
        {
            Logging.logSWUpdateInfoMessage("onConnectedAfterRestart. CurrentState is UpdateStateRestartingTerminal. Hence proceeding further");
            processConnectAfterRestart();
        }
        else
        {
            Logging.logSWUpdateErrorMessage("onConnectedAfterRestart: CurrentState != UpdateStateRestartingTerminal. Hence not doing anything.");
        }
    }

    /**
     * Starts a single-thread scheduled executor whose task keeps its own run counter. Each timer
     * start therefore counts from 1 again.
     */
    private void startWakeupTimer()
    {
        Logging.logSWUpdateInfoMessage("startWakeupTimer: Starting Wakeup Timer");
        mRebootIssued = true;

        Runnable wakeupRunnable = new Runnable()
        {
            int numberOfRetries = 0;

            @Override
            public void run()
            {
                numberOfRetries++;
                onWakeupTimerFired(numberOfRetries, 50);
            }
        };

        // Publishes _reconnectService under the instance lock, the same lock held by
        // connectionLost, shutdownWakeupTimer and onWakeupTimerFired.
        synchronized (this)
        {
            _reconnectService = Executors.newSingleThreadScheduledExecutor();
            _reconnectService.scheduleAtFixedRate(wakeupRunnable, INITIAL_DELAY_DEVICE_REBOOT, RECONNECT_RETRY_PERIOD, TimeUnit.MILLISECONDS);
            Logging.logSWUpdateInfoMessage("startWakeupTimer: starting the reconnectService with wakeupDelay: " + INITIAL_DELAY_DEVICE_REBOOT);
        }
    }

    /**
     * Reports the reboot step and sets the restarting state before resetting the reader. The
     * connection loss that follows is then handled by connectionLost as expected, and the wakeup
     * timer starts.
     */
    private void rebootReader()
    {
        reportNextStepForUIUpdate();
        setInstallState(MiuraReaderUpdaterStates.eUpdateStateRestartingTerminal);
        mBond.resetDevice();
        mRebootIssued = true;
        Logging.logSWUpdateInfoMessage("rebootReader: Reboot issued to reader");
    }

    // if no images, then continue, else force an install of the images.
    private void configureImages()
    {
        // Sends only the head image. getConfigurableImageResponseReceived removes it on success
        // and calls back here. Example: three images take three reader round trips before the P2PE
        // check starts.
        if (mConfigurableImages.size() > 0)
        {
            ConfigurableImage image = mConfigurableImages.get(0);
            mBond.asyncConfigureImageOnTerminal(image.getScreenIndex(), image.getImageName());
        }
        else
        {
            // just a common step moving from files -> files config images -> encryption
            Logging.d(LOG_TAG, "progressToNextStep, CurrentState:eUpdateStateInstallingFiles. mInstallInProgress is FALSE. Hence changing the state to eUpdateStateInitializingEncryptionKeys");
            onModuleUpdateDone();
        }
    }

    /* TerminalStatusListener callbacks */
    @Override
    public void connecting(String deviceName)
    {
        // Logs only; the updater takes no action while a connection is being made.
        Logging.d(LOG_TAG, "connecting IN. Device Name: "+deviceName);
    }

    /**
     * Every successful connection asks for the battery level. The battery response decides whether
     * to fail, resume after a restart or begin the update.
     */
    @Override
    public void connected(String deviceName) {
        Logging.logSWUpdateInfoMessage("Got connected callback from bond layer. Calling getTerminalBatteryLevel");
        mBond.asyncGetTerminalBatteryLevel();
    }

    /**
     * Only logs. During a reboot, the wakeup timer keeps retrying until it reaches its limit.
     */
    @Override
    public void connectionFailed() {
        Logging.logSWUpdateInfoMessage("Failed to connect to terminal. May be terminal is still in reboot cycle. Let's wait and see..");
    }

    /**
     * An unexpected loss fails the update. An expected loss starts the wakeup timer once; any
     * further losses while the timer runs are ignored.
     */
    @Override
    public synchronized void connectionLost()
    {
        if (!mRebootIssued)
        {
            Logging.logSWUpdateErrorMessage("Bluetooth connection lost with terminal and we are not expecting it now. Hence failing the update");
            onUpdateFailed("");
        }
        else if (_reconnectService == null) // only start wakeupTimer if not already started (i.e. its empty)
        {
            Logging.logSWUpdateInfoMessage("Bluetooth connection lost with terminal and we are expecting it to happen. Starting the wake up timer to check for reader after some time");
            startWakeupTimer();
        }
    }

    @Override
    public void batteryLow(int percentage) {
        Logging.logSWUpdateErrorMessage("batteryLow: Got low battery warning from terminal. Level: "+percentage);
        terminalBatteryLevelResponseReceived(TerminalStatusListener.BatteryStatus.BATTERY_LOW, percentage);
    }

    @Override
    public void updatingTerminal(long bytes)
    {
        Logging.d(LOG_TAG, "updatingTerminal IN updateSize: "+ bytes);
    }

    /**
     * The byte count is narrowed to int and reported against the module size that downloadFile
     * added up.
     */
    @Override
    public void reportUpdateProgress(long bytes)
    {
        Logging.d(LOG_TAG, "reportUpdateProgress. sizeWrittenSoFar: "+ bytes);
        MiuraSoftwareUpdateModule module = mModulesToUpdate.get(mCurrentUpdateIndex);
        mReaderUpdaterListener.onInstallProgress((int) bytes, module.getTotalSize());
    }

    /**
     * Moves the index on before rebooting. After the last module, the next resumeInstall finds the
     * index equal to the list size and goes on to the image check.
     */
    @Override
    public void terminalUpdated() {
        MiuraSoftwareUpdateModule module = mModulesToUpdate.get(mCurrentUpdateIndex);
        mReaderUpdaterListener.onInstallCompleted(module.getName());

        Logging.logSWUpdateInfoMessage("Terminal got updated with current module: " + module.getName() + ". Issuing reboot to the terminal");

        mCurrentUpdateIndex += 1;
        rebootReader();
    }

    /**
     * Passes the module name as the failure message, so onUpdateFailed reports that name rather
     * than looking one up by download index.
     */
    @Override
    public void terminalUpdateFailed() {
        MiuraSoftwareUpdateModule module = mModulesToUpdate.get(mCurrentUpdateIndex);

        Logging.logSWUpdateErrorMessage("Terminal Update failed for the current module: " + module.getName() + ". Failing the update process");
        onUpdateFailed(module.getName());
    }

    @Override
    public void onConfirmPressed()
    {
        // not used by the updater
    }

    @Override
    public void onCancelPressed()
    {
        // not used by the updater
    }

    @Override
    public void onNumericDataReceived(String data)
    {
        // not used by the updater
    }

    @Override
    public void onBackArrowPressed()
    {
        // not used by the updater
    }

    @Override
    public void terminalBatteryLevelResponseReceived(TerminalStatusListener.BatteryStatus status, int percent)
    {
        // Sets the flag first, so a re-posted BEGIN_SOFTWARE_UPDATE goes on to progressToNextStep.
        // Example: 15% on battery fails the update; 15% with any other status, or 60%, continues.
        mIsBatteryLevelReceived = true;

        // Updates are refused at 20% or below, but only while the reader reports ON_BATTERY or
        // BATTERY_LOW.
        if (percent <= 20 && (status == TerminalStatusListener.BatteryStatus.ON_BATTERY || status == TerminalStatusListener.BatteryStatus.BATTERY_LOW))
        {
            Logging.logSWUpdateErrorMessage("Terminal battery level is <=20. Hence not starting the update and resetting the reader updater. Failing the software update");
            mReaderUpdaterListener.onLowBatteryLevel(percent);
            resetUpdater();
        }
        else if (mCurrentState!= null && mCurrentState == MiuraReaderUpdaterStates.eUpdateStateRestartingTerminal)
        {
            Logging.logSWUpdateInfoMessage("Got the battery level response after restarting the terminal as expected. Hence calling processConnectAfterRestart");

            processConnectAfterRestart();
        }
        else {

            Logging.logSWUpdateInfoMessage("Got the battery level and it is good to go. Hence starting software update process");
            // Because the battery flag is now set, this BEGIN_SOFTWARE_UPDATE goes down the
            // progressToNextStep path.
            sendMessage(BEGIN_SOFTWARE_UPDATE);
        }
    }

    /**
     * Acts only at the end of the process. It refreshes the metadata from the reader's answer,
     * then asks the backend whether anything is still needed. An empty list or backend errors
     * count as success; a non-empty or null list triggers retryUpdate.
     */
    @Override
    public void getTerminalSoftwareVersionResponseReceived(String serialNumber, String osVersion, String mpiVersion)
    {
        Logging.logSWUpdateInfoMessage("getTerminalSoftwareVersionResponseReceived IN. MPIVersion = "+mpiVersion +" OSVersion: "+osVersion +" SerialNumber: "+serialNumber);
        if (mDeviceMetaData != null && mCurrentState == MiuraReaderUpdaterStates.eUpdateStateFetchingUpdatedTerminalInfo) {

            mDeviceMetaData.setSerialNumber(serialNumber);
            mDeviceMetaData.setOSVersion(osVersion);
            mDeviceMetaData.setSerialNumber(serialNumber);
            mDeviceMetaData.setMPIVersion(mpiVersion);
            mDeviceMetaData.extractFirmwareVersion();
            mDeviceMetaData.setP2PEStatus(mP2PEstatus);
            mDeviceMetaData.setMandatoryUpdate(false);  // need to reset here to allow the update pass

            CardReaderService cardReaderService = CardReaderServiceImpl.getInstance();

            cardReaderService.determineSoftwareStatus(mDeviceMetaData, new ServiceCallback<ArrayList<MiuraSoftwareUpdateModule>>()
            {
                @Override
                public void invoke(ArrayList<MiuraSoftwareUpdateModule> response)
                {
                    Logging.logSWUpdateInfoMessage("invoke of determineSoftwareStatus. Success: "+ isSuccess() + " Response Size: "+(response != null ? response.size(): null));
                    List<ServiceError> errors = getErrors();

                    // Backend errors here still end the update as successful.
                    if (errors.size() > 0) {
                        Logging.logSWUpdateErrorMessage("invoke of determineSoftwareStatus: we got errors while checking for updated on Backend. Need to handle errors!!!. But we are marking the software update as success..");
                        onSuccessfulConfirmationOfSWUpdate();
                    } else {

                        // A null response without errors does not satisfy this check. It goes to
                        // the retry path with mModulesToUpdate set to null.
                        if (response!= null && response.size() <= 0)
                        {
                            Logging.logSWUpdateInfoMessage("invoke of determineSoftwareStatus: response size is <=0. Hence changing the mCurrentState to eUpdateStateDone");
                            onSuccessfulConfirmationOfSWUpdate();
                        }
                        else
                        {
                            Logging.logSWUpdateInfoMessage("invoke of determineSoftwareStatus: Error during software update. The update seems to have completed but, the verification with the backend tells otherwise.");

                            mModulesToUpdate = response;
                            if(mModulesToUpdate != null) {
                                Logging.logSWUpdateErrorMessage("invoke of determineSoftwareStatus: still the backend says the udpate is needed for following files");
                                for (MiuraSoftwareUpdateModule module : mModulesToUpdate) {
                                    Logging.logSWUpdateErrorMessage("invoke of determineSoftwareStatus: Module Name: " + module.getName());
                                    ArrayList<String> urlsToFetch = module.getModuleUpdateUrls();
                                    for (String url : urlsToFetch) {
                                        Logging.logSWUpdateErrorMessage("invoke of determineSoftwareStatus: ModuleName: " + module.getName() + " File Name: " + url);
                                    }
                                }
                            }

                            Logging.logSWUpdateInfoMessage("Since the backend says there are some more modules to update, we are trying one more time to push the new modules.");

                            retryUpdate();
                        }
                    }
                }
            });
        }
    }

    /**
     * Posting the step lets the eUpdateStateDone case report the metadata and reset the updater on
     * the handler thread.
     */
    void onSuccessfulConfirmationOfSWUpdate()
    {
        setInstallState(MiuraReaderUpdaterStates.eUpdateStateDone);
        sendMessage(PROGRESS_TO_NEXT_STEP);
    }

    /**
     * In the final-info state, this stores the EMV config list and asks for the software version.
     * configFiles is dereferenced for logging, so a null list is not expected.
     */
    @Override
    public void getEMVConfigVersionResponseReceived(ArrayList<EMVConfigFile> configFiles)
    {
        Logging.logSWUpdateInfoMessage("getEMVConfigVersionResponseReceived: files received = "+configFiles.size());
        if(mDeviceMetaData != null &&  mCurrentState == MiuraReaderUpdaterStates.eUpdateStateFetchingUpdatedTerminalInfo)
        {
            Logging.logSWUpdateInfoMessage("getEMVConfigVersionResponseReceived: mDeviceMetaData is NOT NULL and mCurrentState is eUpdateStateFetchingUpdatedTerminalInfo. Hence calling mBond.asyncGetTerminalSoftwareVersion");
            mDeviceMetaData.setEMVConfigFiles(configFiles);
            mBond.asyncGetTerminalSoftwareVersion();
        }
        else
        {
            Logging.logSWUpdateErrorMessage("getEMVConfigVersionResponseReceived: Either mDeviceMetaData is NULL or mCurrentState != eUpdateStateFetchingUpdatedTerminalInfo. Need to handle the error!!. mCurrentState: "+mCurrentState);
        }
    }

    @Override
    public void getTerminalInformationResponseReceived(Map<DeviceCapability, String> deviceInfo)
    {
        // not used by the updater
    }

    /**
     * On success, drops the image just sent and sends the next one, or moves on when the queue is
     * empty. A failure ends the update with a fixed message.
     */
    @Override
    public void getConfigurableImageResponseReceived(boolean didSucceed)
    {
        if (didSucceed)
        {
            mConfigurableImages.remove(0); // remove the one that was just updated
            configureImages();  // then invoke configImages again to handle the next image
        }
        else
        {
            Logging.logSWUpdateErrorMessage("getConfigurableImageResponseReceived had a failure.");
            onUpdateFailed("Failed to configure images on the terminal.");
        }
    }

    @Override
    public void keyPressed(int keyPressed)
    {
        Logging.d(LOG_TAG, "keyPressed IN. keyCode: "+ keyPressed);
    }

    /**
     * Stores the reader's initial keys and posts a step. The state is still
     * eUpdateStateInitializingEncryptionKeys, so progressToNextStep calls
     * fetchReaderFilesFromNetwork.
     */
    @Override
    public void P2PEKeysInitialised(ArrayList<TerminalKey> keys) {
        // reader is initialised, now we proceed to installing encryption keys in the reader
        Logging.logSWUpdateInfoMessage("P2PEKeyInitialised IN sending the message PROGRESS_TO_NEXT_STEP");
        mInitialEncryptionKeys = keys;
        sendMessage(PROGRESS_TO_NEXT_STEP);
    }

    /**
     * Reports the fetch step and moves to the fetching state before calling the server. The step
     * posted by the callback then reaches the injection case. A null response fails the update
     * with the message "RKI".
     */
    private void fetchReaderFilesFromNetwork() {
        Logging.logSWUpdateInfoMessage("fetchReaderFilesFromNetwork starting to exchange encryption keys");
        CardReaderService cardReaderService = CardReaderServiceImpl.getInstance();
        _p2peInstallStatus = P2PE_INSTALL_STATUS.DOWNLOADING_DUKPT_FILES;

        reportNextStepForUIUpdate();

        setInstallState(MiuraReaderUpdaterStates.eUpdateStateFetchingEncryptionKeys);
        EMVEncryptionKeysTransport emvInitKeys = new EMVEncryptionKeysTransport(mInitialEncryptionKeys, true);

        cardReaderService.exchangeEncryptionKeys(emvInitKeys, new ServiceCallback<EMVEncryptionKeysTransport>()
        {
            @Override
            public void invoke(EMVEncryptionKeysTransport response)
            {
                Logging.logSWUpdateInfoMessage("invoke of exchangeEncryptionKeys. response: "+response);
                if (response != null)
                {
                    mFinalEncryptionKeys = response.getFinalEncryptionKeys();
                    sendMessage(PROGRESS_TO_NEXT_STEP);
                }
                else
                {
                    Logging.logSWUpdateErrorMessage("invoke of exchangeEncryptionKeys failed. Calling resetUpdater and failing update process");
                    onUpdateFailed("RKI");
                }
            }
        });
    }

    /**
     * Stops the timer and marks the run cancelled before failing. The empty message makes
     * onUpdateFailed report the module at the current download index.
     */
    private void onUserCancellingUpdate()
    {
        Logging.logSWUpdateErrorMessage("onUserCancellingUpdate cancelling the update and failing the update process");
        shutdownWakeupTimer();
        setInstallState(MiuraReaderUpdaterStates.eUpdateStateUserCancelled);
        onUpdateFailed("");
    }

    /**
     * Example for the rule below: with three modules and a download index of 2, an empty message
     * reports the second module's name. Every failure path ends by resetting the updater.
     */
    private void onUpdateFailed(String failedMessage)
    {
        Logging.logSWUpdateErrorMessage("onUpdate Failed. Notifying the listener that update has been failed due to '"+failedMessage+"'");
        // An empty message reports the name of the module at the current 1-based download index. A
        // non-empty message, or an index outside the list, sends the message itself.
        if (StringUtil.isEmpty(failedMessage) && mReaderUpdaterListener != null && mModulesToUpdate != null && mModulesToUpdate.size() > 0 && mCurrentDownloadIndex > 0 && mCurrentDownloadIndex <= mModulesToUpdate.size())
        {
            MiuraSoftwareUpdateModule module = mModulesToUpdate.get(mCurrentDownloadIndex -1);
            mReaderUpdaterListener.onInstallFailed(true, module.getName());
        }
        else
        {
            mReaderUpdaterListener.onInstallFailed(true, failedMessage);
        }
        resetUpdater();
    }

    /**
     * Restores counters and flags, sets mCurrentState directly without notifying the listener, and
     * deletes downloaded files. The module list, keys, mConfigurableImages, fetchModules and
     * _p2peInstallStatus keep their values.
     */
    private void resetUpdater()
    {
        Logging.logSWUpdateInfoMessage("resetUpdater resetting the update process");
        shutdownWakeupTimer();
        mCurrentUpdateIndex = 0;
        mCurrentStepForUIUpdate = 0;
        mTotalStepsToFinishUpdate = 0;
        mCurrentDownloadIndex = 1;
        mInstallInProgress  = false;
        mIsBatteryLevelReceived = false;
        mRebootIssued = false;
        mSoftwareUpdateRetryCount = 0;
        mCurrentState = MiuraReaderUpdaterStates.eUpdateStateInitializing;
        cleanupLocalStorageDir();
    }

    /**
     * Example: the first verification failure finds a count of 0, below 1, so the count becomes 1
     * and INIT then BEGIN are posted in that order. A second failure finds 1, clears the count and
     * reports the remaining modules to the listener.
     */
    private void retryUpdate() {
        Logging.logSWUpdateInfoMessage("retryUpdate retrying sw update one more time");

        // resetUpdater() clears the retry count, so keep it across the reset
        int retryCount = mSoftwareUpdateRetryCount;
        // The reset also clears mIsBatteryLevelReceived, so the re-posted BEGIN_SOFTWARE_UPDATE
        // asks the reader for its battery level again.
        resetUpdater();
        mSoftwareUpdateRetryCount = retryCount;

        // The handler processes the two messages in order. INIT sets the state and mBond before
        // BEGIN runs against the backend's module list in mModulesToUpdate.
        if(MAXIMUM_SOFTWARE_UPDATE_RETRY_COUNT > mSoftwareUpdateRetryCount) {

            mSoftwareUpdateRetryCount++;

            sendMessage(MiuraReaderUpdater.INIT_READER_UPDATER);
            sendMessage(MiuraReaderUpdater.BEGIN_SOFTWARE_UPDATE);
        } else {

            // retries are exhausted and the backend still reports modules to update
            mSoftwareUpdateRetryCount = 0;
            // The listener receives the modules that the backend still reports.
            Logging.logSWUpdateErrorMessage("retryUpdate still there are some more modules from backend to update. Hence failing the update");
            mReaderUpdaterListener.onSuccessfulUpdateConfirmationCheckFailed(mModulesToUpdate);
        }
    }

    /**
     * Handles the reader's P2PE status by state. In the initialising state, a mismatch calls
     * initP2PE once, and a match skips injection and goes straight to the final-info state. In the
     * injecting state, a match posts the step that finishes injection. Any other combination is
     * only logged.
     */
    @Override
    public void P2PEStatusResponseReceived(P2PEStatus status) {
        if (status == mP2PEstatusToBeCheckedAgainst)
            _p2peInstallStatus = P2PE_INSTALL_STATUS.P2PE_INSTALL_DONE;

        mP2PEstatus = status;

        if (status != mP2PEstatusToBeCheckedAgainst && mCurrentState == MiuraReaderUpdaterStates.eUpdateStateInitializingEncryptionKeys)
        {
            // Repeated mismatching answers while initialisation is already running do not call
            // initP2PE or report a step again.
            if (_p2peInstallStatus != P2PE_INSTALL_STATUS.INITIALIZING_P2PE)
            {
                _p2peInstallStatus = P2PE_INSTALL_STATUS.INITIALIZING_P2PE;
                Logging.logSWUpdateInfoMessage("P2PEStatusResponseReceived: status != " + mP2PEstatusToBeCheckedAgainst + " and mCurrentState = eUpdateStateInitializingEncryptionKeys. Calling mBond.initP2PE");
                reportNextStepForUIUpdate();
                mBond.initP2PE();
            }
        }
        else if (status == mP2PEstatusToBeCheckedAgainst && mCurrentState == MiuraReaderUpdaterStates.eUpdateStateInitializingEncryptionKeys)
        {
            Logging.logSWUpdateInfoMessage("P2PEStatusResponseReceived: status == " + mP2PEstatusToBeCheckedAgainst + " and mCurrentState = eUpdateStateInitializingEncryptionKeys. Hence Changing mCurrentSate to eUpdateStateFetchingUpdatedTerminalInfo and calling PROGRESS_TO_NEXT_STEP");
            setInstallState(MiuraReaderUpdaterStates.eUpdateStateFetchingUpdatedTerminalInfo);
            sendMessage(PROGRESS_TO_NEXT_STEP);
        }
        else if (mCurrentState == MiuraReaderUpdaterStates.eUpdateStateInjectingEncryptionKeys && status == mP2PEstatusToBeCheckedAgainst)
        {
            Logging.logSWUpdateInfoMessage("P2PEStatusResponseReceived: mCurrentState = eUpdateStateInjectingEncryptionKeys and status == " + mP2PEstatusToBeCheckedAgainst + ". Calling PROGRESS_TO_NEXT_STEP");
            sendMessage(PROGRESS_TO_NEXT_STEP);
        }
        else
        {
            Logging.logSWUpdateErrorMessage("P2PEStatusResponseReceived. Not handed else condition. Take a look!!!");
        }
    }

    /**
     * Reports a key injection failure and resets, without calling onInstallFailed.
     */
    @Override
    public void initP2PEFailed(InitP2PEException exception) {
        Logging.logSWUpdateErrorMessage("initP2PEFailed IN exception = " + exception+ " .Calling resetUpdater and failing the update process");
        mReaderUpdaterListener.onKeyInjectionFailed();
        resetUpdater();
    }

    /**
     * Asks the reader for its P2PE status again. P2PEStatusResponseReceived in the injecting state
     * confirms the import before the process moves on.
     */
    @Override
    public void importKeySuccessful() {
        Logging.logSWUpdateInfoMessage("importKeySuccessful IN. Calling mBond.checkP2PE");
        _p2peInstallStatus = P2PE_INSTALL_STATUS.CHECKING_P2PE_STATUS;
        mBond.checkP2PE();
    }

    @Override
    public void importKeyFailed(ImportKeyException exception) {
        Logging.logSWUpdateErrorMessage("importKeyFailed IN Exception: "+exception +" .Calling resetUpdater and failing the update process");
        mReaderUpdaterListener.onKeyInjectionFailed();
        resetUpdater();
    }

    /**
     * Only in the initialising state does a P2PE failure start initP2PE again; in any other state
     * it is only logged.
     */
    @Override
    public void P2PEFailed(P2PEException exception) {
        Logging.logSWUpdateErrorMessage("P2PEFailed! exception = "+exception);
        if (mCurrentState == MiuraReaderUpdaterStates.eUpdateStateInitializingEncryptionKeys) {
            Logging.logSWUpdateInfoMessage("P2PEFailed callback and mCurrentState = eUpdateStateInitializingEncryptionKeys. Calling initP2PE");
            mBond.initP2PE();
        }
    }

    // fetches the modules from the backend if needed, otherwise checks the battery
    // level or proceeds to the next step
    private void beginSoftwareUpdate()
    {
        // Example run with a P2PE mismatch: BEGIN fetches modules and re-posts BEGIN. That BEGIN
        // asks for the battery level, the response posts BEGIN once more, and progressToNextStep
        // then starts downloading in the initialising state.
        if (fetchModules)
        {
            fetchModules = false;
            Logging.d(LOG_TAG, "Fetching modules");
            CardReaderService cardReaderService = CardReaderServiceImpl.getInstance();
            cardReaderService.determineSoftwareStatus(mDeviceMetaData, new ServiceCallback<ArrayList<MiuraSoftwareUpdateModule>>() {
                @Override
                public void invoke(ArrayList<MiuraSoftwareUpdateModule> response) {
                    Logging.d(LOG_TAG, "Done Fetching modules");

                    if (hasErrors()) {
                        // Backend errors route through progressToNextStep to onUpdateFailed, via
                        // the status-check-failed case.
                        setInstallState(MiuraReaderUpdaterStates.eUpdateStateSoftwareStatusCheckFailed);
                        sendMessage(PROGRESS_TO_NEXT_STEP);
                    } else {
                        setInstallState(MiuraReaderUpdaterStates.eUpdateStateInitializing);
                        mModulesToUpdate = response;
                        sendMessage(BEGIN_SOFTWARE_UPDATE);
                    }
                }
            });
        }
        else
        {
            Logging.d(LOG_TAG, "beginSoftwareUpdate");
            if (!mIsBatteryLevelReceived) {
                Logging.d(LOG_TAG, "handleMessage: BEGIN_SOFTWARE_UPDATE: calling mBond.asyncGetTerminalBatteryLevel");
                mBond.asyncGetTerminalBatteryLevel();
            } else {
                Logging.d(LOG_TAG, "handleMessage: BEGIN_SOFTWARE_UPDATE: calling progressToNextStep");
                progressToNextStep();
            }
        }
    }

    /**
     * Owns the looper that runs every updater message. The thread is started once, by the first
     * MiuraReaderUpdater constructor.
     */
    private class ReaderUpdaterThread implements Runnable
    {
        private static final int INITIALIZE = 0;
        private static final int REDUCE_PRIORITY = 1;
        private static final int RESUME_PRIORITY = 2;

        public ReaderUpdaterThread()
        {
        }

        @Override
        public void run()
        {
            // The looper must be prepared before the Handler is built, because a Handler created
            // without arguments binds to the current thread's Looper.
            Looper.prepare();

            // The handler must not already exist when this thread starts.
            SDKAssert.assertNull(sUpdaterHandler);

            // Assigns the handler under the class monitor and then calls notify, which releases
            // the waiting constructor once this block exits.
            synchronized (MiuraReaderUpdater.class)
            {
                sUpdaterHandler = new Handler()
                {
                    @Override
                    public void handleMessage(Message msg)
                    {
                        // Each message must carry the updater it acts on; a message without one
                        // throws and stops the loop.
                        MiuraReaderUpdater updater = (MiuraReaderUpdater)msg.obj;

                        if(updater == null)
                        {
                            throw new RuntimeException("ReaderUpdater can't run without the updater object!");
                        }

                        switch (msg.what)
                        {
                            case INIT_READER_UPDATER:
                            {
                                Logging.d(LOG_TAG, "handleMessage: INIT_READER_UPDATER");
                                // Sets the starting state, which notifies the listener, and
                                // fetches the Bond instance. Reader calls made by later messages
                                // depend on this assignment.
                                updater.setInstallState(MiuraReaderUpdaterStates.eUpdateStateInitializing);
                                updater.mBond = Bond.getInstance(SDKCore.getContext());
                                updater.mInstallInProgress = true;
                                break;
                            }
                            case PROGRESS_TO_NEXT_STEP:
                            {
                                Logging.d(LOG_TAG, "handleMessage: PROGRESS_TO_NEXT_STEP calling progressToNextStep");
                                updater.progressToNextStep();
                                break;
                            }
                            case BEGIN_SOFTWARE_UPDATE:
                            {
                                Logging.d(LOG_TAG, "handleMessage: BEGIN_SOFTWARE_UPDATE");
                                // Runs on the updater carried in msg.obj.
                                updater.beginSoftwareUpdate();
                                break;
                            }
                            case CANCEL_SOFTWARE_UPDATE:
                            {
                                updater.onUserCancellingUpdate();
                                break;
                            }

                            default:
                            {
                                Logging.d(LOG_TAG, "handleMessage: default");
                            }
                        }
                    }
                };

                // wakes up the constructor waiting for the handler to be created
                MiuraReaderUpdater.class.notify();
            }

            // Processes messages until the looper is quit; nothing in this class quits it.
            Looper.loop();
        }
    }






    //// Listener for the UI to track updates for each step in the process

    public interface ReaderUpdaterListener
    {
        /**
         * Called from whichever thread runs the updater code that fires it. This includes the
         * handler thread and the wakeup timer's executor thread.
         */
        public void onStatusChanged(MiuraReaderUpdaterStates miuraReaderUpdaterStates);
        public void onInstallProgress(int sizeWrittenSoFar, int totalSize);
        public void onInstallCompleted(String moduleName);
        public void onInstallFailed(boolean resetUpdater, String failedMessage);
        public void onInstallModuleBegin(int currentStep, int totalSteps);
        public void onUpgradeProcessBegin(String moduleNames, int totalSteps);
        public void onPreparingKeyInjection();
        public void onFetchingNewKeys();
        public void onKeyInjectionSuccessful();
        public void onKeyInjectionFailed();
        public void onTerminalReadyForTransaction(MiuraMetaData metaData);
        public void onRestartingTerminal(boolean restarting);
        public void onLowBatteryLevel(int currentBatteryLevel);
        public void onSuccessfulUpdateConfirmationCheckFailed(ArrayList<MiuraSoftwareUpdateModule> modules);

        /**
         * Receives the 1-based module index and the number of modules, not per-file counts.
         */
        public void onDownloadFileBegin(int currentDownloadIndex, int totalFilesToDownload);
        public void onDownloadCompleted();
        /**
         * totalSize is the entity's content length, which is negative when the server does not
         * send one.
         */
        public void onDownloadProgress(int sizeWrittenSoFar, long totalSize);
        public void onDownloadFailed(int currentDownloadIndex, int totalFilesToDownload,String failedFileName);
    }
}
