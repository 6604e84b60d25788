/*
 * Runs the card-reader software update screen: it checks that the reader is connected, asks for
 * its battery level, starts the update once the battery reply allows it, and then mirrors each
 * status callback on the phone screen, in analytics page views and, where the reader has a
 * display, on the reader. The battery listener registered in onCreate holds the start of the
 * update until the level reply arrives, gated by mBatteryLevelRequested. ReaderUpdateHandler
 * receives the progress callbacks and drives the title, step text, progress bars and result
 * dialogs. Every path ends in sendSuccess or sendError, which notify the static response listener
 * and finish the activity.
 */
package com.paypal.merchant.sdk.internal.ui.emv;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.paypal.merchant.sdk.CardReaderBatteryListener;
import com.paypal.merchant.sdk.CardReaderManager;
import com.paypal.merchant.sdk.PayPalHereSDK;
import com.paypal.merchant.sdk.R;
import com.paypal.merchant.sdk.domain.ChipAndPinStatusUpdateHandler;
import com.paypal.merchant.sdk.domain.DefaultResponseHandler;
import com.paypal.merchant.sdk.domain.PPError;
import com.paypal.merchant.sdk.internal.CardReaderManagerImpl;
import com.paypal.merchant.sdk.internal.SDKCore;
import com.paypal.merchant.sdk.internal.tracking.PageImpl;
import com.paypal.merchant.sdk.internal.tracking.TrackingPages;
import com.paypal.merchant.sdk.internal.ui.dialogs.SDKDialogBuilderWithTwoButtons;
import com.paypal.merchant.sdk.internal.ui.dialogs.SDKDialogManager;
import com.paypal.merchant.sdk.internal.ui.dialogs.SDKReaderDialogView;
import com.paypal.merchant.sdk.internal.util.Logging;

/**
 * Software update UI would be loaded as soon as this activity launched.
 * PPError would be sent to the response listener if any error occurs.
 */
public class EMVDeviceUpdateActivity extends Activity implements CardReaderBatteryListener {

    private final static String LOG_TAG = EMVDeviceUpdateActivity.class.getSimpleName();
    /**
     * Static, so it must be set through setResponseListener before the activity starts; it stays
     * set across activity instances, and a null value means results are only logged.
     */
    private static DefaultResponseHandler<Boolean, PPError<CardReaderManager.ChipAndPinSoftwareUpdateStatus>>
                                                            mResponseListener = null;
    private ContextThemeWrapper mAlertDialogTheme = null;
    private ProgressDialog mProgressDialog = null;
    /**
     * Holds whichever result or confirmation dialog was created last; each button listener
     * dismisses the dialog held here when it is clicked.
     */
    private AlertDialog mCurrentDisplayDialog = null;
    private TextView mTitleTextView, mStepTextView;
    private ProgressBar mCustomProgressbar, mDefaultProgressbar;
    /**
     * Set just before getBatteryLevel is requested and cleared by the first battery event that
     * answers it, so later battery events do not start the update a second time; a retry sets it
     * again.
     */
    private boolean mBatteryLevelRequested = false;
    /**
     * Kept between callbacks so that a RestartingTerminal update can repeat the last step numbers
     * it was given.
     */
    private int mCurrentStep, mTotalSteps;
    /**
     * Filled from the launching intent and passed to initiateSoftwareUpdate once the battery check
     * allows it.
     */
    public static BluetoothDevice mSelectedBluetoothDevice = null;
    /**
     * Stays null when the reader has no display, which turns every reader-side message into a
     * no-op.
     */
    private SDKDialogManager mReaderDialogManager;

    /**
     * Matched as substrings of upper-cased module names in the analytics reporters below.
     */
    private static final String MODULE = "RKI";
    private static final String MPI = "MPI";
    private static final String CONFIG = "CONFIG";

    /**
     * INDETERMINATE shows the custom bar; DEFAULT shows the default bar, the only one
     * updateProgress writes a percentage to.
     */
    private enum PROGRESS_BAR_TYPE {
        INDETERMINATE, //spinning progress
        DEFAULT
    };

    /**
     * Must be called before the activity is launched, since onCreate starts the update flow at
     * once and results go to whatever listener is stored at that time.
     */
    public static void setResponseListener(DefaultResponseHandler<Boolean,
                                    PPError<CardReaderManager.ChipAndPinSoftwareUpdateStatus>> response) {

        Logging.d(LOG_TAG, "setResponseListener IN");
        mResponseListener = response;
    }

