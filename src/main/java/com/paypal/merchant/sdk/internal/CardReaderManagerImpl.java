/*
 * Coordinates the card readers the SDK can drive. It forwards payment commands to the reader
 * collection and to mBond, runs the connect and software-version check of a Bluetooth chip and pin
 * reader through a setup manager, and runs that reader's software update through a reader updater.
 * Callbacks from these components are wrapped in UIThreadCall runnables and posted to a
 * main-looper Handler, so listeners and status handlers mostly run on the UI thread in posting
 * order. Shared state is the reader metadata, the modules still to install and
 * mCurrentListenerForEMVDevice, which records whether the setup manager, the updater or the
 * steady-state reader currently consumes terminal status. A Bluetooth connect must come before
 * initiateSoftwareUpdate for the same device name, because the update uses the device, metadata
 * and module list that the connect produced.
 */
package com.paypal.merchant.sdk.internal;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;

import com.paypal.merchant.sdk.CardReaderBatteryListener;
import com.paypal.merchant.sdk.CardReaderConnectionListener;
import com.paypal.merchant.sdk.CardReaderListener;
import com.paypal.merchant.sdk.CardReaderManager;
import com.paypal.merchant.sdk.PayPalHereSDK;
import com.paypal.merchant.sdk.domain.ChipAndPinDecisionEvent;
import com.paypal.merchant.sdk.domain.ChipAndPinStatusUpdateHandler;
import com.paypal.merchant.sdk.domain.Constants;
import com.paypal.merchant.sdk.domain.Currency;
import com.paypal.merchant.sdk.domain.DefaultResponseHandler;
import com.paypal.merchant.sdk.domain.DeviceCompatibility;
import com.paypal.merchant.sdk.domain.EMVDeviceData;
import com.paypal.merchant.sdk.domain.Merchant;
import com.paypal.merchant.sdk.domain.PPError;
import com.paypal.merchant.sdk.domain.SecureCreditCard;
import com.paypal.merchant.sdk.internal.domain.CardReaderInfo;
import com.paypal.merchant.sdk.internal.domain.ChipAndPinDecisionEventImpl;
import com.paypal.merchant.sdk.internal.ui.emv.EMVDeviceConnectActivity;
import com.paypal.merchant.sdk.internal.ui.emv.EMVDeviceUpdateActivity;
import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.merchant.sdk.internal.util.StringUtil;
import com.paypal.merchant.sdk.readers.chipnpin.MiuraMetaData;
import com.paypal.merchant.sdk.readers.chipnpin.MiuraReader;
import com.paypal.merchant.sdk.readers.chipnpin.MiuraReaderUpdater;
import com.paypal.merchant.sdk.readers.chipnpin.MiuraReaderUpdaterStates;
import com.paypal.merchant.sdk.readers.chipnpin.MiuraSetupManager;
import com.paypal.merchant.sdk.readers.chipnpin.MiuraSoftwareUpdateModule;
import com.paypal.merchant.sdk.readers.chipnpin.MiuraSupport.Bond;
import com.paypal.merchant.sdk.readers.chipnpin.MiuraSupport.PaymentApplication;
import com.paypal.merchant.sdk.readers.common.CreditCardReaders;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The CardReaderManagerImpl is an internal singleton class that manages payment peripherals
 * to accept payments and register for payment events. Currently an implementation is provided for
 * a bluetooth chip-n-pin reader, magnetic swipe reader, and audio jack support.
 */

public class CardReaderManagerImpl implements CardReaderManager {

    private final static String LOG_TAG = CardReaderManagerImpl.class.getSimpleName();

    private static CardReaderManagerImpl sCardReaderManager = null; // The instance of this class

    final Handler mHandler;
    private CreditCardReaders mCreditCardsReader; // provides card readers to the merchant
    private CopyOnWriteArrayList<CardReaderListener> mPeripheralsObserver; // observers of reader events
    /**
     * Battery events from both the steady-state reader path and the setup-manager path end here.
     * Copy-on-write lists let a listener unregister from inside its own callback while run()
     * iterates a snapshot of the list.
     */
    private CopyOnWriteArrayList<CardReaderBatteryListener> mBatteryObservers;
    /**
     * These listeners get connect, disconnect, active-reader-change, multiple-reader and
     * software-update notices. Registration rejects null and duplicate entries.
     */
    private CopyOnWriteArrayList<CardReaderConnectionListener> mConnectionObservers;

    /**
     * Each keyboard listener has a single slot: registering replaces the previous listener and
     * unregistering sets the slot to null. Only the private listener gets numeric keypad data;
     * confirm, cancel and back-arrow presses go to both.
     */
    private CardReaderKeyboardListener mPrivateCardReaderKeyboardListeners;
    private CardReaderManager.CardReaderEventListener mPublicCardReaderKeyboardListeners;

    /**
     * Command channel to the terminal for transactions, screen output, tip entry, authorisation
     * responses and disconnect. During a software update its terminal status listener is switched
     * to the updater.
     */
    private Bond mBond;
    /**
     * Modules still to install. setupCompleted sets this list and
     * onSuccessfulUpdateConfirmationCheckFailed replaces it; initiateSoftwareUpdate hands it to
     * the updater. It may be null.
     */
    private ArrayList<MiuraSoftwareUpdateModule> mModulesToUpdate;
    /**
     * Created on the first Bluetooth connect and reused for every later one.
     */
    private MiuraSetupManager mSetupManager;
    /**
     * Metadata of the connected chip and pin reader. metaDataAvailable and
     * onTerminalReadyForTransaction set it, and a chip and pin disconnect clears it. Null drives
     * the fallbacks in getEMVDeviceData, getCardReaderSoftwareUpdateStatus,
     * isMandatoryUpdateRequired and doesTheReaderHaveADisplay.
     */
    private MiuraMetaData mDeviceMetaData;
    /**
     * Stays true until the first connect that finds a stored reader name. After that, connects in
     * this process skip the software version check.
     */
    private boolean mFreshAppLaunch;

    private CardReaderListener.ReaderTypes mCurrentReaderType;
    /**
     * Transport reported by the latest reader detection. autoConnectToDevice reconnects Bluetooth
     * only when this value is Bluetooth.
     */
    private CardReaderListener.ReaderConnectionTypes mLastActivePort;
    /**
     * Wall-clock milliseconds at which setupCompleted last received the module list; it is -1
     * until then.
     */
    private long mLastReceivedTimeOfModuleToUpdate = -1;
    /**
     * Loaded from preferences only in the constructor, defaulting to UNKNOWN_PREFS_VALUE.
     * setupCompleted writes the preference but not this field, so a newly stored name is seen only
     * by a later instance.
     */
    private String mLastKnownConnectionName;

    /**
     * This preference file and its keys keep the last connected reader name and the time of the
     * last software version check across launches.
     */
    private final String CARDREADER_PREFS_NAME = "CardReaderPrefs";
    private final String LAST_CONNECTED_DEVICE_NAME = "lastConnectedDeviceName";
    private final String LAST_SOFTWARE_VERSION_CHECKED_TIME = "lastTimeOfSoftwareVersionCheck";
    /**
     * Substring that a Bluetooth device name must contain before connectToDevice accepts it; the
     * stored name must also contain it to count as a known reader.
     */
    private final String PAYPAL_READER_IDENTIFIER = "PayPal";
    private final String UNKNOWN_PREFS_VALUE = "Unknown";
    /**
     * Decided on each connect and read again in setupCompleted, which clears it after saving the
     * check time, so the time is written once per checked connection.
     */
    private boolean mNeedSoftwareVersionCheck;

    /**
     * setupCompleted copies the device being connected into this field once setup reaches a
     * connected state, including the update-required and update-recommended ones. A disconnect
     * does not change it.
     */
    private BluetoothDevice mLastConnectedDevice;

    /**
     * Handler from the latest Bluetooth connectToDevice. ConnectionUpdateMessage reads it when it
     * runs, and autoConnectToDevice reuses it to reconnect.
     */
    ChipAndPinStatusUpdateHandler<CardReaderManager.ChipAndPinStatusResponse, PPError<CardReaderManager.ChipAndPinConnectionStatus>> mConnectionHandler;
    /**
     * Handler from the latest initiateSoftwareUpdate. notifyUpdateListener drops progress while it
     * is null, and cancelSoftwareUpdate relies on that to silence the update.
     */
    ChipAndPinStatusUpdateHandler<CardReaderManager.ChipAndPinStatusResponse, PPError<CardReaderManager.ChipAndPinSoftwareUpdateStatus>> mSoftwareUpdateStatusHandler;
    /**
     * Created on the first software update and then kept, so setupCompleted can ask it whether an
     * install is still in progress and resume that install.
     */
    private MiuraReaderUpdater mReaderUpdater;
    /**
     * Set at the end of the Bluetooth connectToDevice. initiateSoftwareUpdate accepts only a
     * device with the same name, and setupCompleted stores this name and copies the device into
     * mLastConnectedDevice.
     */
    private BluetoothDevice mDeviceInConnection;
    private MiuraInitController mInitController;
    /**
     * Sum of the install time estimates of mModulesToUpdate. setupCompleted computes it, and it is
     * sent as the detail of update-required and update-recommended connection statuses.
     */
    private int mTotalEstimatedTimeOfUpdate;

    /**
     * Names the component that currently consumes terminal status. getBatteryLevel forwards a
     * request only under READER or SETUP_MANAGER, so during an update or before any connect a
     * request gets no answer.
     */
    private enum CurrentListenerForEMVDevice {
        SETUP_MANAGER,
        READER_UPDATER,
        READER,
        NONE
    }

    /**
     * For connection messages this selects onInitiated, onStatusUpdated or onCompleted. Software
     * update messages switch on it only to decide whether to send anything, and pass a separate
     * done flag to notifyUpdateListener.
     */
    private enum ConnectionUpdateType {
        Initiated,
        Updated,
        Completed
    };

    /**
     * Starts as NONE. connectAndCheckSoftware moves it to SETUP_MANAGER, initiateSoftwareUpdate
     * and resumeSoftwareUpdate move it to READER_UPDATER, and enabling the steady-state listener
     * or adding the reader moves it to READER. Disabling the listener leaves it unchanged.
     */
    private CurrentListenerForEMVDevice mCurrentListenerForEMVDevice = CurrentListenerForEMVDevice.NONE;

    private CardReaderManagerImpl()	{
        // SDKCore's context must be set before the first getInstance call; the same context also
        // supplies the preferences read below.
        mHandler = new Handler(SDKCore.getContext().getMainLooper());
        if (mCreditCardsReader == null) {
            mCreditCardsReader = CreditCardReaders.getInstance();
        }
        // From here on the reader collection reports swipes, reader detection, keypad presses and
        // chip and pin events to CardReaderEventDispatcher, which reposts them on the UI thread.
        mCreditCardsReader.setCardReaderEventDispatcher(new CardReaderEventDispatcher());
        SharedPreferences prefs = SDKCore.getContext().getSharedPreferences(CARDREADER_PREFS_NAME, Context.MODE_PRIVATE);
        // Reads the name saved after the last checked connection. With nothing saved the value is
        // UNKNOWN_PREFS_VALUE, which connectToDevice treats as unknown and answers with a version
        // check.
        mLastKnownConnectionName = prefs.getString(LAST_CONNECTED_DEVICE_NAME, UNKNOWN_PREFS_VALUE);
        mPeripheralsObserver = new CopyOnWriteArrayList<CardReaderListener>();
        mConnectionObservers = new CopyOnWriteArrayList<CardReaderConnectionListener>();
        mBatteryObservers = new CopyOnWriteArrayList<CardReaderBatteryListener>();
        mBond = Bond.getInstance(SDKCore.getContext());
        mFreshAppLaunch = true;

    }

    /**
     * Get an instance of the CardReaderManager.
     * @return the CardReaderManager singleton
     */
    public static CardReaderManager getInstance() {
        if (sCardReaderManager == null){
            sCardReaderManager = new CardReaderManagerImpl();
        }
        return sCardReaderManager;
    }

    /**
     * Gets the current device model
     * @return returns DeviceCompatibility
     */
    @Override
    public DeviceCompatibility getDeviceCompatibilityModel() {
        return SDKCore.getDeviceCompatibilityModel();
    }

