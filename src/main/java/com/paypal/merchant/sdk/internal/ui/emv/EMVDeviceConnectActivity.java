/*
 * Takes a Bluetooth device from the launching intent, shows a progress dialog while the card
 * reader manager connects to it, and reports the outcome through a static response handler that
 * callers set before starting the activity. Control runs from onCreate to
 * connectToBluetoothDevice, then through ReaderConnectHandler, whose status updates rewrite the
 * dialog text and whose completion closes the dialog and either reports success, reports an error
 * or starts a software update. Each report goes through sendSuccess or sendError, and both end the
 * activity with finish(). A reader disconnect seen by the registered connection listener also ends
 * it with an error, and onDestroy unregisters that listener and dismisses any dialog still open.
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

import com.paypal.merchant.sdk.CardReaderConnectionListener;
import com.paypal.merchant.sdk.CardReaderListener.ReaderConnectionTypes;
import com.paypal.merchant.sdk.CardReaderListener.ReaderTypes;
import com.paypal.merchant.sdk.CardReaderManager.ChipAndPinConnectionStatus;
import com.paypal.merchant.sdk.CardReaderManager.ChipAndPinSoftwareUpdateStatus;
import com.paypal.merchant.sdk.CardReaderManager.ChipAndPinStatusResponse;
import com.paypal.merchant.sdk.PayPalHereSDK;
import com.paypal.merchant.sdk.R;
import com.paypal.merchant.sdk.domain.ChipAndPinStatusUpdateHandler;
import com.paypal.merchant.sdk.domain.DefaultResponseHandler;
import com.paypal.merchant.sdk.domain.PPError;
import com.paypal.merchant.sdk.internal.util.Logging;

import java.util.List;

/**
 * Activity that connects to an EMV card reader over Bluetooth.
 */
public class EMVDeviceConnectActivity extends Activity implements CardReaderConnectionListener {
    
    private final static String LOG_TAG = EMVDeviceConnectActivity.class.getSimpleName();
    
    /**
     * Static, so it is shared by every instance and must be set through setResponseListener before
     * the activity starts; nothing here clears it, so a later launch reuses the same handler
     * unless it is replaced.
     */
    private static DefaultResponseHandler<BluetoothDevice, PPError<ChipAndPinConnectionStatus>> mResponseListener;
    
    /**
     * Static, and overwritten by onCreate on each launch whose intent carries the extra; the
     * software update and the success report both read it.
     */
    private static BluetoothDevice mSelectedBluetoothDevice = null;
    
    /**
     * Created in onCreate only after the intent check passes; showProgressDialog builds its dialog
     * from it, so it must be set before connectToBluetoothDevice runs.
     */
    private ContextThemeWrapper mAlertDialogTheme = null;
    private ProgressDialog mProgressDialog = null;
    private AlertDialog mCurrentDisplayDialog = null;
    
    /**
     * If this is never called or is given null, results are dropped, but sendSuccess and sendError
     * still finish the activity.
     */
    public static void setResponseListener(
            DefaultResponseHandler<BluetoothDevice, PPError<ChipAndPinConnectionStatus>> response) {
        Logging.d(LOG_TAG, "setResponseListener IN");
        EMVDeviceConnectActivity.mResponseListener = response;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logging.d(LOG_TAG, "onCreate IN");
        
        Intent intent = getIntent();
        // The extra key must match the one the launching code used, or the activity ends at once
        // with Disconnected.
        if (intent.hasExtra("INTENT_STRING_BLUETOOTH_DEVICE")) {
            mSelectedBluetoothDevice = intent
                    .getParcelableExtra("INTENT_STRING_BLUETOOTH_DEVICE");
        } else {
            Logging.e(LOG_TAG, "Error! Intent doesn't contain the bluetooth device..");
            // finish() only requests the finish, so onCreate returns here without setting the
            // layout, registering the listener or calling connectToBluetoothDevice().
            sendError(ChipAndPinConnectionStatus.Disconnected);
            return;
        }
        
        setContentView(R.layout.sdk_empy_layout);
        
        mAlertDialogTheme = new ContextThemeWrapper(this, R.style.SDKTheme_AlertDialog);
        // Registered before the connection starts so that a disconnect during connecting reaches
        // onPaymentReaderDisconnected; onDestroy removes it again.
        PayPalHereSDK.getCardReaderManager().registerCardReaderConnectionListener(this);
        connectToBluetoothDevice();
    }
    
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
    
