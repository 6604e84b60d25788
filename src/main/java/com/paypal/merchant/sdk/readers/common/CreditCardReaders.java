/*
 * Keeps one shared registry of the card reader modules that are connected, picks one as the active
 * reader, and passes that reader's hardware and card events on to a single
 * CreditCardReaderObserver. Reader modules enter through registerReaderModule or
 * initializeMiuraReader and leave through onReaderRemoved; either path may change the active
 * reader and notify the observer. Payment calls such as waitForAuthorization, stopTransaction and
 * getCardReaderInfo act only on the active reader. The server is told which reader a merchant uses
 * at most once for each merchant email and reader serial pair, tracked in SharedPreferences.
 * setCardReaderEventDispatcher must run before readers register, because most event paths call the
 * observer without a null check.
 */
package com.paypal.merchant.sdk.readers.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.paypal.merchant.sdk.CardReaderBatteryListener.CardReaderBatteryEvents;
import com.paypal.merchant.sdk.CardReaderListener;
import com.paypal.merchant.sdk.CardReaderListener.CardErrors;
import com.paypal.merchant.sdk.CardReaderListener.CardReaderEvents;
import com.paypal.merchant.sdk.CardReaderListener.ReaderConnectionTypes;
import com.paypal.merchant.sdk.CardReaderListener.ReaderTypes;
import com.paypal.merchant.sdk.CardReaderManager.CardReader;
import com.paypal.merchant.sdk.PayPalHereSDK;
import com.paypal.merchant.sdk.domain.DefaultResponseHandler;
import com.paypal.merchant.sdk.domain.Merchant;
import com.paypal.merchant.sdk.domain.PPError;
import com.paypal.merchant.sdk.domain.SecureCreditCard;
import com.paypal.merchant.sdk.domain.SecureCreditCard.DataSourceType;
import com.paypal.merchant.sdk.internal.CardReaderObserver;
import com.paypal.merchant.sdk.internal.CreditCardReaderObserver;
import com.paypal.merchant.sdk.internal.PPCreditCard;
import com.paypal.merchant.sdk.internal.SDKCore;
import com.paypal.merchant.sdk.internal.domain.CardReaderInfo;
import com.paypal.merchant.sdk.internal.domain.CardReaderInfo.Status;
import com.paypal.merchant.sdk.internal.service.CardReaderServiceImpl;
import com.paypal.merchant.sdk.internal.service.ServiceCallback;
import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.merchant.sdk.internal.util.StringUtil;
import com.paypal.merchant.sdk.readers.chipnpin.MiuraMetaData;
import com.paypal.merchant.sdk.readers.chipnpin.MiuraReader;
import com.paypal.merchant.sdk.readers.chipnpin.MiuraSupport.PaymentApplication;
import com.paypal.merchant.sdk.readers.common.CardReaderInterface.DeviceFamily;
import com.paypal.merchant.sdk.readers.common.CardReaderInterface.DeviceTypes;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Process-wide reader coordinator obtained through getInstance; it registers itself as the
 * observer of whichever reader is active, so every callback below comes from that reader.
 */
@SuppressLint("NewApi")
public class CreditCardReaders implements CardReaderObserver {

    private final static String LOG_TAG = CreditCardReaders.class.getSimpleName();

    /**
     * SharedPreferences file name and key for the list of merchant email and reader serial pairs
     * already sent to merchantSetReader.
     */
    private static final String MERCHANT_SET_READER_PREF = "MerchantSetReader";
    private static final String MERCHANT_EMAIL_AND_DEVICE_INFO = "MerchantEmailAndDeviceInfo";
    private static final String MERCHANT_EMAIL_DEVICEINFO_SEPARATOR = "||";
    private static final String MERCHANT_INFO_SEPARATOR = "&&";

    /**
     * Either null (reported as NoReader) or one of the modules in mAvailableReaders; it is the
     * only reader whose observer points at this object.
     */
    private CardReaderInterface mActiveReader;

    private static CreditCardReaders sCreditCardReader;

    /**
     * Registered reader modules in registration order; index 0 becomes the default active reader
     * when none is set, and names are kept unique by registerReaderModule.
     */
    private List<CardReaderInterface> mAvailableReaders = new ArrayList<CardReaderInterface>();

    private AudioJackManager mAudioJackManager;

    /**
     * Receives every event forwarded by this class; replaced only by setCardReaderEventDispatcher
     * with a non-null value.
     */
    private CreditCardReaderObserver mCardReaderObserver;