    /**
     * Gets all the available reader on the device that will work with the merchant.
     * @return the list of available readers providing card input for the merchant.
     */
    @Override
    public List<CardReader> getAvailableReaders() {
        // With no active merchant this returns a new empty list and does not ask the reader
        // collection.
        return (PayPalHereSDK.getMerchantManager().getActiveMerchant() == null) ? new ArrayList<CardReader>() : mCreditCardsReader.getAvaliableCardReaders();
    }

    /**
     * Set the active reader. Subsequent payment input will be driven by this payment reader.
     * @param type the new active reader type
     */
    @Override
    public void setActiveReader(CardReaderListener.ReaderTypes type) {
        Logging.d(LOG_TAG,"setActiveReader type: "+ type);
        if (mCreditCardsReader != null) {
            mCreditCardsReader.setActiveReader(type);
        }
    }

    /**
     * Gets the current active reader type
     * @return the active reader type, or ReaderTypes.NoReader if there are no card readers
     */
    @Override
    public CardReaderListener.ReaderTypes getActiveReaderType() {
        Logging.d(LOG_TAG,"getActiveReaderType");
        return (mCreditCardsReader != null)?mCreditCardsReader.getActiveReaderType():CardReaderListener.ReaderTypes.NoReader;
    }

    /**
     * @return returns "true" if the active reader is a Miura chip and pin reader, returns "false" otherwise
     */
    public boolean isMiuraReaderConnected(){
        Logging.v(LOG_TAG, "isReaderConnected IN");
        // True for any active chip and pin reader. equals is called on the returned type, so the
        // reader collection must return a non-null type.
        return(mCreditCardsReader!=null && ((mCreditCardsReader.getActiveReaderType()).equals(CardReaderListener.ReaderTypes.ChipAndPinReader)));
    }

    /**
     * @return returns true if Miura bluetooth reader has a card inserted, false otherwise
     */
    public boolean isCardInsertedInMiuraReader(){
        Logging.v(LOG_TAG, "isCardInserted IN");
        if(mCreditCardsReader!=null){
            return mCreditCardsReader.isCardInserted();
        } else{
            return false;
        }
    }

    /**
     * Tells the active reader to wait for authorization.
     * If a mandatory software update is required, waiting for authorization is cancelled instead.
     */
    @Override
    public void waitForAuthorization() {
        Logging.v(LOG_TAG, "waitForAuthorization");
        if(PayPalHereSDK.getMerchantManager().getActiveMerchant() == null) {
            Logging.e(LOG_TAG,"waitForAuthorization: No Active merchant set");
            return;
        }

        // A mandatory update blocks payments: instead of starting a wait, any wait in progress is
        // stopped. Waiting starts again only after onTerminalReadyForTransaction calls this method
        // with the status back at Connected.
        if(isMandatoryUpdateRequired()) {
            cancelWaitForAuthorization();
        } else {
            mCreditCardsReader.waitForAuthorization();
        }
    }

    /**
     * Tells the active reader to stop waiting for authorization.
     */
    @Override
    public void cancelWaitForAuthorization(){
        Logging.v(LOG_TAG, "cancelWaitForAuthorization");
        if(PayPalHereSDK.getMerchantManager().getActiveMerchant() == null) {
            Logging.e(LOG_TAG,"cancelWaitForAuthorization: No Active merchant set");
            return;
        }
        mCreditCardsReader.cancelWaitForAuthorization();
    }

    /**
     * Initiate an EMV Sale transaction on the bluetooth reader
     * @param amount = amount of transaction
     * @param currency = currency of transaction
     * @param isContactLessTransaction = if contactless
     */
    public void initiateEmvSaleTransaction(long amount, Currency currency, boolean isContactLessTransaction){

        // currency must be non-null, since the log line dereferences it before mBond gets the
        // call.
        Logging.v(LOG_TAG, "initiateEmvSaleTransaction" +
                " Amount: " + amount +
                " Currency: " + currency.getISOCurrencyCode() +
                " isContactlessTransaction: " + isContactLessTransaction);

        // transaction type 0 = sale
        mBond.initiateEmvTransaction(amount,
                currency, 0, isContactLessTransaction);
    }

    /**
     * Initiate an EMV Refund transaction on the bluetooth reader
     * @param amount = amount of transaction
     * @param currency = currency of transaction
     * @param isContactLessTransaction = if contactless
     */
    public void initiateEmvRefundTransaction(long amount, Currency currency, boolean isContactLessTransaction){

        // Follows the same flow as the sale and differs only in the transaction type sent to
        // mBond. currency must be non-null here as well.
        Logging.v(LOG_TAG, "initiateEmvRefundTransaction" +
                " Amount: " + amount +
                " Currency: " + currency.getISOCurrencyCode() +
                " isContactlessTransaction: " + isContactLessTransaction);

        // transaction type 32 = refund
        mBond.initiateEmvTransaction(amount,
                currency, 32, isContactLessTransaction);
    }

    /**
     * Internally used to stop the transaction on the bluetooth reader
     */
    public void stopTransaction(){
        Logging.v(LOG_TAG, "stopTransaction");
        if(mCreditCardsReader !=null){
            mCreditCardsReader.stopTransaction();
        }
    }

    /**
     * Shows the given text on the connected Miura terminal screen.
     */
    public void displayTextOnTerminal(String text, boolean      displaySystemIcons) {
        // Acts only while the active reader is chip and pin. Null or empty text is dropped without
        // any error.
        if(isMiuraReaderConnected()){
            Logging.v(LOG_TAG, "displayTextOnTerminal" +
                    " Text: " + text +
                    " displaySystemIcons: " + displaySystemIcons);

            if(mBond !=null && StringUtil.isNotEmpty(text)){
                mBond.displayTextOnTerminalScreen(text, displaySystemIcons);
            }
        }
    }

    /**
     * Shows the given image on the connected Miura terminal screen.
     */

    public void displayImageOnTerminal(String imageName) {
        // Uses the same guards as displayTextOnTerminal, applied to the image name.
        if(isMiuraReaderConnected()){
            Logging.v(LOG_TAG, "displayImageOnTerminal" +
                    " ImageName: " + imageName);

            if(mBond !=null && StringUtil.isNotEmpty(imageName)){
                mBond.displayImageOnTerminalScreen(imageName);
            }
        }
    }

    /**
     * Shows text and an image at the given positions on the connected Miura terminal screen.
     */
    public void displayMediaOnTerminal(String text, String imageName,
                                       DisplayMediaCoOrdinates coOrdinates){
        // Text and image name must both be non-empty and coOrdinates present; otherwise nothing is
        // sent to the terminal.
        if(isMiuraReaderConnected()){
            Logging.v(LOG_TAG, "displayMediaOnTerminal" +
                    " Text: " + text +
                    " ImageName: " + imageName +
                    " DisplayMediaCoOrdinates: " + coOrdinates.toString());

            if(mBond !=null && StringUtil.isNotEmpty(text) && StringUtil.isNotEmpty(imageName) && coOrdinates!=null){
                mBond.displayMediaOnTerminalScreen(text, imageName,
                        coOrdinates.getTextPositionX(),
                        coOrdinates.getTextPositionY(),
                        coOrdinates.getImagePositionX(),
                        coOrdinates.getImagePositionY());
            }
        }
    }

    /**
     * Register a card reader listener which will be notified about payment input.
     *
     * @param observer the observer to be notified
     */
    @Override
    public void registerCardReaderListener(CardReaderListener observer) {
        Logging.v(LOG_TAG, "registerCardReaderListener");
        // Null and duplicates are ignored, so registering the same listener twice still gives one
        // callback per event.
        if (!mPeripheralsObserver.contains(observer) && (observer != null)) {
            mPeripheralsObserver.add(observer);
        }
    }

    /**
     * Unregister card reader listener.
     * @param listener listener object
     */
    @Override
    public void unregisterCardReaderListener(final CardReaderListener listener) {
        Logging.v(LOG_TAG, "unregisterCardReaderListener");
        // Removing a listener that was never registered does nothing. A message that is already
        // iterating works on a snapshot, so the removed listener may still get that one event.
        mPeripheralsObserver.remove(listener);
    }

    @Override
    public void registerCardReaderConnectionListener(CardReaderConnectionListener observer) {
        Logging.v(LOG_TAG, "registerCardReaderConnnectionListener");
        if (!mConnectionObservers.contains(observer) && (observer != null)) {
            mConnectionObservers.add(observer);
        }
    }

    @Override
    public void unregisterCardReaderConnectionListener(CardReaderConnectionListener listener) {
        Logging.v(LOG_TAG, "unregisterCardReaderConnListener");
        mConnectionObservers.remove(listener);
    }

    @Override
    public void registerCardReaderBatteryListener(CardReaderBatteryListener observer) {
        Logging.v(LOG_TAG, "registerCardReaderBatteryListener");
        if (!mBatteryObservers.contains(observer) && (observer != null)) {
            mBatteryObservers.add(observer);
        }
    }

    public void registerKeyboardListener(CardReaderKeyboardListener listener) {
        // Replaces any earlier private listener, because there is one slot rather than a list.
        mPrivateCardReaderKeyboardListeners = listener;
    }

    public void unregisterKeyboardListener() {
        mPrivateCardReaderKeyboardListeners = null;
    }

    @Override
    public void registerCardReaderKeyboardListener(final CardReaderEventListener listener) {
        // Public counterpart of registerKeyboardListener, also a single slot. It gets confirm,
        // cancel and back-arrow presses but never numeric data.
        mPublicCardReaderKeyboardListeners = listener;
    }

    @Override
    public void unregisterCardReaderKeyboardListener() {
        mPublicCardReaderKeyboardListeners = null;
    }

    @Override
    public void unregisterCardReaderBatteryListener(final CardReaderBatteryListener listener) {
        Logging.v(LOG_TAG, "unregisterCardReaderListener");
        mBatteryObservers.remove(listener);
    }

    @Override
    public void connectToDevice(final Activity activity, final BluetoothDevice device,
                                final DefaultResponseHandler<BluetoothDevice, PPError<ChipAndPinConnectionStatus>> handler) {
        Logging.v(LOG_TAG,"connectToDevice device: "+ device.getName());
        // Without an active merchant the handler's onError runs at once on the caller's thread and
        // no activity starts.
        if(PayPalHereSDK.getMerchantManager().getActiveMerchant() == null) {
            Logging.d(LOG_TAG,"connectToDevice: No Active Merchant set");
            handler.onError(new PPError<ChipAndPinConnectionStatus>(ChipAndPinConnectionStatus.InvalidStateError));
        } else {
            // The connection runs inside EMVDeviceConnectActivity. The handler is handed to that
            // class through a static setter before startActivity, and the device travels as a
            // Parcelable extra under INTENT_STRING_BLUETOOTH_DEVICE.
            Intent intent = new Intent(activity, EMVDeviceConnectActivity.class);
            EMVDeviceConnectActivity.setResponseListener(handler);
            intent.putExtra("INTENT_STRING_BLUETOOTH_DEVICE", device);
            activity.startActivity(intent);
        }
    }