    @Override
    protected void onStop() {
        super.onStop();
        Logging.d(LOG_TAG, "onStop IN");
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logging.d(LOG_TAG, "onDestroy IN");
        // Also runs when onCreate returned early without registering, because finish() still leads
        // to onDestroy.
        PayPalHereSDK.getCardReaderManager().unregisterCardReaderConnectionListener(this);
        
        if (mCurrentDisplayDialog != null) {
            mCurrentDisplayDialog.dismiss();
            mCurrentDisplayDialog = null;
        }
        
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }
    
    /**
     * Hands the device from the static field to the handler, then ends the activity.
     */
    private void sendSuccess() {
        if (mResponseListener != null) {
            // Send the response
            mResponseListener.onSuccess(mSelectedBluetoothDevice);
        }
        
        finish();
    }
    
    /**
     * Wraps the status in a PPError so the handler receives it as an error code.
     */
    private void sendError(ChipAndPinConnectionStatus error) {
        if (mResponseListener != null) {
            // Send the error
            mResponseListener.onError(new PPError<ChipAndPinConnectionStatus>(error));
        }
        
        finish();
    }
    
    private void showProgressDialog(String title, String message) {
        Logging.d(LOG_TAG, "showProgressDialog IN");
        
        // Depends on mAlertDialogTheme, so this is only valid after onCreate has passed the intent
        // check.
        mProgressDialog = new ProgressDialog(mAlertDialogTheme);
        
        if (title != null) {
            mProgressDialog.setTitle(title);
        }
        
        if (message != null) {
            mProgressDialog.setMessage(message);
        }
        
        // Neither a touch outside nor back dismisses it; it goes away only through
        // cancelProgressDialog or onDestroy.
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setCancelable(false);
        // runOnUiThread runs at once on the UI thread and posts otherwise, so this works from any
        // calling thread.
        runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                mProgressDialog.show();
            }
        });
    }
    
    /**
     * A null argument keeps the current text, and the call does nothing once the dialog has been
     * cancelled. For example, ConnectionInProgress passes a null title, so the "connecting" title
     * with the device name stays and only the message changes.
     */
    private void updateProgressDialog(String title, String message) {
        if (mProgressDialog != null) {
            if (title != null) {
                mProgressDialog.setTitle(title);
            }
        
            if (message != null) {
                mProgressDialog.setMessage(message);
            }
        }
    }
    
    private void cancelProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }
    
    /**
     * The update result becomes the connection result: success is reported as a connected device,
     * and any update error maps to ErrorSoftwareUpdateTriedAndFailed. The progress dialog has
     * already been cancelled by onCompleted when this runs.
     */
    private void startSoftwareUpdate() {
        // Initiate Software Update
        PayPalHereSDK
                .getCardReaderManager()
                .initiateSoftwareUpdate(
                        this,
                        mSelectedBluetoothDevice,
                        new DefaultResponseHandler<Boolean, PPError<ChipAndPinSoftwareUpdateStatus>>() {
                            
                            @Override
                            public void onSuccess(Boolean responseObject) {
                                Logging.d(LOG_TAG, "startSoftwareUpdate onSuccess");
                                sendSuccess();
                            }
                            
                            @Override
                            public void onError(PPError<ChipAndPinSoftwareUpdateStatus> error) {
                                Logging.d(LOG_TAG, "startSoftwareUpdate onFailure");
                                sendError(ChipAndPinConnectionStatus.ErrorSoftwareUpdateTriedAndFailed);
                            }
                        });
    }
    
    private void connectToBluetoothDevice() {
        // Reached when the extra exists but holds null.
        if (mSelectedBluetoothDevice == null) {
            Logging.e(LOG_TAG, "connectToBluetoothDevice Error!. Incoming device is null");
            
            sendError(ChipAndPinConnectionStatus.Disconnected);
        } else {
            Logging.d(LOG_TAG,
                    "connectToBluetoothDevice IN. Device: " + mSelectedBluetoothDevice.getName());
            
            // The title joins the connecting string, one space and the device name, and the
            // detecting string becomes the first message.
            String message = getString(R.string.sdk_dlg_title_connecting_device) + " "
                    + mSelectedBluetoothDevice.getName();
            
            showProgressDialog(message, getString(R.string.sdk_dlg_msg_detecting_device));
            
            // Initiate Connection
            PayPalHereSDK.getCardReaderManager().connectToDevice(mSelectedBluetoothDevice,
                    new ReaderConnectHandler());
        }
    }
    
    @Override
    public void onPaymentReaderConnected(ReaderTypes readerType, ReaderConnectionTypes transport) {
        Logging.d(LOG_TAG, "onPaymentReaderConnected readerType: " + readerType);
    }
    
    @Override
    public void onPaymentReaderDisconnected(ReaderTypes readerType) {
        Logging.d(LOG_TAG, "onPaymentReaderDisconnected readerType: " + readerType);
        // Ends the activity with Disconnected for any reader type the manager reports, while this
        // listener is registered.
        sendError(ChipAndPinConnectionStatus.Disconnected);
    }
    
    @Override
    public void onConnectedReaderNeedsSoftwareUpdate(boolean isUpdateOptional) {
        Logging.d(LOG_TAG, "onConnectedReadeeNeedsSoftwareUpdate isUpdateOptional: "
                + isUpdateOptional);
    }
    
    @Override
    public void onConnectedReaderSoftwareUpdateComplete() {
        Logging.d(LOG_TAG, "onConnectedReaderSoftwareUpdateComplete");
    }
    
    @Override
    public void onMultipleCardReadersConnected(List<ReaderTypes> connectedReaders) {
        Logging.d(LOG_TAG, "onMultipleCardReadersConnected");
    }
    
    @Override
    public void onActiveReaderChanged(ReaderTypes readerType) {
        Logging.d(LOG_TAG, "onActiveReaderChanged readerType: " + readerType);
    }
    
    /**
     * Receives the connection progress for the device passed to connectToDevice; statuses arrive
     * as the error code of updatedStatus even when the connection succeeds.
     */
    private class ReaderConnectHandler
    implements
    ChipAndPinStatusUpdateHandler<ChipAndPinStatusResponse, PPError<ChipAndPinConnectionStatus>> {
        
        @Override
        public void onInitiated(ChipAndPinStatusResponse object,
                PPError<ChipAndPinConnectionStatus> updatedStatus) {
            Logging.d(LOG_TAG, "ReaderConnectHandler onInitiated the Card reader connection");
        }
        
        @Override
        public void onStatusUpdated(ChipAndPinStatusResponse object,
                PPError<ChipAndPinConnectionStatus> updatedStatus) {
            // The status is read from updatedStatus; the response object is not used.
            ChipAndPinConnectionStatus info = updatedStatus.getErrorCode();
            
            Logging.d(LOG_TAG, "ReaderConnectHandler:onStatusUpdated: " + info.name());
            
            // Only these two statuses change the dialog message; every other update is just
            // logged.
            switch (info) {
            case ConnectionInProgress:
                updateProgressDialog(null, getString(R.string.sdk_dlg_msg_connecting_device));
                break;
            case ConnectedAndConfiguring:
                updateProgressDialog(null, getString(R.string.sdk_dlg_msg_configuring_device));
                break;
            
            default:
                break;
            }
        }
        
        @Override
        public void onCompleted(ChipAndPinStatusResponse object,
                PPError<ChipAndPinConnectionStatus> updatedStatus) {
            ChipAndPinConnectionStatus status = updatedStatus.getErrorCode();
            
            Logging.d(LOG_TAG, "ReaderConnectHandler:onCompleted: " + status.name());
            
            // The dialog is closed before the switch, so it is gone for every outcome, including
            // the software update path.
            cancelProgressDialog();
            
            switch (status) {
            // Required and recommended updates take the same path: the update starts without
            // asking the user.
            case ErrorSoftwareUpdateRequired:
                // Go to software update
                startSoftwareUpdate();
                
                break;
            case ErrorSoftwareUpdateRecommended:
                // Go to software update
                startSoftwareUpdate();
                
                break;
            case ConnectedAndReady:
                // Device in ready state
                sendSuccess();
                
                break;
            case Disconnected:
                sendError(ChipAndPinConnectionStatus.Disconnected);
                
                break;
            case ErrorBluetoothNotActiveListeningPort:
                sendError(ChipAndPinConnectionStatus.ErrorBluetoothNotActiveListeningPort);
                
                break;
            // For any other status the dialog is closed, but nothing is sent to the handler and
            // the activity stays open.
            default:
                break;
            }
        }
        
    }
    
}