    private enum ConnectedReaderState {
        START_LISTENING_FOR_CARD_EVENTS,
        STOP_LISTENING_FOR_CARD_EVENTS
    }

    private enum CardReaderState {
        DISCOVER_DEVICES_STATE,
        DEVICE_IDENTIFICATION_STATE,
        DEVICE_CONNECTED_STATE,
        DEVICE_STATE_UNKNOWN
    }

    private CreditCardReaders() {
    }

    /**
     * Lazily creates the single instance on first call; later calls return the same object, so
     * reader lists and the active reader are shared by all callers.
     */
    public static CreditCardReaders getInstance() {
        if (sCreditCardReader == null) {
            Logging.d(LOG_TAG + "CreditCardReaders", "Instantiating CreditCardReaders, CreditCardReadersContext");
            sCreditCardReader = new CreditCardReaders();
        }

        return sCreditCardReader;
    }

    /**
     * Creates the audio jack manager only when the active merchant may take audio jack payments
     * and none exists yet, so repeated calls do not create a second manager.
     */
    public void initializeReaders() {
        Merchant activeMerchant = PayPalHereSDK.getMerchantManager().getActiveMerchant();

        if (activeMerchant == null) {
            Logging.e(LOG_TAG, "initializeReaders activeMerchant is null. Something wrong.");
            return;
        }

        if (activeMerchant.isAllowedToTakePaymentThroughAudioJackDevice()) {
            if (mAudioJackManager == null) {
                mAudioJackManager = new AudioJackManager();
            }
        }
    }

    /**
     * With Miura emulation enabled the result is a single fixed "PayPal Test" chip-and-pin entry
     * whatever is registered; otherwise it is a new list copied from the registered modules, so
     * callers cannot change the registry through it.
     */
    public List<CardReader> getAvaliableCardReaders() {
        Logging.d(LOG_TAG, "getAvaliableCardReaders");

        List<CardReader> readerList = new ArrayList<CardReader>();

        if (SDKCore.isMiuraEmulationForAutomationTestingEnabled()) {
            readerList.add(new CardReader() {

                @Override
                public String getName() {
                    return "PayPal Test";
                }

                @Override
                public ReaderTypes getReaderType() {
                    return ReaderTypes.ChipAndPinReader;
                }

            });
        } else {
            readerList = new ArrayList<CardReader>(mAvailableReaders);
        }

        return readerList;
    }

    /**
     * Switches the active reader to the first registered module of the given type, stopping the
     * old reader's transaction and detaching its observer first. A null type, the type already
     * active, or a type with no registered module leaves everything unchanged. For example, with
     * [MagneticCardReader, ChipAndPinReader] registered and the magnetic reader active, passing
     * ChipAndPinReader stops the magnetic reader, attaches to the chip reader, starts it listening
     * and reports ChipAndPinReader as the new active type.
     */
    public synchronized void setActiveReader(ReaderTypes readerType) {
        Logging.d(LOG_TAG, "setActiveReader type: " + readerType);

        if (readerType == null) {
            Logging.d(LOG_TAG, "setActiveReader incoming readerType is null");
            return;
        }

        if (mActiveReader == null || !mActiveReader.getReaderType().equals(readerType)) {

            CardReaderInterface readerToSet = null;

            for (CardReaderInterface reader : mAvailableReaders) {
                if (reader.getReaderType().equals(readerType)) {
                    readerToSet = reader;
                    break;
                }
            }

            if (readerToSet == null) {
                // set active reader called without discovering it
                return;
            }

            Logging.d(LOG_TAG, "setting the Active Reader. ReaderType: " + readerType);

            // The old reader must be stopped and detached before the swap, otherwise it could keep
            // sending card events to this observer alongside the new reader.
            if (mActiveReader != null) {
                mActiveReader.stopTransaction();
                mActiveReader.removeObserver();
            }

            mActiveReader = readerToSet;

            if (mActiveReader != null) {
                mActiveReader.listenForCardEvents();
                mActiveReader.setObserver(this);

                notifyActiveReaderChangedEvent(mActiveReader.getReaderType());
            }
        } else {
            Logging.d(LOG_TAG, "Already active reader was set as same one. Type: " + readerType);
        }
    }

    public ReaderTypes getActiveReaderType() {
        Logging.d(LOG_TAG, "getActiveReaderType");
        return mActiveReader != null ?
                mActiveReader.getReaderType() :
                ReaderTypes.NoReader;
    }