    /*
     * Connects to a PayPal chip and pin reader. Before connecting, decides whether the reader's
     * software version has to be checked; the setup manager then reports the outcome through
     * MiuraInitController.
     */
    @Override
    public void connectToDevice(final BluetoothDevice device,
                                final ChipAndPinStatusUpdateHandler<ChipAndPinStatusResponse, PPError<ChipAndPinConnectionStatus>> handler) {

        Logging.v(LOG_TAG,"connectToDevice device: "+ device);

        // With emulation on, no Bluetooth work is done: the steady-state listener is switched on
        // with the current metadata, and the handler is neither stored nor called.
        if (SDKCore.isMiuraEmulationForAutomationTestingEnabled() == true) {
            Logging.e(LOG_TAG,"connectToDevice miura emulation for automation testing is enabled. Hence not proceeding further with connection");
            setupSteadyStateTerminalStatusListener(true);
            return;
        }

        // Checked before the handler is stored, because every later path reports through it,
        // either directly or through ConnectionUpdateMessage.
        if (handler == null) {
            Logging.e(LOG_TAG,"connectToDevice incoming handler is null. Hence throwing RuntimeException");
            throw new RuntimeException("ChipAndPinStatusUpdateHandler can't be null when connecting to device");
        }

        //holding on to this to track the status of the device connection
        mConnectionHandler = handler;

        // The handler is stored first so that this rejection can be delivered by
        // ConnectionUpdateMessage. A null device, an empty name or a name without the reader
        // identifier ends as Completed with ErrorUnknownCardReader.
        if(device == null || StringUtil.isEmpty(device.getName()) || !device.getName().contains(PAYPAL_READER_IDENTIFIER)){
            Logging.e(LOG_TAG, "connectToDevice device is null or not a PayPal device. Hence not proceeding further with establishing connection");
            emitPeripheralEventOnUIThread(new ConnectionUpdateMessage(ConnectionUpdateType.Completed, CardReaderManager.ChipAndPinConnectionStatus.ErrorUnknownCardReader));
            return;
        }

        // Unlike the rejection above, this one calls the handler directly on the caller's thread
        // instead of posting it.
        if(PayPalHereSDK.getMerchantManager().getActiveMerchant() == null) {
            Logging.d(LOG_TAG, "connectToDevice: No Active Merchant set");
            handler.onCompleted(null, new PPError<ChipAndPinConnectionStatus>(ChipAndPinConnectionStatus.InvalidStateError));
            return;
        }

        Logging.d(LOG_TAG, "connectDevice connecting to device: " + device.getName());
        // Posted before the version-check decision and before setup starts, so onInitiated is
        // queued ahead of any status that the setup manager later posts.
        emitPeripheralEventOnUIThread(new ConnectionUpdateMessage(ConnectionUpdateType.Initiated, ChipAndPinConnectionStatus.ConnectionInProgress));

        /*This is the logic to decide whether to do a software version check or not..
            * If the device being connected is different from the last connected device,
            * or the time of the last check is not known,
            * then do a software version check
            * if the connected device is the same,
            * and if "24 hours" are passed after the the last software version check,
            * then do a software version check
            * This entire logic will be applicable only if it is a fresh application launch
            * */
        mNeedSoftwareVersionCheck = false;
        SharedPreferences prefs = SDKCore.getContext().getSharedPreferences(CARDREADER_PREFS_NAME, Context.MODE_PRIVATE);
        // With no saved time the default UNKNOWN_PREFS_VALUE comes back. Parsing it below fails,
        // so previousCheckDate stays null and a check follows.
        String timeOfSoftwareCheck = prefs.getString(LAST_SOFTWARE_VERSION_CHECKED_TIME, UNKNOWN_PREFS_VALUE);

        // Only the first connect that finds a stored reader name clears mFreshAppLaunch. While the
        // stored name is unknown, every connect reaches the inner else branch and asks for a
        // check.
        if (true == mFreshAppLaunch) {
            if (!UNKNOWN_PREFS_VALUE.equals(mLastKnownConnectionName)
                    && mLastKnownConnectionName.contains(PAYPAL_READER_IDENTIFIER)) {
                Date previousCheckDate = null;
                // DateFormat.getInstance gives the default locale's short date-and-time style, the
                // same formatter setupCompleted uses to write the value. If parsing fails anyway,
                // previousCheckDate stays null.
                DateFormat formatter = DateFormat.getInstance();
                mFreshAppLaunch = false;
                if (timeOfSoftwareCheck != null) {
                    try {
                        previousCheckDate = formatter.parse(timeOfSoftwareCheck);
                    } catch (ParseException e) {
                        //we will still proceed to check for the software version
                    }
                }
                // twentyFourHoursBack is now minus one calendar day. Example: with the same device
                // last checked 30 hours ago, the cutoff is after that date and a check runs; if it
                // was checked 10 hours ago, the cutoff is not after it and the flag stays false.
                GregorianCalendar today = new GregorianCalendar();
                today.add(Calendar.DATE, -1);
                Date twentyFourHoursBack = today.getTime();
                // A different device name, or a saved time that could not be parsed, leads to a
                // check.
                if (device.getName().equals(mLastKnownConnectionName) && previousCheckDate != null) {
                    if (twentyFourHoursBack.after(previousCheckDate)) {
                        mNeedSoftwareVersionCheck = true;
                    }
                } else {
                    //other device than the last connected one, or no known time of the last check
                    mNeedSoftwareVersionCheck = true;
                }
            } else {
                mNeedSoftwareVersionCheck = true;
            }
        } else {
            //explicitly mentioning this as false
            mNeedSoftwareVersionCheck = false;
        }

        // Starts the setup manager with the decision just made; its results arrive later through
        // mInitController.
        connectAndCheckSoftware(device, mNeedSoftwareVersionCheck);

        // Assigned after setup has started. setupCompleted and initiateSoftwareUpdate read it
        // later.
        mDeviceInConnection = device;

    }

    @Override
    public void disconnectFromDevice(final BluetoothDevice device){
        // The device argument is not used: mBond disconnects whatever terminal it holds, which is
        // why cancelSoftwareUpdate can pass null.
        Logging.v(LOG_TAG,"disconnectFromDevice device: "+ device);
        if(PayPalHereSDK.getMerchantManager().getActiveMerchant() == null) {
            Logging.d(LOG_TAG,"disconnectFromDevice: No Active Merchant Set");
            return;
        }
        mBond.disconnectTerminal();
    }

    @Override
    public void cancelSoftwareUpdate(){
        Logging.v(LOG_TAG,"cancelSoftwareUpdate");
        // Does nothing before a first update has created the updater.
        if(mReaderUpdater != null) {
            // message 2 = cancel the update
            mReaderUpdater.sendMessage(2);
            // Cleared before disconnecting, so statuses that the updater still posts are dropped
            // by notifyUpdateListener and the caller hears nothing after cancelling.
            mSoftwareUpdateStatusHandler = null;
            disconnectFromDevice(null);
        }
    }

    @Override
    public void initiateSoftwareUpdate(final Activity activity,
                                       final BluetoothDevice device,
                                       final DefaultResponseHandler<Boolean, PPError<ChipAndPinSoftwareUpdateStatus>> handler) {
        Logging.v(LOG_TAG,"initiateSoftwareUpdate device: "+ device);
        // As with the activity-based connect, a missing merchant is reported through onError at
        // once.
        if(PayPalHereSDK.getMerchantManager().getActiveMerchant() == null) {
            Logging.d(LOG_TAG,"initiateSoftwareUpdate: No Active Merchant Set");
            handler.onError(new PPError<ChipAndPinSoftwareUpdateStatus>(ChipAndPinSoftwareUpdateStatus.InvalidStateError));
            return;
        }
        // The update runs inside EMVDeviceUpdateActivity, which gets the handler through a static
        // setter and the device as an extra.
        Intent intent = new Intent(activity, EMVDeviceUpdateActivity.class);
        EMVDeviceUpdateActivity.setResponseListener(handler);
        intent.putExtra("INTENT_STRING_BLUETOOTH_DEVICE", device);
        activity.startActivity(intent);
    }

    @Override
    public void initiateSoftwareUpdate(final BluetoothDevice device,
                                       final ChipAndPinStatusUpdateHandler<ChipAndPinStatusResponse,
                                               PPError<ChipAndPinSoftwareUpdateStatus>> handler) {

        // device must be non-null, since its name is read for this log line before any check.
        Logging.logSWUpdateInfoMessage("Received software update call for device: " + device.getName());

        if (PayPalHereSDK.getMerchantManager().getActiveMerchant() == null) {
            Logging.logSWUpdateErrorMessage("initiateSoftwareUpdate: There is no active merchant set for the current session. Hence exiting the software update...");
            handler.onCompleted(null, new PPError<ChipAndPinSoftwareUpdateStatus>(ChipAndPinSoftwareUpdateStatus.InvalidStateError));
            return;
        }

        // Stored before the device check, so even a rejected request replaces the previous
        // handler.
        mSoftwareUpdateStatusHandler = handler;

        // Devices are matched by name only. A request for another device, or one made before any
        // Bluetooth connect, returns without calling the handler.
        if (mDeviceInConnection == null || device.getName().equals(mDeviceInConnection.getName()) == false) {
        /*this means that the device for which the software update requested is different
        * from the one which is connected right now.. Hence we will not be processing the request */
            Logging.logSWUpdateErrorMessage("The device for which the software update requested is " +
                    "different from the device which is connected right now" +
                    "Requested Device Name: " + device.getName() +
                    "Connected Device Name: " + (mDeviceInConnection == null ? null : mDeviceInConnection.getName()));
            return;
        }
        /*When we are in software update flow, we are deactivating the stead state terminal status listener.. Once the software update is complete, or error happens, we will be enabling back the steady state terminal status listener*/
        setupSteadyStateTerminalStatusListener(false);
        // The updater is kept across updates so that setupCompleted can tell from it whether an
        // install is still running.
        if (mReaderUpdater == null) {
            mReaderUpdater = new MiuraReaderUpdater();
        }
        mReaderUpdater.setReaderUpdaterListener(mUpdaterListener);
        // Uses the metadata and module list from the latest setupCompleted. From the next line on
        // the updater receives mBond's terminal status, and the steady-state listener stays off
        // until a failure or success callback turns it back on.
        mReaderUpdater.initialize(device, mDeviceMetaData, mModulesToUpdate);
        mBond.setTerminalStatusListener(mReaderUpdater);
        mCurrentListenerForEMVDevice = CurrentListenerForEMVDevice.READER_UPDATER;
        // message 1 = start the update
        mReaderUpdater.sendMessage(1);
    }

    void notifyUpdateListener(final ChipAndPinStatusResponse object, PPError<ChipAndPinSoftwareUpdateStatus> updatedStatus, boolean done) {
        if (mSoftwareUpdateStatusHandler != null){
            if (done) {
                mSoftwareUpdateStatusHandler.onCompleted(object, updatedStatus);
            } else {
                mSoftwareUpdateStatusHandler.onStatusUpdated(object, updatedStatus);
            }
        }
    }

    /**
     * setupCompleted calls this when the updater reports an install in progress. Instead of
     * reporting connection status, it reattaches the updater to mBond with the fresh module list
     * and sends the same start message as initiateSoftwareUpdate. mReaderUpdater must already
     * exist.
     */
    void resumeSoftwareUpdate(ArrayList<MiuraSoftwareUpdateModule> modulesToUpdate) {
        Logging.v(LOG_TAG, "resumeSoftwareUpdate modulesToUpdate Size: " + modulesToUpdate.size());
        mReaderUpdater.setupModulesToUpdate(modulesToUpdate);
        mBond.setTerminalStatusListener(mReaderUpdater);
        mReaderUpdater.setReaderUpdaterListener(mUpdaterListener);
        mCurrentListenerForEMVDevice = CurrentListenerForEMVDevice.READER_UPDATER;
        mReaderUpdater.sendMessage(1);
    }

    /**
     * isAmountBasedTipping is passed through to mBond. Keypad digits then come back through
     * onNumericDataReceived to the private keyboard listener.
     */
    public void listenForTipEntry(boolean isAmountBasedTipping){
        mBond.listenForNumericTipData(isAmountBasedTipping);
    }

    /**
     * Base class of every posted event. Subclasses override run, which executes on the main
     * looper.
     */
    private class UIThreadCall implements Runnable {
        public void run() {

        }
    }

    /**
     * Callable from any thread. Handler.post only queues the message, so run happens later on the
     * UI thread and never inside the caller's stack.
     */
    private void emitPeripheralEventOnUIThread(UIThreadCall msg) {
        mHandler.post(msg);
    }

    /**
     * Assigned only by setupCompleted for connected outcomes, and never reset in this class.
     */
    public BluetoothDevice getLastConnectedDevice() {
        return mLastConnectedDevice;
    }

    /**
     * Passes the online authorisation bytes to mBond. The log prints the array reference, not its
     * contents.
     */
    public void provideAuthorizationCodeToTerminal(byte [] authCodeBytes) {
        Logging.v(LOG_TAG, "provideAuthorizationCodeToTerminal authCodeBytes: " + authCodeBytes);
        mBond.onlineAuthorisationResponseReceived(authCodeBytes);
    }