    /**
     * Registers the battery listener before startSoftwareUpdateProcess requests the level, so the
     * reply that starts the update cannot arrive before a listener is in place.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logging.d(LOG_TAG, "onCreate IN");

        Intent intent = getIntent();

        // The views are looked up first because the failure dialog further down calls
        // updateProgress, which reads mDefaultProgressbar.
        setContentView(R.layout.sdk_software_update);
        mTitleTextView = (TextView) findViewById(R.id.id_title);
        mStepTextView = (TextView) findViewById(R.id.id_steps);
        mCustomProgressbar = (ProgressBar) findViewById(R.id.progress_bar_custom);
        mDefaultProgressbar = (ProgressBar) findViewById(R.id.progress_bar_default);

        // The device is read from the extra named INTENT_STRING_BLUETOOTH_DEVICE; without it the
        // failure dialog is queued with SoftwareUpdateFailedWithCause.
        if(intent.hasExtra("INTENT_STRING_BLUETOOTH_DEVICE")) {

            mSelectedBluetoothDevice =  (BluetoothDevice)
                    intent.getParcelableExtra("INTENT_STRING_BLUETOOTH_DEVICE");
        } else {
            Logging.e(LOG_TAG, "Error! Intent doesn't contain the bluetooth device..");

            showSoftwareUpdateFailureDialog(
                    CardReaderManager.ChipAndPinSoftwareUpdateStatus.SoftwareUpdateFailedWithCause);
        }

        PayPalHereSDK.getCardReaderManager().registerCardReaderBatteryListener(this);

        // Done before the update starts so that the first progress callbacks can already reach the
        // reader display.
        setupDialogManager();

        startSoftwareUpdateProcess();
    }

    /**
     * The reader view is attached only when doesTheReaderHaveADisplay reports true.
     */
    private void setupDialogManager() {
        CardReaderManagerImpl impl = (CardReaderManagerImpl)PayPalHereSDK.getCardReaderManager();

        if(impl.doesTheReaderHaveADisplay()) {

            mReaderDialogManager = new SDKDialogManager();

            //add the reader UI attached to the app
            mReaderDialogManager.addReaderDialogView(new SDKReaderDialogView());
        }
    }

    /**
     * Also the retry entry point from the failure dialog, so each attempt checks the connection
     * and the battery again; when disconnected, the update is cancelled and the activity finishes
     * with SoftwareUpdateFailedReaderDisconnected.
     */
    private void startSoftwareUpdateProcess() {
        if (isReaderConnected()) {
            mBatteryLevelRequested = true;
            //get battery level updates through here
            PayPalHereSDK.getCardReaderManager().getBatteryLevel();
        } else {
            //cancel the update as the reader is not connected
            PayPalHereSDK.getCardReaderManager().cancelSoftwareUpdate();

            sendError(CardReaderManager.ChipAndPinSoftwareUpdateStatus.SoftwareUpdateFailedReaderDisconnected);

            Logging.logSWUpdateErrorMessage(
                    "The terminal is disconnected with the app. Hence, quitting the update process.");
        }
    }

    //get the status of reader connectivity - true if reader is connected and vice versa.
    private boolean isReaderConnected() {

        return ((CardReaderManagerImpl)PayPalHereSDK.
                getCardReaderManager()).isMiuraReaderConnected();
    }

    /**
     * The lifecycle overrides below only log and defer to the platform; the update state lives in
     * the fields and callbacks.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Logging.d(LOG_TAG, "onStart IN");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logging.d(LOG_TAG, "onPause IN");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logging.d(LOG_TAG, "onResume IN");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Logging.d(LOG_TAG, "onConfigurationChanged IN");
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Undoes the registration made in onCreate, so battery events stop reaching this finished
     * activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        PayPalHereSDK.getCardReaderManager().unregisterCardReaderBatteryListener(this);
        Logging.d(LOG_TAG, "onDestroy IN");
    }

    /**
     * super is not called, so back never closes the screen directly; the user must confirm through
     * the cancel dialog.
     */
    @Override
    public void onBackPressed() {

        Logging.d(LOG_TAG, "onBackPressed");
        showSoftwareUpdateCancelDialog();
    }