    /**
     * Replaces any registered module with the same name, then appends the new one, so a
     * reconnecting device ends up last in the list. The loop runs over a copy because removing
     * from the list being iterated would throw ConcurrentModificationException.
     */
    public void registerReaderModule(CardReaderInterface readerModule) {
        Logging.d(LOG_TAG, "registerReaderModule Name: " + readerModule.getName());

        List<CardReaderInterface> readers =
                new ArrayList<CardReaderInterface>(mAvailableReaders);

        for (CardReaderInterface reader : readers) {
            if (reader.getName().equals(readerModule.getName())) {
                mAvailableReaders.remove(reader);
            }
        }

        mAvailableReaders.add(readerModule);

        // The first module registered becomes active when none is set; with two or more modules
        // the observer is also told which reader types are present.
        checkAndSetDefaultActiveReader();
        checkAndNotifyMultiCardReadersConnected();
    }

    /**
     * Removes a registered module; when it was the active reader, its observer is detached and no
     * reader stays active. Its transaction is not stopped here, and callers such as
     * onReaderRemoved pick a new default afterwards.
     */
    public void unRegisterReaderModule(CardReaderInterface reader) {
        if (mAvailableReaders.contains(reader)) {
            mAvailableReaders.remove(reader);
            if (mActiveReader != null && mActiveReader.equals(reader)) {
                mActiveReader.removeObserver();
                mActiveReader = null;
            }
        }
    }

    /**
     * Audio jack monitoring needs only the manager that initializeReaders creates, so starting
     * simply repeats that merchant-dependent setup.
     */
    public void startAudioJackMonitoring() {
        initializeReaders();
    }

    /**
     * Tears down the manager and clears the field, so a later startAudioJackMonitoring creates a
     * fresh one.
     */
    public void endAudioJackMonitoring() {
        if (mAudioJackManager != null) {
            mAudioJackManager.removeAudioJackManager();
            mAudioJackManager = null;
        }
    }

    /**
     * Makes the first registered module active only when no reader is active, so an existing
     * choice is never overridden.
     */
    private void checkAndSetDefaultActiveReader() {
        if (mAvailableReaders.size() > 0) {
            if (mActiveReader == null) {
                setActiveReader(mAvailableReaders.get(0).getReaderType());
            }
        }
    }

    /**
     * Runs only with more than one module; reader types are taken from getAvaliableCardReaders, so
     * under Miura emulation the observer is given the single test chip-and-pin type instead of the
     * registered ones.
     */
    private void checkAndNotifyMultiCardReadersConnected() {
        if (1 < mAvailableReaders.size()) {

            List<CardReader> cardReaders = getAvaliableCardReaders();
            List<ReaderTypes> readerTypes =
                    new ArrayList<CardReaderListener.ReaderTypes>();

            for (CardReader reader : cardReaders) {
                readerTypes.add(reader.getReaderType());
            }

            mCardReaderObserver.didDetectMultipleReaders(readerTypes);
        }
    }

    private void notifyActiveReaderChangedEvent(ReaderTypes activeReaderType) {
        mCardReaderObserver.didActiveReaderChanged(activeReaderType);
    }

    /**
     * Both authorization calls share waitingForAuthorization and do nothing when no reader is
     * active.
     */
    public void waitForAuthorization() {
        Logging.d(LOG_TAG, "waitForAuthorization");
        waitingForAuthorization(ConnectedReaderState.START_LISTENING_FOR_CARD_EVENTS);
    }

    public void cancelWaitForAuthorization() {
        Logging.d(LOG_TAG, "cancelWaitForAuthorization");
        waitingForAuthorization(ConnectedReaderState.STOP_LISTENING_FOR_CARD_EVENTS);
    }

    /**
     * Maps the active reader's device type to a connection type: Miura is Bluetooth, Magtek and
     * RoamPay are audio jack, and any other type or no active reader gives UnknownConnectionType.
     */
    public ReaderConnectionTypes getActiveConnectedPort() {
        if (mActiveReader != null) {
            DeviceTypes deviceType = mActiveReader.getDeviceType();
            if (deviceType.equals(DeviceTypes.MiuraEMVReader)) {
                return ReaderConnectionTypes.Bluetooth;
            }
            if (deviceType.equals(DeviceTypes.MagtekReader) || deviceType.equals(DeviceTypes.RoamPayReader)) {
                return ReaderConnectionTypes.AudioJack;
            }
        }
        return ReaderConnectionTypes.UnknownConnectionType;
    }