    public void setTransactionFinalize() {
        Logging.v(LOG_TAG, "setTransactionFinalize");
        mBond.onTransactionFinalize();
    }

    /**
     * Both paths go through the reader collection. Enabling also makes READER the status consumer;
     * disabling leaves mCurrentListenerForEMVDevice for the caller to set, as
     * initiateSoftwareUpdate does right after.
     */
    private void setupSteadyStateTerminalStatusListener(boolean enable) {
        CreditCardReaders cardReaders = mCreditCardsReader;
        if (enable) {
            cardReaders.enableMiuraReaderStatusListener(mDeviceMetaData);
            mCurrentListenerForEMVDevice = CurrentListenerForEMVDevice.READER;
        } else {
            cardReaders.disableMiuraReaderStatusListener();
        }
    }

    /**
     * Registers the chip and pin reader with the reader collection using the current metadata and
     * makes it the status consumer. It is reached only from the Connected setup outcome.
     */
    private void addMiuraReaderToCreditCardReaders() {
        mCreditCardsReader.initializeMiuraReader(mDeviceMetaData);
        mCurrentListenerForEMVDevice = CurrentListenerForEMVDevice.READER;
    }

    /**
     * Does nothing when there is no metadata, so status changes made before metaDataAvailable are
     * not recorded.
     */
    private void updateEmvDeviceDataStatus(CardReaderListener.EMVConnectionStatus readerStatus) {
        if (mDeviceMetaData != null) {
            mDeviceMetaData.setConnectionStatus(readerStatus);
        }
    }

    /*
     * Requests the battery level from whichever component currently listens to the EMV device.
     * The result is delivered to the battery listeners.
     * */
    @Override
    public void getBatteryLevel() {
        Logging.v(LOG_TAG, "getBatteryLevel");
        if(PayPalHereSDK.getMerchantManager().getActiveMerchant() == null) {
            Logging.e(LOG_TAG,"getBatteryLevel: No Active Merchant Set. Hence not proceeding further");
            return;
        }
        // Routes the request by status consumer. The reader answers through didReceiveBatteryEvent
        // and the setup manager through batteryLevelReceived, and both end in BatteryEventMessage.
        // Under READER_UPDATER or NONE nothing is requested.
        if (CurrentListenerForEMVDevice.READER == mCurrentListenerForEMVDevice) {
            CreditCardReaders cardReaders = mCreditCardsReader;
            cardReaders.getBatteryLevel();
        }
        else if (CurrentListenerForEMVDevice.SETUP_MANAGER == mCurrentListenerForEMVDevice) {
            mSetupManager.getBatteryLevel();
        }
    }

    @Override
    public void providePaymentDecision(ChipAndPinDecisionEvent decisionEvent) {
        Logging.v(LOG_TAG,"providePaymentDecision decisionEvent: "+ decisionEvent);
        // decisionEvent must be one of the ChipAndPinDecisionEventImpl objects delivered through
        // onSelectPaymentDecision. Any other implementation fails the cast with
        // ClassCastException.
        if (decisionEvent != null && mBond != null){
            ChipAndPinDecisionEventImpl event = (ChipAndPinDecisionEventImpl) decisionEvent;
            mBond.selectPaymentApplication(event.getPaymentApplication());
        } else {
            Logging.e(LOG_TAG, "ProvidePaymentDecision called with null decision event");
        }
    }

    @Override
    public EMVDeviceData getEMVDeviceData() {
        // Returns the metadata field itself. It is null when no chip and pin reader has connected,
        // or after that reader has disconnected.
        return mDeviceMetaData;
    }

    /**
     *  Return a boolean value to indicate if the active reader has a small display screen to show the transaction outcome status
     *  Return values:   true = if the reader has a display screen to show the transaction outcome status (like a Miura reader).
     *  false = if the reader does not have a display screen.. (like an Audio reader)
     */
    public boolean doesTheReaderHaveADisplay() {
        // False whenever the metadata, its capabilities or its display information is missing.
        return (mDeviceMetaData != null && mDeviceMetaData.getReaderCapabilities() !=  null && mDeviceMetaData.getReaderCapabilities().getDisplayInformation() != null);
    }

    /**
     * Starts listening for an Audio reader
     * @return enum value of feedback given by the SDK about the current state
     *  1. In case CardReaderListening was successful, it will return BeginMonitoringStatus.Success
     *  2. In case no active merchant is set, It will return
     *  BeginMonitoringStatus.NoActiveMerchant
     */
    @Override
    public BeginMonitoringStatus startAudioJackMonitoring() {
        // This stays UnKnownError only when a merchant is set but the reader collection is absent.
        BeginMonitoringStatus returnValueAudioReaderMonitoring = BeginMonitoringStatus.UnKnownError;
        Logging.d(LOG_TAG, "startAudioJackMonitoring");

        //First check if an active merchant is set
        Merchant merchant=MerchantManagerImpl.getInstance().getActiveMerchant();

        if (merchant == null) {
            Logging.e(LOG_TAG, "startAudioJackMonitoring: ActiveMerchant is not set. Hence returning error");
            returnValueAudioReaderMonitoring = BeginMonitoringStatus.NoActiveMerchant;
        } else {
            if(mCreditCardsReader!=null){
                mCreditCardsReader.startAudioJackMonitoring();
                returnValueAudioReaderMonitoring = BeginMonitoringStatus.Success;
            }
        }
        return returnValueAudioReaderMonitoring;
    }

    /**
     * SDK Caller calls this function to ask for ending the audiojack monitoring
     */
    @Override
    public void endAudioJackMonitoring() {
        Logging.d(LOG_TAG, "endAudioJackMonitoring");
        if(mCreditCardsReader != null){
            mCreditCardsReader.endAudioJackMonitoring();
        }
    }

    /**
     * @return Returns the connection type(Bluetooth or AudioJack) of the reader which is active and
     *  connected. It returns UnknownConnectionType if there are no card readers
     */
    @Override
    public CardReaderListener.ReaderConnectionTypes getActiveConnectedPort() {
        return (mCreditCardsReader != null)? mCreditCardsReader.getActiveConnectedPort(): CardReaderListener.ReaderConnectionTypes.UnknownConnectionType;
    }

    /**
     * This method is only to be used when the customer wants to emit a fake swipe by passing
     * in mock data
     * @param cardData the card data that wants to be emitted
     */
    public void emitFakeSwipe(SecureCreditCard cardData){
        Logging.d(LOG_TAG, "EmitFakeSwipe");
        // Bypasses the readers entirely: cardData goes straight to every CardReaderListener's
        // onCardReadSuccess on the UI thread.
        emitPeripheralEventOnUIThread(new CardReadSuccessMessage(cardData));
    }

    @Override
    public void emitCardReaderConnectedEvent() {
        Logging.v(LOG_TAG, "emitCardReaderConnectedEvent");
        if (mCreditCardsReader != null) {
            mCreditCardsReader.emitCardReaderConnectedEvent();
        }
    }

    @Override
    public CardReaderSoftwareUpdateStatus getCardReaderSoftwareUpdateStatus () {
        Logging.v(LOG_TAG, "getCardReaderSoftwareUpdateStatus");
        if (mDeviceMetaData != null) {
            // Maps the metadata status: MandatoryUpdate becomes MandatoryUpdateRequired,
            // OptionalUpdate becomes OptionalUpdateRequired, and any other status, such as
            // Connected, becomes NoUpdateRequired.
            return
                (mDeviceMetaData.getConnectionStatus() == CardReaderListener.EMVConnectionStatus.MandatoryUpdate) ?
                        CardReaderSoftwareUpdateStatus.MandatoryUpdateRequired :
                        (mDeviceMetaData.getConnectionStatus() == CardReaderListener.EMVConnectionStatus.OptionalUpdate) ?
                                CardReaderSoftwareUpdateStatus.OptionalUpdateRequired :
                                CardReaderSoftwareUpdateStatus.NoUpdateRequired;
        } else {
            return CardReaderSoftwareUpdateStatus.UpdateStatusNotAvailable;
        }
    }

    public void getCardReaderInfo(DefaultResponseHandler<CardReaderInfo,PPError<CardReaderInfo.Status>> callback) {
        if (mCreditCardsReader == null) {
            callback.onError(new PPError<CardReaderInfo.Status>(CardReaderInfo.Status.SWIPER_OUT));
        }
        // The reader collection answers through callback.
        mCreditCardsReader.getCardReaderInfo(callback);
    }

    /* True when the active chip and pin reader is marked as needing a mandatory update */
    public boolean isMandatoryUpdateRequired(){
        boolean mandatoryUpdateRequired = false;
        // Emulation never reports a mandatory update. Otherwise three conditions must all hold:
        // the active reader is chip and pin, metadata is present, and its status is
        // MandatoryUpdate.
        if (false == SDKCore.isMiuraEmulationForAutomationTestingEnabled()) {
            CardReaderListener.ReaderTypes type = mCreditCardsReader.getActiveReaderType();
            if(type.equals(CardReaderListener.ReaderTypes.ChipAndPinReader)) {
                if (mDeviceMetaData != null ) {
                    if (mDeviceMetaData.getConnectionStatus() == CardReaderListener.EMVConnectionStatus.MandatoryUpdate){
                        mandatoryUpdateRequired = true;
                    }
                }
            }
        }
        return mandatoryUpdateRequired;
    }

    public void emitTerminalUpdateRequiredEvent() {
        // Reaches CardReaderListener observers as a SoftwareVersionNotSupported event that carries
        // this message text.
        emitPeripheralEventOnUIThread(new ChipAndPinEventMessage(new PPError<CardReaderListener.CardReaderEvents>(CardReaderListener.CardReaderEvents.SoftwareVersionNotSupported, "Please update the terminal before proceeding further.")));
    }

    public void autoDisconnectFromDevice() {
        // Stops only audio jack monitoring; a Bluetooth reader stays connected.
        endAudioJackMonitoring();
    }

    public void autoConnectToDevice() {
        Logging.d(LOG_TAG, "autoConnectToDevice");
        startAudioJackMonitoring();
        // Bluetooth reconnects only when the last detected transport was Bluetooth and an earlier
        // connect left both a device and a handler. It reruns the whole connect, including the
        // version-check decision.
        if (mLastActivePort == CardReaderListener.ReaderConnectionTypes.Bluetooth &&
                mDeviceInConnection != null &&
                mConnectionHandler != null) {
            connectToDevice(mDeviceInConnection, mConnectionHandler);
        }
    }

    private class InvalidListeningPortEvent extends UIThreadCall {
        PPError<CardReaderListener.CardReaderEvents> mReason;

        public void run() {
            for (CardReaderListener observer : mPeripheralsObserver) {
                observer.onInvalidListeningPort();
            }
        }
    }

    // A UIThreadCall class to hide the details of completing on the UI thread
    private class ChipAndPinEventMessage extends UIThreadCall {
        CardReaderListener.CardReaderEvents mType;
        private PPError<CardReaderListener.CardReaderEvents> mEvent;

        public ChipAndPinEventMessage(PPError<CardReaderListener.CardReaderEvents> event) {
            mEvent = event;
        }

        /**
         * Every registered CardReaderListener receives the same PPError instance.
         */
        public void run() {
            for (CardReaderListener observer : mPeripheralsObserver) {
                observer.onCardReaderEvent(mEvent);
            }
        }
    }

    private class BatteryEventMessage extends UIThreadCall {
        CardReaderListener.CardReaderEvents mType;
        private PPError<CardReaderBatteryListener.CardReaderBatteryEvents> mEvent;

        public BatteryEventMessage(PPError<CardReaderBatteryListener.CardReaderBatteryEvents> event){
            mEvent = event;
        }

        public void run() {
            for (CardReaderBatteryListener observer : mBatteryObservers) {
                observer.onBatteryEvent(mEvent);
            }
        }
    }

    private class CardReadFailedMessage extends UIThreadCall {
        PPError<CardReaderListener.CardErrors> mReason;