    //display dialog once the software update is successful
    private void showSoftwareUpdateSuccessDialog() {

        // Fills the determinate bar and makes it the visible one before the success dialog
        // appears.
        updateProgress(100);

        SDKDialogBuilderWithTwoButtons builder = new SDKDialogBuilderWithTwoButtons(this);
        builder.setView(this);
        builder.setTitle(getString(R.string.sdk_actvy_sw_upd_title_successful));
        builder.setMessage(getString(R.string.sdk_actvy_sw_upd_msg_successful));
        builder.hideNegativeButton();

        // The dialog is created before its button listener is set; the listener reaches it through
        // mCurrentDisplayDialog, and only the OK click reports success and finishes.
        mCurrentDisplayDialog = builder.create();

        builder.setPositiveButtonClickListener(getString(R.string.sdk_OK), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logging.d(LOG_TAG, "SoftwareUpdateSuccessDialog positive button click");
                mCurrentDisplayDialog.dismiss();
                sendSuccess();
            }
        });

        // Routed through runOnUiThread so show() runs on the main thread whichever thread reached
        // this method.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mCurrentDisplayDialog.show();
            }
        });
    }

    //dialog with 'try again' and 'not now' options when the update fails
    private void showSoftwareUpdateFailureDialog(
            final CardReaderManager.ChipAndPinSoftwareUpdateStatus status) {

        updateProgress(0); //reset the progress(if any)

        SDKDialogBuilderWithTwoButtons builder = new SDKDialogBuilderWithTwoButtons(this);
        builder.setView(this);
        builder.setTitle(getString(R.string.sdk_actvy_sw_upd_title_failure));
        builder.setMessage(getString(R.string.sdk_actvy_sw_upd_msg_failure));

        mCurrentDisplayDialog = builder.create();

        // Try again records a retry page view and restarts from the connection and battery check.
        builder.setPositiveButtonClickListener(getString(R.string.sdk_try_again), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logging.d(LOG_TAG, "SoftwareUpdateFailureDialog positive button click");

                reportPageView(TrackingPages.SoftwareUpdate.UpdatesRetried); //report to analytics
                mCurrentDisplayDialog.dismiss();
                startSoftwareUpdateProcess();
            }
        });

        // Not now finishes the activity with the status passed into this dialog, for example
        // KeyInjectionFailedWithCause.
        builder.setNegativeButtonClickListener(getString(R.string.sdk_not_now), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logging.d(LOG_TAG, "SoftwareUpdateFailureDialog negative button click");
                mCurrentDisplayDialog.dismiss();
                sendError(status);
            }
        });

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mCurrentDisplayDialog.show();
            }
        });
    }

    //dialog for 'cancel' option when update is going on hence keeping in user loop
    private void showSoftwareUpdateCancelDialog() {
        // Stop cancels the update and finishes with SoftwareUpdateCancelled; the other button only
        // closes the dialog and lets the update carry on.
        SDKDialogBuilderWithTwoButtons builder = new SDKDialogBuilderWithTwoButtons(this);
        builder.setView(this);
        builder.setTitle(getString(R.string.sdk_actvy_sw_upd_title_update));
        builder.setMessage(getString(R.string.sdk_actvy_sw_upd_msg_cancel));

        mCurrentDisplayDialog = builder.create();
        builder.setPositiveButtonClickListener(getString(R.string.sdk_actvy_sw_upd_title_stop), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logging.d(LOG_TAG, "showSoftwareUpdateCancelDialog stop button click");
                mCurrentDisplayDialog.dismiss();
                // The reader update is cancelled before the listener is told, and sendError then
                // finishes the activity.
                PayPalHereSDK.getCardReaderManager().cancelSoftwareUpdate();
                sendError(CardReaderManager.ChipAndPinSoftwareUpdateStatus.SoftwareUpdateCancelled);
            }
        });

        builder.setNegativeButtonClickListener(getString(R.string.sdk_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logging.d(LOG_TAG, "showSoftwareUpdateCancelDialog cancel button click");
                mCurrentDisplayDialog.dismiss();
            }
        });

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mCurrentDisplayDialog.show();
            }
        });
    }

    /**
     * Offers only OK, which finishes with SoftwareUpdateFailedLowBattery; no retry is given from
     * here.
     */
    private void showSoftwareUpdateLowbatteryDialog() {
        SDKDialogBuilderWithTwoButtons builder = new SDKDialogBuilderWithTwoButtons(this);
        builder.setView(this);
        builder.setTitle(getString(R.string.sdk_actvy_sw_upd_title_failure));
        builder.setMessage(getString(R.string.sdk_actvy_sw_upd_msg_low_battery));
        builder.hideNegativeButton();

        mCurrentDisplayDialog = builder.create();

        builder.setPositiveButtonClickListener(getString(R.string.sdk_OK), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logging.d(LOG_TAG, "SoftwareUpdateSuccessDialog positive button click");
                mCurrentDisplayDialog.dismiss();
                sendError(CardReaderManager.ChipAndPinSoftwareUpdateStatus.SoftwareUpdateFailedLowBattery);
            }
        });

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mCurrentDisplayDialog.show();
            }
        });
    }

    //send out the success response to the merchant app
    private void sendSuccess() {

        Logging.logSWUpdateInfoMessage("Software update was successful.");

        // With no listener set, the outcome is only logged before the activity closes.
        if (mResponseListener != null) {
            mResponseListener.onSuccess(true);
        }

        // Finishing triggers onDestroy, which removes the battery listener.
        finish();
    }

    //send out error in request to the merchant app
    private void sendError(final CardReaderManager.ChipAndPinSoftwareUpdateStatus status) {

        Logging.logSWUpdateErrorMessage("Software update failed with status : " + status);

        // The status is wrapped as the error code of a new PPError for the caller.
        if (mResponseListener != null) {
            mResponseListener.onError(new PPError
                    <CardReaderManager.ChipAndPinSoftwareUpdateStatus>(status));
        }

        finish();
    }

    /**
     * Ids of zero or less leave the current title unchanged.
     */
    private void showTitleTextMessage(final int msgId) {

        if(msgId > 0) {
            mTitleTextView.setText(msgId);
        }
    }

    //example: Step 1 of 2
    private void showStepTextMessage(final int step, final int totalSteps) {

        // A step of zero or less, such as the -1 sent at SoftwareUpdateBegin, hides the step line
        // while keeping its layout space.
        if(step <= 0){
            mStepTextView.setVisibility(View.INVISIBLE);
        } else {

            // The literal texts $1d and $2d in the resource are replaced by plain string
            // replacement, not format(); for step 2 of 3 they become 2 and 3.
            String stepsStr = getString(R.string.sdk_actvy_sw_upd_msg_step_in_progress);

            //replace and make $1d as "1" (ex: Step progress 1 of 2)
            stepsStr = stepsStr.replace("$1d", String.valueOf(step));

            //replace and make $2d as "2" (ex: Step progress 1 of 2)
            stepsStr = stepsStr.replace("$2d", String.valueOf(totalSteps));

            mStepTextView.setVisibility(View.VISIBLE);
            mStepTextView.setText(stepsStr);
        }
    }

    //example: Step 1 of 2
    private void showDownloadStepTextMessage(final int currentFile, final int totalFiles) {

        // Unlike the step text, this line is always shown, even when both counts parsed as 0.
        String stepsStr = getString(R.string.sdk_actvy_sw_upd_msg_downloading);

        //replace and make $1d as "1" (ex: Step progress 1 of 2)
        stepsStr = stepsStr.replace("$1d", String.valueOf(currentFile));

        //replace and make $2d as "2" (ex: Step progress 1 of 2)
        stepsStr = stepsStr.replace("$2d", String.valueOf(totalFiles));

        mStepTextView.setVisibility(View.VISIBLE);
        mStepTextView.setText(stepsStr);
    }

    /**
     * Visibility is swapped only when the wanted bar is currently INVISIBLE, so repeated calls for
     * the same type change nothing.
     */
    private void showProgressbar(final PROGRESS_BAR_TYPE progressBarType) {

        if (progressBarType == PROGRESS_BAR_TYPE.INDETERMINATE) {

            if (mCustomProgressbar
                    .getVisibility() == View.INVISIBLE) {

                mDefaultProgressbar.setVisibility(View.INVISIBLE);
                mCustomProgressbar.setVisibility(View.VISIBLE);
            }
        } else {

            if(mDefaultProgressbar
                    .getVisibility() == View.INVISIBLE) {

                mCustomProgressbar.setVisibility(View.INVISIBLE);
                mDefaultProgressbar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Makes the determinate bar visible first, so any percentage written here is seen;
     * updateProgress(0) doubles as a reset.
     */
    private void updateProgress(final int percentage) {

        if(mDefaultProgressbar.getVisibility() != View.VISIBLE){
            showProgressbar(PROGRESS_BAR_TYPE.DEFAULT);
        }

        mDefaultProgressbar.setProgress(percentage);
    }

    /**
     * The battery level comes as text in the detailed message; only the reply to this activity's
     * own request starts the update.
     */
    @Override
    public void onBatteryEvent(PPError<CardReaderBatteryListener.CardReaderBatteryEvents> e) {

        CardReaderBatteryListener.CardReaderBatteryEvents event = e.getErrorCode();

        Logging.d(LOG_TAG, "onCardReaderEvent Event: " + event);

        switch (event) {

            case LowBattery:
            case ChargedBattery:
            case OnBattery: {

                // Clearing the flag first means a second battery event, for example a change from
                // OnBattery to LowBattery, is ignored.
                if (mBatteryLevelRequested) {

                    mBatteryLevelRequested = false;

                    //create battery level from string to int format
                    int batteryLevel = Integer.parseInt(e.getDetailedMessage());

                    // A level below 20 blocks the update: 15 shows the low battery dialog, while
                    // 20 or more starts it.
                    if(20 > batteryLevel) {

                        //battery too low for the update: show the low battery dialog
                        showSoftwareUpdateLowbatteryDialog();

                    } else {

                        PayPalHereSDK.getCardReaderManager().
                                initiateSoftwareUpdate(mSelectedBluetoothDevice, new ReaderUpdateHandler());
                    }
                }

            } break;

            // While charging, the level is not checked and the update starts at once.
            case ChargingBattery: {

                if (mBatteryLevelRequested) {

                    mBatteryLevelRequested = false;

                    PayPalHereSDK.getCardReaderManager().
                            initiateSoftwareUpdate(mSelectedBluetoothDevice, new ReaderUpdateHandler());
                }

            } break;
        }
    }

    //show software update in progress information on the reader screen
    private void showProgressMessageOnReader(final int messageId) {

        // Needs both a reader display and a positive resource id; otherwise nothing is sent.
        if(mReaderDialogManager != null && messageId > 0) {
            mReaderDialogManager.showSoftwareUpdateDialogOnReader(this, messageId);
        }
    }

    private void showSoftwareUpdateFailureMessageOnReader() {

        //software update or key injection failed
        showProgressMessageOnReader(R.string.sdk_reader_sw_update_failed);
    }

    private void showSoftwareUpdateCompletedMessageOnReader() {

        //back to idle screen
        showProgressMessageOnReader(R.string.sdk_reader_idle);
    }

    //reports which modules (OS, RKI, MPI, CONFIG) need an update
    private void reportPreInstall(String detailedMessage) {

        // Each comma-separated token of the module list sets flags; for "OS,MPI" the token OS sets
        // os and MPI sets mpi.
        boolean rki = false, mpi = false, config = false, os = false;

        if (detailedMessage != null) {
            String [] strs = detailedMessage.split(",");
            for (int i = 0; i < strs.length; i++) {
                // RKI is checked on its own, so a token containing it also falls through to the
                // chain below and sets os, since it contains neither MPI nor CONFIG.
                if (strs[i].toUpperCase().contains(MODULE)) {
                    rki = true;
                }
                // A token containing MPI is never counted as CONFIG or OS, because the later
                // checks are else branches.
                if (strs[i].toUpperCase().contains(MPI)) {
                    mpi = true;
                } else if (strs[i].toUpperCase().contains(CONFIG)) {
                    config = true;
                } else {
                    os = true;
                }
            }
            // An RKI token adds an uninitialized-reader page view besides the module combination
            // page view.
            if (rki) {
                reportPageView(TrackingPages.SoftwareUpdate.UpdatesCardReaderUninitialized);
            }
            // Tested from widest to narrowest so one page view is logged; for "OS,MPI" the os and
            // mpi branch gives UpdatesRequireOSMPI.
            if (config && mpi && os) {
                reportPageView(TrackingPages.SoftwareUpdate.UpdatesRequireOSMPIConfig);
            } else if (config && mpi) {
                reportPageView(TrackingPages.SoftwareUpdate.UpdatesRequireMPIConfig);
            } else if (config && os) {
                reportPageView(TrackingPages.SoftwareUpdate.UpdatesRequireOSConfig);
            } else if (os && mpi) {
                reportPageView(TrackingPages.SoftwareUpdate.UpdatesRequireOSMPI);
            } else if (config) {
                reportPageView(TrackingPages.SoftwareUpdate.UpdatesRequireOnlyConfig);
            } else if (mpi) {
                reportPageView(TrackingPages.SoftwareUpdate.UpdatesRequireOnlyMPI);
            } else if (os) {
                reportPageView(TrackingPages.SoftwareUpdate.UpdatesRequireOnlyOS);
            }
        }
    }

    /**
     * A null name logs nothing; any other name without MPI or CONFIG counts as an OS install, MPI
     * being tested first.
     */
    private void reportCompletedInstall(String moduleName) {
        if (moduleName != null) {
            if (moduleName.toUpperCase().contains(MPI)) {
                reportPageView(TrackingPages.SoftwareUpdate.UpdatesMPI);
            } else if (moduleName.toUpperCase().contains(CONFIG)) {
                reportPageView(TrackingPages.SoftwareUpdate.UpdatesConfig);
            } else {
                reportPageView(TrackingPages.SoftwareUpdate.UpdatesOS);
            }
        }
    }

    /**
     * Checked in the order MPI, CONFIG, RKI, then OS; the literal "RKI" from the key injection
     * cases reaches UpdatesRKIFailed, and a null name logs the generic failure.
     */
    private void reportFailedInstall(String moduleName) {
        if (moduleName == null) {
            reportPageView(TrackingPages.SoftwareUpdate.UpdatesFailed);
        } else if (moduleName.toUpperCase().contains(MPI)) {
            reportPageView(TrackingPages.SoftwareUpdate.UpdatesMPIFailed);
        } else if (moduleName.toUpperCase().contains(CONFIG)) {
            reportPageView(TrackingPages.SoftwareUpdate.UpdatesConfigFailed);
        } else if (moduleName.toUpperCase().contains(MODULE)) {
            reportPageView(TrackingPages.SoftwareUpdate.UpdatesRKIFailed);
        } else {
            reportPageView(TrackingPages.SoftwareUpdate.UpdatesOSFailed);
        }
    }

    /**
     * Single entry point for analytics page views, used by the dialogs, the reporters and the
     * update handler.
     */
    private void reportPageView(PageImpl page) {

        SDKCore.getTrackingService().logPageView(page);
    }

    /**
     * Receives the reader software update progress and updates the screen and the reader display.
     */
    private class ReaderUpdateHandler implements ChipAndPinStatusUpdateHandler
            <CardReaderManager.ChipAndPinStatusResponse, PPError<CardReaderManager.ChipAndPinSoftwareUpdateStatus>> {

        /**
         * Only tells the reader display that the update is being prepared; the phone screen is
         * left as it is until status updates arrive.
         */
        @Override
        public void onInitiated(final CardReaderManager.ChipAndPinStatusResponse response,
                                final PPError<CardReaderManager.ChipAndPinSoftwareUpdateStatus> error) {

            Logging.d(LOG_TAG, "ReaderUpdateHandler:onInitiated IN");

            //send the preparing update message to EMV reader device
            showProgressMessageOnReader(R.string.sdk_reader_sw_update_preparing);
        }

        /**
         * The status travels as the error code of the PPError, with numbers in its detail code and
         * detailed message; the meaning of those two strings depends on the status.
         */
        @Override
        public void onStatusUpdated(final CardReaderManager.ChipAndPinStatusResponse response,
                                    final PPError<CardReaderManager.ChipAndPinSoftwareUpdateStatus> error) {

            CardReaderManager.ChipAndPinSoftwareUpdateStatus status = error.getErrorCode();

            Logging.d(LOG_TAG, "ReaderUpdateHandler:onStatusUpdated: status: " + status.name());

            switch (status){

                // Here the detailed message holds the total step count and the detail code the
                // comma-separated list of modules to install.
                case SoftwareUpdateBegin:{

                    showTitleTextMessage(R.string.sdk_actvy_sw_upd_title_preparing);
                    showStepTextMessage(-1,-1);
                    showProgressbar(PROGRESS_BAR_TYPE.INDETERMINATE);

                    //get the total steps
                    String totalSteps = error.getDetailedMessage();

                    // An empty or null count keeps the previous mTotalSteps.
                    if (totalSteps != null && totalSteps.length() > 0) {
                        mTotalSteps = Integer.valueOf(totalSteps);
                    }

                    // update the PreInstall items needed
                    reportPreInstall(error.getDetailErrorCode());

                    //send the reader the preparing update message
                    showProgressMessageOnReader(R.string.sdk_reader_sw_update_preparing);

                } break;

                //start of the installation of modules like MPI, Config, OS
                case InstallOfNewModuleBegin: { //install of new module begin

                    //get the step of installation
                    String currentStepStr = error.getDetailErrorCode();
                    // The detail code carries the current step and the detailed message the total;
                    // missing values keep the last ones stored.
                    if (currentStepStr != null && currentStepStr.length() > 0 ) {
                        mCurrentStep = Integer.valueOf(currentStepStr);
                    }
                    //get the total steps
                    String totalStepsStr = error.getDetailedMessage();
                    if (totalStepsStr != null && totalStepsStr.length() > 0 ) {
                        mTotalSteps = Integer.valueOf(totalStepsStr);
                    }
                    showTitleTextMessage(R.string.sdk_actvy_sw_upd_title_installing);
                    showStepTextMessage(mCurrentStep, mTotalSteps);
                    showProgressbar(PROGRESS_BAR_TYPE.INDETERMINATE);

                    //send the reader the installation update message
                    showProgressMessageOnReader(R.string.sdk_reader_sw_update_installing);

                } break;

                //details of the installation of the modules in terms of progress
                case InstallInProgress :{ //install in progress (percentage)
                    String currentBytesStr = error.getDetailErrorCode();
                    int currentBytes = 0;
                    if (currentBytesStr != null && currentBytesStr.length() > 0) {
                        currentBytes = Integer.valueOf(currentBytesStr);
                    }
                    String totalBytesStr = error.getDetailedMessage();
                    int totalBytes = 0;
                    if (totalBytesStr != null && totalBytesStr.length() > 0) {
                        totalBytes = Integer.valueOf(totalBytesStr);
                    }
                    // Bytes done over total bytes: 512 of 2048 gives 0.25, so updateProgress
                    // receives 25.
                    double val = currentBytes/(double)totalBytes;
                    //update software progress percentage for the app
                    updateProgress((int)(100 * val));
                } break;

                // Only analytics change here; the detail code names the module, routed through
                // reportCompletedInstall.
                case InstallOfCurrentStepComplete : { //install of current step complete
                    //update analytics
                    reportCompletedInstall(error.getDetailErrorCode());
                } break;

                case FetchingTerminalKeys : { //pause with indeterminate progress
                    showProgressbar(PROGRESS_BAR_TYPE.INDETERMINATE);

                    //send reader initializing update message
                    showProgressMessageOnReader(R.string.sdk_reader_sw_update_initializing);

                } break;

                case KeyInjectionInProgress : { // pause with indeterminate progress
                    //update UI with key injection UI
                    showTitleTextMessage(R.string.sdk_actvy_sw_upd_title_initializing);
                    showProgressbar(PROGRESS_BAR_TYPE.INDETERMINATE);

                    reportPageView(TrackingPages.SoftwareUpdate.UpdatesRKI);

                    //send reader initializing update message
                    showProgressMessageOnReader(R.string.sdk_reader_sw_update_initializing);

                } break;

                // Reuses the step numbers stored by the last InstallOfNewModuleBegin.
                case RestartingTerminal : { //Restarting terminal
                    showTitleTextMessage(R.string.sdk_actvy_sw_upd_title_rebooting);

                    reportPageView(TrackingPages.SoftwareUpdate.UpdatesReboot);

                    showStepTextMessage(mCurrentStep, mTotalSteps);
                    showProgressbar(PROGRESS_BAR_TYPE.INDETERMINATE);

                    //send restarting update message
                    showProgressMessageOnReader(R.string.sdk_reader_sw_update_restarting);

                } break;

                // The detail code is the current file and the detailed message the file count;
                // missing values become 0 and still show.
                case DownloadInProgress: {
                    String currentFileStr = error.getDetailErrorCode();
                    int currentFile = 0;
                    if (currentFileStr != null && currentFileStr.length() > 0) {
                        currentFile = Integer.valueOf(currentFileStr);
                    }
                    String totalFilesStr = error.getDetailedMessage();
                    int totalFiles = 0;
                    if (totalFilesStr != null && totalFilesStr.length() > 0) {
                        totalFiles = Integer.valueOf(totalFilesStr);
                    }
                    showDownloadStepTextMessage(currentFile, totalFiles);
                    reportPageView(TrackingPages.SoftwareUpdate.UpdatesDownloading);
                    showProgressbar(PROGRESS_BAR_TYPE.INDETERMINATE);

                    //send downloading update message
                    showProgressMessageOnReader(R.string.sdk_reader_sw_update_downloading);

                } break;

                case ProgressOfCurrentFileDownload: {
                    int bytesSoFar = Integer.parseInt(error.getDetailErrorCode());
                    int totalBytes = Integer.parseInt(error.getDetailedMessage());

                    // The same ratio as during install: 300 of 1200 bytes gives 0.25 and a
                    // progress of 25.
                    double val = bytesSoFar/(double)totalBytes;
                    //update software progress percentage for the app
                    updateProgress((int)(100 * val));
                } break;

                // Marks the file as fully downloaded on the determinate bar.
                case EndDownloadingFile : {
                    // the file download is complete
                    updateProgress(100);
                } break;

                // Shows the success dialog without the analytics and reader idle message that
                // onCompleted adds for the same status.
                case UpdatedAndReady : { //updated and ready, success
                    showSoftwareUpdateSuccessDialog();
                } break;

                // Both key injection failures log an RKI failure, since reportFailedInstall maps
                // the literal "RKI" to UpdatesRKIFailed.
                case KeyInjectionFailedWithCause : {
                    showSoftwareUpdateFailureDialog(CardReaderManager.ChipAndPinSoftwareUpdateStatus.KeyInjectionFailedWithCause);
                    reportFailedInstall("RKI");
                } break;

                case KeyInjectionFailedUnknownError : {
                    showSoftwareUpdateFailureDialog(CardReaderManager.ChipAndPinSoftwareUpdateStatus.KeyInjectionFailedUnknownError);
                    reportFailedInstall("RKI");
                } break;

                // The detail code names the failed module; a null value logs the generic failure
                // page view.
                case SoftwareUpdateFailedWithCause : {
                    showSoftwareUpdateFailureDialog(CardReaderManager.ChipAndPinSoftwareUpdateStatus.SoftwareUpdateFailedWithCause);
                    //update analytics pass detailed message for module.
                    reportFailedInstall(error.getDetailErrorCode());
                } break;

                // No module is known here, so the generic failure page view is logged directly.
                case SoftwareUpdateFailedUnknownError : {
                    reportPageView(TrackingPages.SoftwareUpdate.UpdatesFailed);
                    showSoftwareUpdateFailureDialog(CardReaderManager.ChipAndPinSoftwareUpdateStatus.SoftwareUpdateFailedUnknownError);
                } break;
            }
        }

        /**
         * The final callback: beside the dialog it logs a completion or failure page view and puts
         * a final message on the reader display.
         */
        @Override
        public void onCompleted(final CardReaderManager.ChipAndPinStatusResponse response,
                                final PPError<CardReaderManager.ChipAndPinSoftwareUpdateStatus> error) {

            CardReaderManager.ChipAndPinSoftwareUpdateStatus status = error.getErrorCode();

            Logging.d(LOG_TAG, "ReaderUpdateHandler:onCompleted: status: " + status.name());

            switch (status){

                // The reader is returned to its idle screen after success.
                case UpdatedAndReady : { //updated and ready, success
                    reportPageView(TrackingPages.SoftwareUpdate.UpdatesComplete);
                    showSoftwareUpdateSuccessDialog();

                    //send the reader updated and ready message
                    showSoftwareUpdateCompletedMessageOnReader();

                } break;

                // Each failure status below offers the retry dialog with that status and shows the
                // failure message on the reader.
                case KeyInjectionFailedWithCause : {

                    reportPageView(TrackingPages.SoftwareUpdate.UpdatesFailed);

                    showSoftwareUpdateFailureDialog(CardReaderManager.ChipAndPinSoftwareUpdateStatus.KeyInjectionFailedWithCause);

                    //send the reader software update or key injection failed message
                    showSoftwareUpdateFailureMessageOnReader();

                } break;

                case KeyInjectionFailedUnknownError : {
                    reportPageView(TrackingPages.SoftwareUpdate.UpdatesFailed);

                    showSoftwareUpdateFailureDialog(CardReaderManager.ChipAndPinSoftwareUpdateStatus.KeyInjectionFailedUnknownError);

                    //send the reader software update or key injection failed message
                    showSoftwareUpdateFailureMessageOnReader();

                } break;

                case SoftwareUpdateFailedWithCause : {
                    reportPageView(TrackingPages.SoftwareUpdate.UpdatesFailed);
                    showSoftwareUpdateFailureDialog(CardReaderManager.ChipAndPinSoftwareUpdateStatus.SoftwareUpdateFailedWithCause);

                    //send the reader software update or key injection failed message
                    showSoftwareUpdateFailureMessageOnReader();
                } break;

                case SoftwareUpdateFailedUnknownError : {
                    reportPageView(TrackingPages.SoftwareUpdate.UpdatesFailed);
                    showSoftwareUpdateFailureDialog(CardReaderManager.ChipAndPinSoftwareUpdateStatus.SoftwareUpdateFailedUnknownError);

                    //send the reader software update or key injection failed message
                    showSoftwareUpdateFailureMessageOnReader();
                } break;

            }
        }
    }
}