    /**
     * Queries the battery only on a reader that exposes a Bluetooth interface; the level arrives
     * later as a battery event through onBatteryEvent.
     */
    public void getBatteryLevel() {
        if (mActiveReader != null && mActiveReader.getBluetoothReaderInterface() != null) {
            mActiveReader.getBluetoothReaderInterface().queryBatteryLevel();
        }
    }

    /**
     * Returns the Bluetooth interface of the first registered module that implements
     * BluetoothCardReaderInterface, whether or not it is active, or null when there is none.
     */
    private BluetoothCardReaderInterface getBluetoothCardReader() {
        for (CardReaderInterface reader : mAvailableReaders) {

            if (reader instanceof BluetoothCardReaderInterface) {
                return reader.getBluetoothReaderInterface();
            }
        }
        return null;
    }

    /**
     * Starts or stops Miura hardware event reporting on the first Bluetooth module; both calls do
     * nothing when no such module is registered.
     */
    public void enableMiuraReaderStatusListener(MiuraMetaData mMetadata) {
        BluetoothCardReaderInterface readerInterface = getBluetoothCardReader();

        if (readerInterface != null) {
            readerInterface.activateForHardwareEvents(mMetadata);
        }
    }

    public void disableMiuraReaderStatusListener() {
        BluetoothCardReaderInterface readerInterface = getBluetoothCardReader();

        if (readerInterface != null) {
            readerInterface.deActivateForHardwareEvents();
        }
    }

    /**
     * False when no reader is active or the active one has no Bluetooth interface, so audio jack
     * readers always report no inserted card.
     */
    public boolean isCardInserted() {
        Logging.d(LOG_TAG, "isCardInserted");

        boolean isCardInserted = false;

        if (mActiveReader != null && mActiveReader.getBluetoothReaderInterface() != null) {
            isCardInserted = mActiveReader.getBluetoothReaderInterface().isCardInserted();
        }

        return isCardInserted;
    }

    /**
     * Matches on reader type and returns the first matching module's name, or an empty string when
     * none matches.
     */
    public String getCardReaderName(ReaderTypes readerType) {
        Logging.d(LOG_TAG, "getCardReaderName");

        String name = "";

        for (CardReaderInterface reader : mAvailableReaders) {
            if (reader.getReaderType() == readerType) {
                name = reader.getName();
                break;
            }
        }
        return name;
    }

    /**
     * With no active reader the callback gets a SWIPER_OUT error at once instead of a device info
     * response.
     */
    public void getCardReaderInfo(final DefaultResponseHandler<CardReaderInfo, PPError<Status>> callback) {
        Logging.d(LOG_TAG, "getCardReaderInfo");

        if (mActiveReader != null) {
            mActiveReader.getDeviceInfo(callback);
        } else {
            callback.onError(new PPError<Status>(Status.SWIPER_OUT));
        }
    }

    /**
     * Asks the active reader to emit a test connected event; with no active reader, a magnetic
     * card reader detection is reported directly to the observer instead.
     */
    public void emitCardReaderConnectedEvent() {
        if (mActiveReader != null) {
            mActiveReader.emitFakeConnectedEventForAutomation();
        } else {
            onReaderDetected(ReaderTypes.MagneticCardReader);
        }
    }

    public void stopTransaction() {
        Logging.d(LOG_TAG, "stopTransaction");

        if (mActiveReader != null) {
            mActiveReader.stopTransaction();
        }
    }

    /**
     * Order matters: hardware events are enabled first, the observer is told a reader was
     * detected, and then registration may make the Miura reader active and report multiple
     * readers.
     */
    public MiuraReader initializeMiuraReader(MiuraMetaData metadata) {
        MiuraReader miuraReader = MiuraReader.getInstance();
        miuraReader.activateForHardwareEvents(metadata);
        onReaderDetected(miuraReader.getReaderType());

        registerReaderModule(miuraReader);
        return miuraReader;
    }

    public void setCardReaderEventDispatcher(CreditCardReaderObserver creditCardReader) {
        if (creditCardReader != null) {
            mCardReaderObserver = creditCardReader;
        }
    }

    /**
     * Builds reader info from the Miura serial with status SWIPER_IN and a MIURA_CHIP data source,
     * then reports it to the server unless this merchant and serial pair was already recorded.
     */
    public void merchantSetReader(MiuraMetaData mMetadata) {
        CardReaderInfo cardReaderInfo = new CardReaderInfo(mMetadata.getSerialNumber(),
                "", DataSourceType.MIURA_CHIP.getName(), CardReaderInfo.Status.SWIPER_IN);

        doMerchantSetCardReader(cardReaderInfo);
    }