        /**
         * reason must be non-null, because the constructor reads its error code on the posting
         * thread.
         */
        public CardReadFailedMessage(PPError<CardReaderListener.CardErrors> reason) {
            Logging.d(LOG_TAG, "CardReadFailedMessage : reason errorCode: " + String.valueOf(reason.getErrorCode()));
            mReason = reason;
        }
        public void run() {
            for (CardReaderListener observer : mPeripheralsObserver) {
                observer.onCardReadFailed(mReason);
            }
        }
    }

    private class CardReadSuccessMessage extends UIThreadCall {
        protected SecureCreditCard mCardData;

        public CardReadSuccessMessage(SecureCreditCard cardData) {
            mCardData = cardData;
        }
        /**
         * cardData may be null when the swipe callback passes null; it is forwarded unchanged.
         */
        public void run() {
            for (CardReaderListener observer : mPeripheralsObserver) {
                observer.onCardReadSuccess(mCardData);
            }
        }
    }

    /**
     * Adapter registered in the constructor. Each callback it handles becomes a UIThreadCall
     * posted to the main looper, and the empty overrides drop those events.
     */
    private class CardReaderEventDispatcher implements CreditCardReaderObserver {

        @Override
        public void didStartReaderDetection(CardReaderListener.ReaderConnectionTypes transport) {
        }

        @Override
        public void didDetectReaderDevice(CardReaderListener.ReaderTypes readerType) {
            // Chip and pin readers are reported as Bluetooth and every other type as AudioJack;
            // the chosen transport also becomes mLastActivePort.
            if (readerType == CardReaderListener.ReaderTypes.ChipAndPinReader) {
                emitPeripheralEventOnUIThread(new DetectReaderDevice(readerType, CardReaderListener.ReaderConnectionTypes.Bluetooth));
            } else {
                emitPeripheralEventOnUIThread(new DetectReaderDevice(readerType, CardReaderListener.ReaderConnectionTypes.AudioJack));
            }
        }

        @Override
        public void didDisconnectReaderDevice(CardReaderListener.ReaderTypes readerType) {
            // The notice is posted first, but the metadata is cleared at once on this thread,
            // before listeners run, so they already see getEMVDeviceData return null.
            emitPeripheralEventOnUIThread(new DisconnectReaderDeviceMessage(readerType));
            if (readerType == CardReaderListener.ReaderTypes.ChipAndPinReader) {
                if (mDeviceMetaData != null) {
                    mDeviceMetaData = null;
                }
            }
        }

        @Override
        public void didDetectCardSwipeAttempt() {
        }

        @Override
        public void didCompleteCardSwipe(SecureCreditCard cardData) {
            // Only the last four digits are logged.
            if (cardData != null) {
                Logging.d(LOG_TAG, "Successful swipe: last four = " + cardData.getLastFourDigits());
            }
            emitPeripheralEventOnUIThread(new CardReadSuccessMessage(cardData));
        }

        @Override
        public void didFailCardSwipe(PPError<CardReaderListener.CardErrors> reason) {
            CardReadFailedMessage message = new CardReadFailedMessage(reason);
            emitPeripheralEventOnUIThread(message);
        }

        @Override
        public void didDetectChangedReaderDeviceStatus(Constants.ReaderConnectionStatus readerStatus) {
        }

        @Override
        public void didDetectUpgradeableReader(boolean upgradeable) {
        }

        @Override
        public void didCompleteUpgradePreparations() {
        }

        @Override
        public void didReceiveReaderUpgradeStatusWithMessage() {
        }

        @Override
        public void didReceiveChipAndPinEvent(PPError<CardReaderListener.CardReaderEvents> event) {
            emitPeripheralEventOnUIThread(new ChipAndPinEventMessage(event));
        }

        @Override
        public void didReceiveBatteryEvent(PPError<CardReaderBatteryListener.CardReaderBatteryEvents> event) {
            // The level travels as the decimal detail message, the form batteryLevelReceived
            // builds; for example "85" becomes 85. A non-numeric message throws
            // NumberFormatException here.
            int lastKnownBatteryLevel = Integer.parseInt(event.getDetailedMessage());
            CardReaderBatteryListener.CardReaderBatteryEvents batteryStatus = event.getErrorCode();
            // Cached before posting, so listeners that read getEMVDeviceData see the new level.
            if(mDeviceMetaData != null){
                mDeviceMetaData.setLastKnownBatteryLevel(lastKnownBatteryLevel);
                mDeviceMetaData.setLastKnownBatteryStatus(batteryStatus);
            }
            emitPeripheralEventOnUIThread(new BatteryEventMessage(event));
        }

        @Override
        public void didReceiveDecisionRequest(PaymentApplication[] applications) {
            // Builds one decision event per payment application, in the reader's order. The
            // merchant's choice comes back through providePaymentDecision.
            List <ChipAndPinDecisionEvent> eventList = new ArrayList<>();
            for (PaymentApplication app : applications) {
                eventList.add(new ChipAndPinDecisionEventImpl(app));
            }
            emitPeripheralEventOnUIThread(new DecisionRequiredEvent(eventList));
        }

        @Override
        public void didDetectMultipleReaders(final List<CardReaderListener.ReaderTypes> readers) {
            emitPeripheralEventOnUIThread(new MultipleCardReadersConnectedEvent(readers));
        }

        @Override
        public void didActiveReaderChanged(final CardReaderListener.ReaderTypes readerType) {
            emitPeripheralEventOnUIThread(new ActiveReaderChangedEvent(readerType));
        }

        @Override
        public void onConfirmPressed() {
            emitPeripheralEventOnUIThread(new ReaderConfirmEvent());
        }

        @Override
        public void onCancelPressed() {
            emitPeripheralEventOnUIThread(new ReaderCancelEvent());
        }

        @Override
        public void onNumericDataReceived(final String numericData) {
            // Goes only to the private keyboard listener; see NumericDataEvent.
            emitPeripheralEventOnUIThread(new NumericDataEvent(numericData));
        }

        @Override
        public void onBackArrowPressed() {
            emitPeripheralEventOnUIThread(new ReaderBackArrowEvent());
        }

        @Override
        public void onIdleResponseReceived() {
            emitPeripheralEventOnUIThread(new OnIdleResponseReceived());
        }
    }

    /**
     * Posted both by didDisconnectReaderDevice and by the Disconnected setup outcome; it reaches
     * connection listeners only.
     */
    private class DisconnectReaderDeviceMessage extends UIThreadCall {
        CardReaderListener.ReaderTypes mType;

        public DisconnectReaderDeviceMessage(CardReaderListener.ReaderTypes type) {
            // type must be non-null, since the constructor logs type.toString().
            Logging.d(LOG_TAG, "DisconnectReaderDeviceMessage  ReaderType: " + type.toString());
            mType = type;
        }
        public void run() {
            for (CardReaderConnectionListener observer : mConnectionObservers) {
                observer.onPaymentReaderDisconnected(mType);
            }
        }
    }

    /**
     * Listeners receive the transport chosen in didDetectReaderDevice, which is also kept as the
     * last active port for autoConnectToDevice.
     */
    private class DetectReaderDevice extends UIThreadCall {
        CardReaderListener.ReaderTypes mType;
        CardReaderListener.ReaderConnectionTypes mConnectionTypes;

        public DetectReaderDevice(CardReaderListener.ReaderTypes type,CardReaderListener.ReaderConnectionTypes connectionTypes) {
            Logging.d(LOG_TAG, "DetectReaderDevice  connectionTypes: " + connectionTypes.toString());
            mType = type;
            mConnectionTypes = connectionTypes;
            // Assigned in the constructor, so autoConnectToDevice sees the new transport as soon
            // as the event is created, before any listener runs.
            mLastActivePort = connectionTypes;
        }
        public void run() {
            for (CardReaderConnectionListener observer : mConnectionObservers) {
                observer.onPaymentReaderConnected(mType,mConnectionTypes);
            }
        }
    }

    private class DecisionRequiredEvent extends UIThreadCall {
        private List<ChipAndPinDecisionEvent> mEvents;

        public DecisionRequiredEvent(List<ChipAndPinDecisionEvent> events) {
            mEvents = events;
        }

        public void run() {
            for (CardReaderListener observer : mPeripheralsObserver) {
                observer.onSelectPaymentDecision(mEvents);
            }
        }
    }

    private class MultipleCardReadersConnectedEvent extends UIThreadCall {
        private List<CardReaderListener.ReaderTypes> mReaders;

        public MultipleCardReadersConnectedEvent(List < CardReaderListener.ReaderTypes > readers) {
            mReaders = readers;
        }

        public void run() {
            for (CardReaderConnectionListener observer : mConnectionObservers) {
                observer.onMultipleCardReadersConnected(mReaders);
            }
        }
    }

    private class ActiveReaderChangedEvent extends UIThreadCall {
        private CardReaderListener.ReaderTypes mReaderType;

        public ActiveReaderChangedEvent(CardReaderListener.ReaderTypes readerType) {
            mReaderType = readerType;
        }
        public void run() {
            for (CardReaderConnectionListener observer : mConnectionObservers) {
                observer.onActiveReaderChanged(mReaderType);
            }
        }
    }

    private class NumericDataEvent extends UIThreadCall {
        private String numericData;

        public NumericDataEvent(String numericData) {
            this.numericData = numericData;
        }

        public void run() {
            // Numeric data reaches only the private listener; the public CardReaderEventListener
            // gets no call.
            if (mPrivateCardReaderKeyboardListeners != null) {
                mPrivateCardReaderKeyboardListeners.onNumericDataReceived(numericData);
            }
        }
    }

    private class ReaderConfirmEvent extends UIThreadCall {
        public void run() {
            // The private listener is called first, then the public one; either slot may be empty.
            if (mPrivateCardReaderKeyboardListeners != null) {
                mPrivateCardReaderKeyboardListeners.onConfirmPressed();
            }
            if (mPublicCardReaderKeyboardListeners != null) {
                mPublicCardReaderKeyboardListeners.onConfirmPressed();
            }
        }
    }

    private class ReaderCancelEvent extends UIThreadCall {
        public void run() {
            if (mPrivateCardReaderKeyboardListeners != null) {
                mPrivateCardReaderKeyboardListeners.onCancelPressed();
            }
            if (mPublicCardReaderKeyboardListeners != null) {
                mPublicCardReaderKeyboardListeners.onCancelPressed();
            }
        }
    }

    private class ReaderBackArrowEvent extends UIThreadCall {
        public void run() {
            if (mPrivateCardReaderKeyboardListeners != null) {
                mPrivateCardReaderKeyboardListeners.onBackArrowPressed();
            }
            if (mPublicCardReaderKeyboardListeners != null) {
                mPublicCardReaderKeyboardListeners.onBackArrowPressed();
            }
        }
    }

    private class OnIdleResponseReceived extends UIThreadCall {
        public void run() {
            for (CardReaderListener observer : mPeripheralsObserver) {
                observer.onIdleResponseReceived();
            }
        }
    }

    /*
     * Receives the setup progress of the Miura reader from the setup manager and
     * updates the metadata as information becomes available.
     * */
    private class MiuraInitController implements MiuraSetupManager.InitializationFlowController {

        @Override
        public void deviceConnected(CardReaderListener.ReaderTypes readerType) {
            //nothing for the moment as we are not notifying the customer that the connect has worked until software check success
        }

        @Override
        public void metaDataAvailable(MiuraMetaData metaData){
            // The metadata is stored first, so later status updates and merchantSetReader work on
            // it. A mandatory update also stops any authorisation wait in progress.
            mDeviceMetaData = metaData;
            if (metaData != null && metaData.isMandatoryUpdate()) {
                cancelWaitForAuthorization();
            }
            // The connection handler gets TerminalInfoAvailable as a progress update, not as a
            // completion.
            emitPeripheralEventOnUIThread(new ConnectionUpdateMessage(ConnectionUpdateType.Updated, CardReaderManager.ChipAndPinConnectionStatus.TerminalInfoAvailable));
            mCreditCardsReader.merchantSetReader(mDeviceMetaData);
        }