    private void onDeviceConnected(ReaderTypes readerType) {
        mCardReaderObserver.didDetectReaderDevice(readerType);
    }

    private void onDeviceDisconnected(ReaderTypes readerType) {
        mCardReaderObserver.didDisconnectReaderDevice(readerType);
    }

    /**
     * Looks for a module with the same device type and family; with several matches the last one
     * in the list is removed. After removal the observer is told of the disconnect and the first
     * remaining module, if any, becomes active when none is set.
     */
    public synchronized void onReaderRemoved(DeviceTypes deviceType, DeviceFamily deviceFamily) {
        Logging.d(LOG_TAG, "onReaderRemoved deviceType: " + deviceType + " deviceFamily: " + deviceFamily);

        CardReaderInterface readerToRemove = null;

        for (CardReaderInterface readerInterface : mAvailableReaders) {
            if (readerInterface.getDeviceType().equals(deviceType) && readerInterface.getDeviceFamily().equals(deviceFamily)) {
                readerToRemove = readerInterface;
            }
        }

        if (readerToRemove != null) {
            unRegisterReaderModule(readerToRemove);
            onDeviceDisconnected(readerToRemove.getReaderType());

            checkAndSetDefaultActiveReader();
        }
    }

    public synchronized void onReaderDetected(ReaderTypes readerTypes) {
        Logging.d(LOG_TAG, "onReaderDetected");
        onDeviceConnected(readerTypes);
    }

    /**
     * Only Miura devices are reported as detected readers, as ChipAndPinReader; every other device
     * type is ignored here.
     */
    @Override
    public void onDeviceDetected(boolean isValidReader, DeviceTypes deviceType, DeviceFamily deviceFamily) {
        Logging.d(LOG_TAG, "onDeviceDetected isValidReader: " + isValidReader + " type: " + deviceType
                + " Family: " + deviceFamily);

        switch (deviceType) {
            case MiuraEMVReader:
                onReaderDetected(ReaderTypes.ChipAndPinReader);
                break;

            default:
                break;
        }
    }

    /**
     * The three known reader device types are removed from the registry through onReaderRemoved;
     * any other device only triggers an UnknownReader disconnect notice.
     */
    @Override
    public void onDeviceLostConnection(DeviceTypes aDeviceType, DeviceFamily aDeviceFamily) {
        switch (aDeviceType) {
            case MiuraEMVReader:
            case RoamPayReader:
            case MagtekReader:
                onReaderRemoved(aDeviceType, aDeviceFamily);
                break;
            default:
                onDeviceDisconnected(ReaderTypes.UnknownReader);
                break;

        }
    }

    /**
     * Device errors and failed swipes are both reported to the observer as DecodingFailed.
     */
    @Override
    public void onDeviceError(String aErrorMsg) {
        Logging.e(LOG_TAG, "Decode error? error = " + aErrorMsg);
        mCardReaderObserver.didFailCardSwipe(new PPError<CardErrors>(CardErrors.DecodingFailed));
    }

    @Override
    public void onSwipeFailed() {
        mCardReaderObserver.didFailCardSwipe(new PPError<CardErrors>(CardErrors.DecodingFailed));
    }

    /**
     * Only PPCreditCard instances reach the observer as a completed swipe; other card objects are
     * only logged.
     */
    @Override
    public void onSwipeDetected(SecureCreditCard securedCard) {
        if (securedCard instanceof PPCreditCard) {
            mCardReaderObserver.didCompleteCardSwipe(securedCard);
        }
        Logging.d(LOG_TAG, "Hey look...we have a card swipe");
    }

    /**
     * The callbacks below forward reader events to the observer unchanged.
     */
    @Override
    public void onChipAndPinEvent(PPError<CardReaderEvents> cardReaderEvent) {
        mCardReaderObserver.didReceiveChipAndPinEvent(cardReaderEvent);
    }

    @Override
    public void onBatteryEvent(PPError<CardReaderBatteryEvents> batteryEvent) {
        mCardReaderObserver.didReceiveBatteryEvent(batteryEvent);
    }

    @Override
    public void onDecisionRequired(PaymentApplication[] listOfAppIds) {
        mCardReaderObserver.didReceiveDecisionRequest(listOfAppIds);
    }

    @Override
    public void onConfirmPressed() {
        mCardReaderObserver.onConfirmPressed();
    }

    @Override
    public void onCancelPressed() {
        mCardReaderObserver.onCancelPressed();
    }

    @Override
    public void onNumericDataReceived(String numericData) {
        mCardReaderObserver.onNumericDataReceived(numericData);
    }

    @Override
    public void onBackArrowPressed() {
        mCardReaderObserver.onBackArrowPressed();
    }

    @Override
    public void onIdleResponseReceived() {
        mCardReaderObserver.onIdleResponseReceived();
    }

    /**
     * Reader info reported by a reader goes through the same once-per-merchant-and-serial server
     * report as merchantSetReader.
     */
    @Override
    public void onCardReaderInfoReceived(CardReaderInfo cardReaderInfo) {
        doMerchantSetCardReader(cardReaderInfo);
    }

    /**
     * STOP ends the active reader's current transaction and START makes it listen for card events;
     * no active reader means no action.
     */
    protected void waitingForAuthorization(ConnectedReaderState aState) {
        if (mActiveReader != null) {
            if (aState == ConnectedReaderState.STOP_LISTENING_FOR_CARD_EVENTS) {
                mActiveReader.stopTransaction();
            } else {
                mActiveReader.listenForCardEvents();
            }
        }
    }

    /**
     * The server response is only logged when the call succeeded; nothing else depends on it.
     */
    private void doMerchantSetCardReader(final CardReaderInfo cardReaderInfo) {
        if (!isMerchantSetReaderAlreadyInvoked(cardReaderInfo)) {

            CardReaderServiceImpl.getInstance().merchantSetReader(
                    cardReaderInfo, new ServiceCallback<CardReaderInfo>() {
                        @Override
                        public void invoke(CardReaderInfo response) {
                            if (response != null && isSuccess()) {
                                Logging.d(LOG_TAG, "Merchant Set Reader Status : " + response.getEligibility());
                            }
                        }
                    });
        }
    }

    private boolean isMerchantSetReaderAlreadyInvoked(CardReaderInfo cardReaderInfo) {
        Logging.d(LOG_TAG, "isMerchantSetReaderAlreadyInvoked IN");
        boolean merchantInfoExists = false;

        SharedPreferences sharedPreferences =
                SDKCore.getContext().getSharedPreferences(MERCHANT_SET_READER_PREF, Context.MODE_PRIVATE);

        String merchantSetReaderInfo =
                sharedPreferences.getString(MERCHANT_EMAIL_AND_DEVICE_INFO, null);

        String currentMerchantInfo = SDKCore.getActiveMerchant().getEmail()
                + MERCHANT_EMAIL_DEVICEINFO_SEPARATOR + cardReaderInfo.getSerial();

        Logging.d(LOG_TAG, "current merchant info : " + currentMerchantInfo);

        if (!StringUtil.isEmpty(merchantSetReaderInfo)) {
            // StringTokenizer treats each '&' character as a delimiter, so the "&&" joins split
            // entries and never yield empty tokens.
            StringTokenizer st = new StringTokenizer(merchantSetReaderInfo, MERCHANT_INFO_SEPARATOR);

            while (st.hasMoreTokens()) {
                if (currentMerchantInfo.equalsIgnoreCase(st.nextToken())) {
                    Logging.d(LOG_TAG, "merchant already exists within the shared pref.");
                    merchantInfoExists = true;
                    break;
                }
            }
        }
        if (!merchantInfoExists) {
            Editor editor = sharedPreferences.edit();

            StringBuilder strBuilder = new StringBuilder();

            // The separator is added only when earlier entries exist, so the first stored value is
            // just the current pair.
            if (StringUtil.isNotEmpty(merchantSetReaderInfo)) {
                strBuilder.append(merchantSetReaderInfo)
                        .append(MERCHANT_INFO_SEPARATOR);
            }
            strBuilder.append(currentMerchantInfo);

            editor.putString(MERCHANT_EMAIL_AND_DEVICE_INFO, strBuilder.toString());

            // commit writes synchronously, so the new entry is stored before this method returns.
            editor.commit();
            Logging.d(LOG_TAG, "updated shared pref string : " + strBuilder.toString());
        }

        return merchantInfoExists;
    }

    /**
     * True only when the active reader's type is ChipAndPinReader; with no active reader the type
     * is NoReader, so this gives false.
     */
    public boolean isMiuraReaderActive() {
        return getActiveReaderType().equals(ReaderTypes.ChipAndPinReader);
    }
}