        @Override
        public void batteryLevelReceived(final CardReaderBatteryListener.CardReaderBatteryEvents event, final int batteryLevel) {
            // The level is stored as the decimal detail message, the same form the reader path
            // parses in didReceiveBatteryEvent.
            PPError<CardReaderBatteryListener.CardReaderBatteryEvents> batteryResponse = new PPError<CardReaderBatteryListener.CardReaderBatteryEvents>(event, String.valueOf(batteryLevel));
            if(mDeviceMetaData != null){
                mDeviceMetaData.setLastKnownBatteryLevel(batteryLevel);
                mDeviceMetaData.setLastKnownBatteryStatus(event);
            }
            emitPeripheralEventOnUIThread(new BatteryEventMessage(batteryResponse));
        }

        /**
         * Called when setup ends with a final state and the modules still to install, which may be
         * null. mTotalEstimatedTimeOfUpdate becomes the sum of the modules' install estimates.
         * ConnectionUpdateMessage later sends this total as the detail of update-required and
         * update-recommended statuses.
         */
        @Override
        public void setupCompleted (final MiuraSetupManager.InitializationStates state, ArrayList<MiuraSoftwareUpdateModule> modules) {
            boolean rkiUpdateRequired = false;
            mModulesToUpdate = modules;
            mLastReceivedTimeOfModuleToUpdate = System.currentTimeMillis();
            // Reset on every call. Example: two modules estimating 30 and 45 give 75, later sent
            // as "75"; a null list gives 0.
            mTotalEstimatedTimeOfUpdate = 0;
            if (mModulesToUpdate != null) {
                for (MiuraSoftwareUpdateModule softwareUpdateModule : mModulesToUpdate) {
                    mTotalEstimatedTimeOfUpdate = mTotalEstimatedTimeOfUpdate + softwareUpdateModule.getTimeEstimateToInstall();
                }
            }
            // Saved only for connections that did a version check. The time is written with
            // DateFormat.getInstance, which connectToDevice uses to parse it in a later instance.
            if (mNeedSoftwareVersionCheck) {
                //mark this check
                mNeedSoftwareVersionCheck = false;
                SharedPreferences prefs = SDKCore.getContext().getSharedPreferences(CARDREADER_PREFS_NAME, Context.MODE_PRIVATE);
                SharedPreferences.Editor prefsEditor = prefs.edit();
                prefsEditor.putString(LAST_SOFTWARE_VERSION_CHECKED_TIME, DateFormat.getInstance().format(new Date()));
                prefsEditor.putString(LAST_CONNECTED_DEVICE_NAME, mDeviceInConnection.getName());
                prefsEditor.apply();
            }
            // An install already in progress takes priority: the new module list goes back to the
            // updater and no connection status is reported.
            if (mReaderUpdater !=null && mReaderUpdater.isInstallInProgress() ) {
                resumeSoftwareUpdate(mModulesToUpdate);
            } else {
                // a P2PE status other than the expected one means the encryption keys must be updated
                if ( null != mDeviceMetaData &&
                        mDeviceMetaData.getP2PEStatus() != mDeviceMetaData.getP2PEstatusToBeCheckedAgainst()
                        ) {
                    rkiUpdateRequired = true;
                }
                // Every connected outcome records the device in mLastConnectedDevice; Disconnected
                // does not.
                switch (state) {
                    case ConnectedButUpdatesRequired:
                        mLastConnectedDevice = mDeviceInConnection;
                        // Marks the metadata MandatoryUpdate, so isMandatoryUpdateRequired becomes
                        // true and waitForAuthorization cancels instead of waiting.
                        updateEmvDeviceDataStatus(CardReaderListener.EMVConnectionStatus.MandatoryUpdate);
                        cancelWaitForAuthorization();
                        MiuraReader.getInstance().setUpdateRequired();

                        // The Completed status is sent only while the chip and pin reader is
                        // active and rkiUpdateRequired is false; otherwise this case gives the
                        // handler no completion.
                        if (mCreditCardsReader.isMiuraReaderActive() && (!rkiUpdateRequired)) {
                            emitPeripheralEventOnUIThread(new ConnectionUpdateMessage(ConnectionUpdateType.Completed, CardReaderManager.ChipAndPinConnectionStatus.ErrorSoftwareUpdateRequired));
                        }
                        break;

                    case ConnectedButUpdatesRecommended:
                        mLastConnectedDevice = mDeviceInConnection;
                        updateEmvDeviceDataStatus(CardReaderListener.EMVConnectionStatus.OptionalUpdate);
                        // The recommended outcome follows the same rule. Its status becomes
                        // OptionalUpdate, which does not block authorisation.
                        if(mCreditCardsReader.isMiuraReaderActive() && (!rkiUpdateRequired)) {
                            emitPeripheralEventOnUIThread(new ConnectionUpdateMessage(ConnectionUpdateType.Completed, CardReaderManager.ChipAndPinConnectionStatus.ErrorSoftwareUpdateRecommended));
                        }
                        break;

                    case ConnectedAndReady:
                        mLastConnectedDevice = mDeviceInConnection;
                        // Clears the reader's update flag; the metadata status is left unchanged
                        // here.
                        MiuraReader.getInstance().resetUpdateRequired();
                        emitPeripheralEventOnUIThread(new ConnectionUpdateMessage(ConnectionUpdateType.Completed, CardReaderManager.ChipAndPinConnectionStatus.ConnectedAndReady));
                        break;

                    case Connected:
                        mLastConnectedDevice = mDeviceInConnection;
                        // Set to Connected first, then overwritten with MandatoryUpdate below when
                        // rkiUpdateRequired holds.
                        updateEmvDeviceDataStatus(CardReaderListener.EMVConnectionStatus.Connected);
                        Logging.d(LOG_TAG, "Miura reader connected, dispatching event");
                        // Adds the reader to the collection and makes READER the status consumer,
                        // which ends the setup manager's role.
                        addMiuraReaderToCreditCardReaders();
                        if (rkiUpdateRequired) {
                            MiuraReader.getInstance().setUpdateRequired();
                            updateEmvDeviceDataStatus(CardReaderListener.EMVConnectionStatus.MandatoryUpdate);
                        }
                        Logging.d(LOG_TAG, "rkiUpdateRequired ? " + rkiUpdateRequired);
                        Logging.d(LOG_TAG, "mCreditCardsReader.isMiuraReaderActive() ? " + mCreditCardsReader.isMiuraReaderActive());
                        //updates available are still to be analysed. we are not telling the customer that we are ready yet
                        emitPeripheralEventOnUIThread(new ConnectionUpdateMessage(ConnectionUpdateType.Updated, ChipAndPinConnectionStatus.ConnectedAndConfiguring));
                        // Completion is sent only when rkiUpdateRequired holds and the reader is
                        // active; otherwise the handler's last message is ConnectedAndConfiguring.
                        if (rkiUpdateRequired) {
                            if (mCreditCardsReader.isMiuraReaderActive()) {
                                cancelWaitForAuthorization();
                                Logging.d(LOG_TAG, "Miura reader REQUIRED mandatory upgrade, dispatching event");
                                emitPeripheralEventOnUIThread(new ConnectionUpdateMessage(ConnectionUpdateType.Completed, CardReaderManager.ChipAndPinConnectionStatus.ErrorSoftwareUpdateRequired));
                            }
                        }
                        break;

                    case Disconnected:
                        // Connection listeners learn of the disconnect; the connection handler
                        // receives nothing from this case.
                        updateEmvDeviceDataStatus(CardReaderListener.EMVConnectionStatus.Disconnected);
                        emitPeripheralEventOnUIThread(new DisconnectReaderDeviceMessage(CardReaderListener.ReaderTypes.ChipAndPinReader));
                        break;

                    // Any other state produces no status.
                    default:
                        break;
                }
            }
        }
    }

    /**
     * The controller and setup manager are built once and reused. Each connect reinitialises the
     * manager with the new device and flag, and SETUP_MANAGER becomes the status consumer so that
     * battery requests reach it.
     */
    private void connectAndCheckSoftware(BluetoothDevice device, boolean needSoftwareUpdateCheck) {
        if (mInitController == null) {
            mInitController = new MiuraInitController();
        }
        if (mSetupManager == null) {
            mSetupManager = new MiuraSetupManager();
        }
        mSetupManager.initialize(mInitController, device, needSoftwareUpdateCheck);
        mCurrentListenerForEMVDevice = CurrentListenerForEMVDevice.SETUP_MANAGER;
    }

    /**
     * Turns updater callbacks into posted software update messages for
     * mSoftwareUpdateStatusHandler. Each failure posts a final status and re-enables the
     * steady-state listener, which returns the status consumer to READER;
     * onTerminalReadyForTransaction does the same on success.
     */
    private MiuraReaderUpdater.ReaderUpdaterListener mUpdaterListener = new MiuraReaderUpdater.ReaderUpdaterListener() {
        @Override
        public void onDownloadFileBegin(int currentStep, int totalSteps) {
            Logging.d(LOG_TAG + " SW_UPDATE", "onDownloadFileBegin is invoked. currentStep = " + currentStep + " totalSteps = " + totalSteps);
            // currentStep and totalSteps become the two numbers of the download message; for
            // example 2 and 5 give "Downloading 2 of 5 ".
            DownloadProgressStatus uiDownloadStatus = new DownloadProgressStatus(ConnectionUpdateType.Updated,
                    ChipAndPinSoftwareUpdateStatus.DownloadInProgress, currentStep, totalSteps);
            emitPeripheralEventOnUIThread(uiDownloadStatus);
        }

        @Override
        public void onDownloadProgress(int bytesSinceLast, long totalBytesDownloaded) {
            // unknown total size: assume a default
            if (totalBytesDownloaded < 0) {
                totalBytesDownloaded = 8000000;
            }

            Logging.v(LOG_TAG + " SW_UPDATE", "onDownloadProgress is invoked.  bytesSoFar = " + bytesSinceLast + " totalSize = " + totalBytesDownloaded);
            // Byte progress reuses DownloadProgressStatus, so bytesSinceLast and the total fill
            // the same "Downloading %s of %s" text.
            DownloadProgressStatus uiDownloadStatus = new DownloadProgressStatus(ConnectionUpdateType.Updated,
                    ChipAndPinSoftwareUpdateStatus.ProgressOfCurrentFileDownload, bytesSinceLast, totalBytesDownloaded);

            emitPeripheralEventOnUIThread(uiDownloadStatus);
        }

        @Override
        public void onDownloadCompleted() {
            Logging.d(LOG_TAG + " SW_UPDATE", "onDownloadCompleted is invoked");
            // The pair 0, 0 makes DownloadProgressStatus show the files-downloaded text instead of
            // a count.
            DownloadProgressStatus uiDownloadStatus = new DownloadProgressStatus(ConnectionUpdateType.Updated,
                    ChipAndPinSoftwareUpdateStatus.EndDownloadingFile, 0, 0);
            emitPeripheralEventOnUIThread(uiDownloadStatus);
        }

        @Override
        public void onDownloadFailed(int lastExpectedStep, int totalSteps, String nameOfModuleFailed) {
            Logging.e(LOG_TAG + " SW_UPDATE", "onDownloadFailed!!!");
            // Sent as final, so onCompleted carries SoftwareUpdateFailedWithCause with the failed
            // module name as detail.
            DownloadFailedStatus downloadFailedStatus = new DownloadFailedStatus(ConnectionUpdateType.Completed,
                    ChipAndPinSoftwareUpdateStatus.SoftwareUpdateFailedWithCause, nameOfModuleFailed);
            emitPeripheralEventOnUIThread(downloadFailedStatus);
            setupSteadyStateTerminalStatusListener(true);
        }

        @Override
        public void onUpgradeProcessBegin(String description, int numberOfTotalModules) {
            Logging.d(LOG_TAG + " SW_UPDATE", "onInstallCompleted is invoked");
            // The description becomes the display message, and numberOfTotalModules becomes the
            // last detail string.
            UpgradeBeginStatus uiInstallStatus = new UpgradeBeginStatus(ConnectionUpdateType.Updated,
                    ChipAndPinSoftwareUpdateStatus.SoftwareUpdateBegin, description, numberOfTotalModules);
            emitPeripheralEventOnUIThread(uiInstallStatus);
        }

        @Override
        public void onInstallModuleBegin(int currentStep, int totalSteps) {
            Logging.d(LOG_TAG + " SW_UPDATE", "*****   onInstallModuleBegin is invoked. currentStep = " + currentStep + " totalSteps = " + totalSteps + " *****");
            // InstallProgressStatus formats these numbers; for example currentStep 3 of 4 gives
            // "Installing 3 of 4 ".
            InstallProgressStatus uiInstallStatus = new InstallProgressStatus(ConnectionUpdateType.Updated,
                    ChipAndPinSoftwareUpdateStatus.InstallOfNewModuleBegin, currentStep, totalSteps);
            emitPeripheralEventOnUIThread(uiInstallStatus);
        }

        @Override
        public void onInstallProgress(int bytesSinceLast, int totalSoFar) {
            Logging.v(LOG_TAG + " SW_UPDATE", "*****   onInstallProgress is invoked. bytesPushed = " + bytesSinceLast + " totalBytes = " + totalSoFar + " *****");
            // Bytes pushed use the same message format as module steps.
            InstallProgressStatus uiInstallStatus = new InstallProgressStatus(ConnectionUpdateType.Updated,
                    ChipAndPinSoftwareUpdateStatus.InstallInProgress, bytesSinceLast, totalSoFar);

            emitPeripheralEventOnUIThread(uiInstallStatus);

        }

        @Override
        public void onInstallCompleted(String name) {
            Logging.d(LOG_TAG + " SW_UPDATE", "onInstallCompleted is invoked");
            // Although typed Completed, InstallCompletedStatus reports through onStatusUpdated,
            // and its total of 0 selects the configuration-check text.
            InstallCompletedStatus uiInstallStatus = new InstallCompletedStatus(ConnectionUpdateType.Completed,
                    ChipAndPinSoftwareUpdateStatus.InstallOfCurrentStepComplete, name, 0);
            emitPeripheralEventOnUIThread(uiInstallStatus);
        }

        @Override
        public void onInstallFailed(boolean retryInstall, String nameOfModuleFailed) {
            Logging.e(LOG_TAG + " SW_UPDATE", "onInstallFailed!!!");
            InstallFailedStatus installFailedStatus = new InstallFailedStatus(ConnectionUpdateType.Completed,
                    ChipAndPinSoftwareUpdateStatus.SoftwareUpdateFailedWithCause, nameOfModuleFailed);
            emitPeripheralEventOnUIThread(installFailedStatus);
            setupSteadyStateTerminalStatusListener(true);
        }

        @Override
        public void onRestartingTerminal(boolean hasMoreModuleToUpdate) {
            Logging.d(LOG_TAG + " SW_UPDATE", "onRestartingTerminal");
        }

        @Override
        public void onFetchingNewKeys() {
            Logging.d(LOG_TAG + " SW_UPDATE", "onFetchingNewKeys");
        }

        @Override
        public void onPreparingKeyInjection() {
            Logging.d(LOG_TAG + " SW_UPDATE", "onPreparingKeyInjection");
        }

        @Override
        public void onKeyInjectionSuccessful() {
            Logging.d(LOG_TAG + " SW_UPDATE", "onKeyInjectionSuccessful");
        }

        @Override
        public void onKeyInjectionFailed() {
            Logging.e(LOG_TAG + " SW_UPDATE", "onKeyInjectionFailed!!!");
            KeyInjectionFailedStatus keyInjectionFailed = new KeyInjectionFailedStatus(ConnectionUpdateType.Completed,
                    ChipAndPinSoftwareUpdateStatus.KeyInjectionFailedWithCause);
            emitPeripheralEventOnUIThread(keyInjectionFailed);
            setupSteadyStateTerminalStatusListener(true);
        }

        @Override
        public void onSuccessfulUpdateConfirmationCheckFailed(ArrayList<MiuraSoftwareUpdateModule> modulesStillToFetch) {
            Logging.e(LOG_TAG + " SW_UPDATE", "onSuccessfulUpdateConfirmationCheckFailed!!!");
            // Kept so that the next initiateSoftwareUpdate starts with only the modules still to
            // fetch.
            mModulesToUpdate = modulesStillToFetch;
            UpdateConfirmationFailedStatus updateConfirmationFailed = new UpdateConfirmationFailedStatus(ConnectionUpdateType.Completed,
                    ChipAndPinSoftwareUpdateStatus.SoftwareUpdateFailedUnknownError);
            emitPeripheralEventOnUIThread(updateConfirmationFailed);
            setupSteadyStateTerminalStatusListener(true);
        }

        @Override
        public void onTerminalReadyForTransaction(MiuraMetaData metaData) {
            Logging.d(LOG_TAG + " SW_UPDATE", "onTerminalReadyForTransaction is invoked!");
            // The updater supplies fresh metadata, which replaces the pre-update copy and is
            // marked Connected, so isMandatoryUpdateRequired is false again.
            mDeviceMetaData = metaData;
            updateEmvDeviceDataStatus(CardReaderListener.EMVConnectionStatus.Connected);

            //Tells the customer that the reader is updated and ready
            emitPeripheralEventOnUIThread(new SoftwareUpdateStatus(ConnectionUpdateType.Completed, ChipAndPinSoftwareUpdateStatus.UpdatedAndReady));

            setupSteadyStateTerminalStatusListener(true);
            MiuraReader.getInstance().resetUpdateRequired();
            // Waiting resumes through the singleton. With the status now Connected it waits
            // instead of cancelling, provided a merchant is still active.
            CardReaderManagerImpl.sCardReaderManager.waitForAuthorization();
        }

        @Override
        public void onLowBatteryLevel(int percentLeft) {
            Logging.e(LOG_TAG + " SW_UPDATE", "onLowBatteryLevel is invoked!");
            // Always final: onCompleted gets SoftwareUpdateFailedWithCause with the remaining
            // percentage as detail.
            LowBatteryDuringSoftwareUpdate batteryMessage = new LowBatteryDuringSoftwareUpdate(percentLeft,
                    ChipAndPinSoftwareUpdateStatus.SoftwareUpdateFailedWithCause);
            emitPeripheralEventOnUIThread(batteryMessage);
            setupSteadyStateTerminalStatusListener(true);
        }

        @Override
        public void onStatusChanged(MiuraReaderUpdaterStates status) {
            Logging.d(LOG_TAG + " SW_UPDATE", "onStatus changed is invoked. status = " + status);
            // Only these states produce a status. Both key-preparation states map to
            // FetchingTerminalKeys, and any other state is only logged.
            switch (status) {
                case eUpdateStateDownloadingFiles:
                    SoftwareUpdateStatus downloadingFilesStatus = new SoftwareUpdateStatus(ConnectionUpdateType.Updated,
                            ChipAndPinSoftwareUpdateStatus.DownloadInProgress);
                    emitPeripheralEventOnUIThread(downloadingFilesStatus);
                    break;

                case eUpdateStateInstallingFiles:
                    SoftwareUpdateStatus installingFilesStatus = new SoftwareUpdateStatus(ConnectionUpdateType.Updated,
                            ChipAndPinSoftwareUpdateStatus.InstallOfNewModuleBegin);
                    emitPeripheralEventOnUIThread(installingFilesStatus);
                    break;

                case eUpdateStateInitializingEncryptionKeys:
                case eUpdateStateFetchingEncryptionKeys:
                    KeyInjectionStatus fetchingStatus = new KeyInjectionStatus(ConnectionUpdateType.Updated,
                            ChipAndPinSoftwareUpdateStatus.FetchingTerminalKeys);
                    emitPeripheralEventOnUIThread(fetchingStatus);

                    break;
                case eUpdateStateInjectingEncryptionKeys:
                    KeyInjectionStatus injectingStatus = new KeyInjectionStatus(ConnectionUpdateType.Updated,
                            ChipAndPinSoftwareUpdateStatus.KeyInjectionInProgress);
                    emitPeripheralEventOnUIThread(injectingStatus);
                    break;
                case eUpdateStateRestartingTerminal:
                    SoftwareUpdateStatus restartingTerminalStatus = new SoftwareUpdateStatus(ConnectionUpdateType.Updated,
                            ChipAndPinSoftwareUpdateStatus.RestartingTerminal);
                    emitPeripheralEventOnUIThread(restartingTerminalStatus);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Announces the start of an upgrade, using the updater's description as the display message.
     */
    private class UpgradeBeginStatus extends UIThreadCall {
        private ConnectionUpdateType mType;
        private ChipAndPinSoftwareUpdateStatus mErrorStatus;
        private String mDescription;
        private int mTotalStepsToFinishUpgrade;

        public UpgradeBeginStatus (ConnectionUpdateType type, ChipAndPinSoftwareUpdateStatus errorStatus, String description, int numberOfTotalModules) {
            mType = type;
            mErrorStatus = errorStatus;
            mDescription = description;
            mTotalStepsToFinishUpgrade = numberOfTotalModules;
        }

        public void run() {
            PPError<ChipAndPinSoftwareUpdateStatus> newStatus = new PPError<ChipAndPinSoftwareUpdateStatus>(mErrorStatus, mDescription, String.valueOf(mTotalStepsToFinishUpgrade));
            // Only an Updated message reaches the handler; any other type posts nothing.
            switch (mType) {
                case Updated:
                    ChipAndPinStatusResponse response = new ChipAndPinStatusResponse() {
                        @Override
                        public String getDisplayMessage() {
                            return  mDescription;
                        }
                    };
                    notifyUpdateListener(response, newStatus, false);
                    break;
            }
        }
    }

    /**
     * Carries plain state changes and the UpdatedAndReady outcome: Updated goes to onStatusUpdated
     * and Completed to onCompleted.
     */
    private class SoftwareUpdateStatus extends UIThreadCall {
        private ConnectionUpdateType mType;
        private ChipAndPinSoftwareUpdateStatus mErrorStatus;

        public SoftwareUpdateStatus(ConnectionUpdateType type, ChipAndPinSoftwareUpdateStatus errorStatus) {
            mType = type;
            mErrorStatus = errorStatus;
        }

        public void run() {
            // For UpdatedAndReady, connection listeners are told the update finished before the
            // status handler hears of it.
            PPError<ChipAndPinSoftwareUpdateStatus> newStatus = new PPError<ChipAndPinSoftwareUpdateStatus>(mErrorStatus);
            if (mErrorStatus == ChipAndPinSoftwareUpdateStatus.UpdatedAndReady) {
                notifyUpdateComplete();
            }
            switch (mType) {
                case Updated:
                    notifyUpdateListener(null, newStatus, false);
                    break;

                case Completed:
                    notifyUpdateListener(null, newStatus, true);
                    break;
            }
        }

        /**
         * Clears the reader's update-required flag again and calls
         * onConnectedReaderSoftwareUpdateComplete on every connection listener.
         */
        private void notifyUpdateComplete() {
            MiuraReader.getInstance().resetUpdateRequired();
            for (CardReaderConnectionListener listener : mConnectionObservers) {
                listener.onConnectedReaderSoftwareUpdateComplete();
            }
        }
    }

    private class DownloadProgressStatus extends UIThreadCall {
        private ConnectionUpdateType mType;
        private ChipAndPinSoftwareUpdateStatus mErrorStatus;
        private int mArg1;
        private long mArg2;

        public DownloadProgressStatus(ConnectionUpdateType type, ChipAndPinSoftwareUpdateStatus errorStatus, int arg1,  long arg2) {
            mType = type;
            mErrorStatus = errorStatus;
            mArg1 = arg1;
            mArg2 = arg2;
        }

        private final static String DOWNLOADING_PROGRESS = "Downloading %s of %s ";

        public void run() {
            // Both numbers are also sent as PPError detail strings, for example "2" and "5".
            PPError<ChipAndPinSoftwareUpdateStatus> newStatus = new PPError<ChipAndPinSoftwareUpdateStatus>(mErrorStatus, String.valueOf(mArg1), String.valueOf(mArg2));
            switch (mType) {
                case Updated:
                {
                    // The display text is built only when the handler calls getDisplayMessage,
                    // from the captured fields.
                    ChipAndPinStatusResponse response = new ChipAndPinStatusResponse() {
                        @Override
                        public String getDisplayMessage() {
                            // onDownloadCompleted sends the pair 0 and 0, which selects the
                            // finished-download text.
                            if (mArg1 == 0 && mArg2 == 0) {
                                return "Software update files downloaded. Now installing...";
                            } else {
                                return String.format(DOWNLOADING_PROGRESS, mArg1, mArg2);
                            }
                        }
                    };
                    notifyUpdateListener(response, newStatus, false);
                    break;
                }
            }
        }
    }

    private class InstallProgressStatus extends UIThreadCall {
        private ConnectionUpdateType mType;
        private ChipAndPinSoftwareUpdateStatus mErrorStatus;
        private int mDownloadCurrentStep;
        private int mDownloadTotalSteps;

        public InstallProgressStatus(ConnectionUpdateType type, ChipAndPinSoftwareUpdateStatus errorStatus, int currentStep, int totalSteps) {
            mType = type;
            mErrorStatus = errorStatus;
            mDownloadCurrentStep = currentStep;
            mDownloadTotalSteps = totalSteps;
        }

        private final static String INSTALLING_PROGRESS = "Installing %s of %s ";

        public void run() {
            PPError<ChipAndPinSoftwareUpdateStatus> newStatus = new PPError<ChipAndPinSoftwareUpdateStatus>(mErrorStatus, String.valueOf(mDownloadCurrentStep), String.valueOf(mDownloadTotalSteps));
            switch (mType) {
                case Updated:
                {
                    ChipAndPinStatusResponse response = new ChipAndPinStatusResponse() {
                        @Override
                        public String getDisplayMessage() {
                            // A 0-of-0 pair selects the configuration-check text instead of a step
                            // count.
                            if (mDownloadCurrentStep == 0 && mDownloadTotalSteps == 0) {
                                return "Software installed. Checking configuration...";
                            } else {
                                return String.format(INSTALLING_PROGRESS, mDownloadCurrentStep, mDownloadTotalSteps);
                            }
                        }
                    };
                    notifyUpdateListener(response, newStatus, false);
                    break;
                }
            }
        }
    }

    private class InstallCompletedStatus extends UIThreadCall {
        private ConnectionUpdateType mType;
        private ChipAndPinSoftwareUpdateStatus mErrorStatus;
        private String mFinishedModule;
        private int mDownloadTotalSteps;

        public InstallCompletedStatus(ConnectionUpdateType type, ChipAndPinSoftwareUpdateStatus errorStatus, String module, int totalSteps) {
            mType = type;
            mErrorStatus = errorStatus;
            mFinishedModule = module;
            mDownloadTotalSteps = totalSteps;
        }

        private final static String INSTALL_COMPLETED = "Install of module %s completed (total #%s modules) ";

        public void run() {
            PPError<ChipAndPinSoftwareUpdateStatus> newStatus = new PPError<ChipAndPinSoftwareUpdateStatus>(mErrorStatus, mFinishedModule, String.valueOf(mDownloadTotalSteps));
            // Although typed Completed, this message is sent with done=false, so onStatusUpdated
            // receives it.
            switch (mType) {
                case Completed:
                    ChipAndPinStatusResponse response = new ChipAndPinStatusResponse() {
                        @Override
                        public String getDisplayMessage() {
                            // onInstallCompleted passes 0 for the total, so the
                            // configuration-check text is shown rather than the module format.
                            if (mDownloadTotalSteps == 0) {
                                return "Software installed. Checking configuration...";
                            } else {
                                return String.format(INSTALL_COMPLETED, mFinishedModule, mDownloadTotalSteps);
                            }
                        }
                    };
                    notifyUpdateListener(response, newStatus, false);
                    break;
            }
        }
    }

    /**
     * This class and the next three follow one pattern: only a Completed type produces a final
     * notification, with a fixed display text.
     */
    private class DownloadFailedStatus extends UIThreadCall {
        private ConnectionUpdateType mType;
        private ChipAndPinSoftwareUpdateStatus mErrorStatus;
        private String mFilename;

        public DownloadFailedStatus(ConnectionUpdateType type, ChipAndPinSoftwareUpdateStatus errorStatus, String filename) {
            mType = type;
            mErrorStatus = errorStatus;
            mFilename = filename;
        }

        public void run() {
            PPError<ChipAndPinSoftwareUpdateStatus> newStatus = new PPError<ChipAndPinSoftwareUpdateStatus>(mErrorStatus, mFilename);
            switch (mType) {
                case Completed:
                    ChipAndPinStatusResponse response = new ChipAndPinStatusResponse() {
                        @Override
                        public String getDisplayMessage() {
                            return String.format("Software Install has failed while trying to download the necessary files to update the terminal. Please retry");
                        }
                    };
                    // Final: onCompleted receives the failure with the file name as detail.
                    notifyUpdateListener(response, newStatus, true);
                    break;
            }
        }
    }

    private class InstallFailedStatus extends UIThreadCall {
        private ConnectionUpdateType mType;
        private ChipAndPinSoftwareUpdateStatus mErrorStatus;
        private String mNameOfModuleFailed;

        public InstallFailedStatus(ConnectionUpdateType type, ChipAndPinSoftwareUpdateStatus errorStatus, String nameOfModuleFailed) {
            mType = type;
            mErrorStatus = errorStatus;
            mNameOfModuleFailed = nameOfModuleFailed;
        }

        public void run() {
            PPError<ChipAndPinSoftwareUpdateStatus> newStatus = new PPError<ChipAndPinSoftwareUpdateStatus>(mErrorStatus, mNameOfModuleFailed);
            switch (mType) {
                case Completed:
                    ChipAndPinStatusResponse response = new ChipAndPinStatusResponse() {
                        @Override
                        public String getDisplayMessage() {
                            return String.format("Software Install has failed when updating the terminal. Please retry");
                        }
                    };
                    notifyUpdateListener(response, newStatus, true);
                    break;
            }
        }
    }

    private class KeyInjectionFailedStatus extends UIThreadCall {
        private ConnectionUpdateType mType;
        private ChipAndPinSoftwareUpdateStatus mErrorStatus;

        public KeyInjectionFailedStatus(ConnectionUpdateType type, ChipAndPinSoftwareUpdateStatus errorStatus) {
            mType = type;
            mErrorStatus = errorStatus;
        }

        public void run() {
            PPError<ChipAndPinSoftwareUpdateStatus> newStatus = new PPError<ChipAndPinSoftwareUpdateStatus>(mErrorStatus);
            switch (mType) {
                case Completed:
                    ChipAndPinStatusResponse response = new ChipAndPinStatusResponse() {
                        @Override
                        public String getDisplayMessage() {
                            return String.format("Software install failed due to error with Encryption keys. Please retry");
                        }
                    };
                    notifyUpdateListener(response, newStatus, true);
                    break;
            }
        }
    }

    private class UpdateConfirmationFailedStatus extends UIThreadCall {
        private ConnectionUpdateType mType;
        private ChipAndPinSoftwareUpdateStatus mErrorStatus;

        public UpdateConfirmationFailedStatus(ConnectionUpdateType type, ChipAndPinSoftwareUpdateStatus errorStatus) {
            mType = type;
            mErrorStatus = errorStatus;
        }

        public void run() {
            PPError<ChipAndPinSoftwareUpdateStatus> newStatus = new PPError<ChipAndPinSoftwareUpdateStatus>(mErrorStatus);
            switch (mType) {
                case Completed:
                    ChipAndPinStatusResponse response = new ChipAndPinStatusResponse() {
                        @Override
                        public String getDisplayMessage() {
                            return String.format("Software install failed due to an unknown error. Please retry.");
                        }
                    };
                    notifyUpdateListener(response, newStatus, true);
                    break;
            }
        }
    }

    private class LowBatteryDuringSoftwareUpdate extends UIThreadCall {
        private int mBatteryLevel;
        private ChipAndPinSoftwareUpdateStatus mErrorStatus;

        public LowBatteryDuringSoftwareUpdate(int batteryLevel, ChipAndPinSoftwareUpdateStatus errorStatus) {
            mBatteryLevel = batteryLevel;
            mErrorStatus = errorStatus;
        }

        public void run() {
            PPError<ChipAndPinSoftwareUpdateStatus> newStatus = new PPError<ChipAndPinSoftwareUpdateStatus>(mErrorStatus, String.valueOf(mBatteryLevel));
            ChipAndPinStatusResponse response = new ChipAndPinStatusResponse() {
                @Override
                public String getDisplayMessage() {
                    // %d takes the int level; for example 12 gives "Low battery level : 12. Please
                    // connect to charger.".
                    return String.format("Low battery level : %d. Please connect to charger.", mBatteryLevel);
                }
            };
            // There is no type check, so this message is always delivered as a completion.
            notifyUpdateListener(response, newStatus, true);
        }
    }

    private class KeyInjectionStatus extends UIThreadCall {
        private ConnectionUpdateType mType;
        private ChipAndPinSoftwareUpdateStatus mErrorStatus;

        public KeyInjectionStatus(ConnectionUpdateType type, ChipAndPinSoftwareUpdateStatus errorStatus) {
            mType = type;
            mErrorStatus = errorStatus;
        }

        public void run() {
            PPError<ChipAndPinSoftwareUpdateStatus> newStatus = new PPError<ChipAndPinSoftwareUpdateStatus>(mErrorStatus);
            // Only Updated messages with FetchingTerminalKeys or KeyInjectionInProgress reach the
            // handler; anything else is dropped.
            switch (mType) {
                case Updated:
                    switch (mErrorStatus) {
                        case FetchingTerminalKeys:
                            ChipAndPinStatusResponse fetchResponse = new ChipAndPinStatusResponse() {
                                @Override
                                public String getDisplayMessage() {
                                    return "Retrieving encryption keys from terminal...";
                                }
                            };
                            notifyUpdateListener(fetchResponse, newStatus, false);
                            break;
                        case KeyInjectionInProgress:
                            ChipAndPinStatusResponse injectResponse = new ChipAndPinStatusResponse() {
                                @Override
                                public String getDisplayMessage() {
                                    return "Updating terminal encryption keys...";
                                }
                            };
                            notifyUpdateListener(injectResponse, newStatus, false);
                            break;
                    }
            }
        }
    }

    /**
     * Delivers connection progress to the stored connection handler and, for update outcomes, also
     * to the connection listeners.
     */
    private class ConnectionUpdateMessage extends UIThreadCall {
        private ConnectionUpdateType mType;
        private ChipAndPinConnectionStatus mErrorStatus;

        public ConnectionUpdateMessage(ConnectionUpdateType type, ChipAndPinConnectionStatus errorStatus) {
            mType = type;
            mErrorStatus = errorStatus;
        }

        public void run() {
            PPError<ChipAndPinConnectionStatus> newStatus;
            boolean dispatchUpdateRequired = false;
            // Update outcomes carry mTotalEstimatedTimeOfUpdate as their detail, read when the
            // message runs; for example 75 is sent as "75".
            if (mErrorStatus == ChipAndPinConnectionStatus.ErrorSoftwareUpdateRecommended || mErrorStatus == ChipAndPinConnectionStatus.ErrorSoftwareUpdateRequired) {
                newStatus = new PPError<ChipAndPinConnectionStatus>(mErrorStatus, String.valueOf(mTotalEstimatedTimeOfUpdate));
                dispatchUpdateRequired = true;
            } else {
                newStatus = new PPError<ChipAndPinConnectionStatus>(mErrorStatus);
            }
            // mConnectionHandler is read at run time, so if a later connectToDevice has replaced
            // it, the new handler receives messages queued for the earlier one.
            switch (mType) {
                case Initiated:
                    mConnectionHandler.onInitiated(null, newStatus);
                    break;
                case Updated:
                    mConnectionHandler.onStatusUpdated(null, newStatus);
                    break;

                case Completed:
                    mConnectionHandler.onCompleted(null, newStatus);
                    break;

            }
            // Connection listeners then learn that an update is needed: the argument is true for a
            // recommended update and false for a required one.
            if (dispatchUpdateRequired) {
                for (CardReaderConnectionListener listener : mConnectionObservers) {
                    listener.onConnectedReaderNeedsSoftwareUpdate(mErrorStatus == ChipAndPinConnectionStatus.ErrorSoftwareUpdateRecommended);
                }
            }
        }
    }
}
