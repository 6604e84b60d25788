package com.paypal.merchant.sdk.readers.chipnpin;

import com.paypal.merchant.sdk.CardReaderBatteryListener.CardReaderBatteryEvents;
import com.paypal.merchant.sdk.CardReaderListener.CardReaderEvents;
import com.paypal.merchant.sdk.CardReaderListener.ReaderTypes;
import com.paypal.merchant.sdk.domain.DefaultResponseHandler;
import com.paypal.merchant.sdk.domain.PPError;
import com.paypal.merchant.sdk.domain.SecureCreditCard;
import com.paypal.merchant.sdk.internal.CardReaderObserver;
import com.paypal.merchant.sdk.internal.PPCreditCard;
import com.paypal.merchant.sdk.internal.SDKCore;
import com.paypal.merchant.sdk.internal.domain.CardReaderInfo;
import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.merchant.sdk.internal.util.StringUtil;
import com.paypal.merchant.sdk.readers.chipnpin.MiuraSupport.Bond;
import com.paypal.merchant.sdk.readers.chipnpin.MiuraSupport.ContactlessTapErrors;
import com.paypal.merchant.sdk.readers.chipnpin.MiuraSupport.OnlineAuthorizationContext;
import com.paypal.merchant.sdk.readers.chipnpin.MiuraSupport.PaymentApplication;
import com.paypal.merchant.sdk.readers.chipnpin.MiuraSupport.listeners.TerminalStatusAdapter;
import com.paypal.merchant.sdk.readers.chipnpin.MiuraSupport.listeners.TerminalStatusListener;
import com.paypal.merchant.sdk.readers.chipnpin.MiuraSupport.listeners.TransactionStatusListener;
import com.paypal.merchant.sdk.readers.common.BluetoothCardReaderInterface;
import com.paypal.merchant.sdk.readers.common.CardReaderInterface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The connected Miura terminal as a reader module. While active for hardware events it hears the
 * Bond and turns terminal and transaction events into observer calls: card data as a read card,
 * card and transaction steps as chip and pin events (EMV data as hex text in the detail), battery
 * reports as battery events.
 */
public class MiuraReader extends TerminalStatusAdapter implements CardReaderInterface, BluetoothCardReaderInterface,
        TransactionStatusListener {

    private static final String LOG_TAG = MiuraReader.class.getSimpleName();
    private static final String VENDOR = "Miura";
    private static final DeviceFamily DEVICE_FAMILY = new DeviceFamily() {
    };

    private static MiuraReader sInstance;

    private final Bond mBond;
    private CardReaderObserver mObserver;
    private MiuraMetaData mMetaData;
    private String mName;
    private boolean mUpdateRequired;

    private MiuraReader() {
        mBond = Bond.getInstance(SDKCore.getContext());
    }

    public static synchronized MiuraReader getInstance() {
        if (sInstance == null) {
            sInstance = new MiuraReader();
        }
        return sInstance;
    }

    static CardReaderBatteryEvents toBatteryEvent(TerminalStatusListener.BatteryStatus status) {
        switch (status) {
            case ON_BATTERY:
                return CardReaderBatteryEvents.OnBattery;
            case CHARGED_CONNECTED_TO_POWER:
                return CardReaderBatteryEvents.ChargedBattery;
            case BATTERY_LOW:
                return CardReaderBatteryEvents.LowBattery;
            default:
                return CardReaderBatteryEvents.ChargingBattery;
        }
    }

    /**
     * The Bluetooth name of the terminal, set by the setup manager when it connects.
     */
    void setName(String name) {
        mName = name;
    }

    /**
     * While an update is required the reader takes no cards.
     */
    public void setUpdateRequired() {
        mUpdateRequired = true;
    }

    public void resetUpdateRequired() {
        mUpdateRequired = false;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public ReaderTypes getReaderType() {
        return ReaderTypes.ChipAndPinReader;
    }

    @Override
    public DeviceTypes getDeviceType() {
        return DeviceTypes.MiuraEMVReader;
    }

    @Override
    public DeviceFamily getDeviceFamily() {
        return DEVICE_FAMILY;
    }

    @Override
    public BluetoothCardReaderInterface getBluetoothReaderInterface() {
        return this;
    }

    @Override
    public void setObserver(CardReaderObserver observer) {
        mObserver = observer;
    }

    @Override
    public void removeObserver() {
        mObserver = null;
    }

    @Override
    public void listenForCardEvents() {
        if (!mUpdateRequired) {
            mBond.startListeningForCardEvents();
        }
    }

    @Override
    public void stopTransaction() {
        if (mBond.isTerminalConnected()) {
            mBond.abortTransaction();
        }
    }

    @Override
    public void getDeviceInfo(DefaultResponseHandler<CardReaderInfo, PPError<CardReaderInfo.Status>> handler) {
        if (mMetaData != null) {
            handler.onSuccess(new CardReaderInfo(mMetaData.getSerialNumber(), "",
                    SecureCreditCard.DataSourceType.MIURA_CHIP.getName(), CardReaderInfo.Status.SWIPER_IN));
        } else {
            handler.onError(new PPError<CardReaderInfo.Status>(CardReaderInfo.Status.SWIPER_OUT));
        }
    }

    @Override
    public void emitFakeConnectedEventForAutomation() {
        if (mObserver != null) {
            mObserver.onDeviceDetected(true, DeviceTypes.MiuraEMVReader, DEVICE_FAMILY);
        }
    }

    @Override
    public void activateForHardwareEvents(MiuraMetaData metaData) {
        mMetaData = metaData;
        mBond.setTerminalStatusListener(this);
        mBond.setTransactionStatusListener(this);
        mBond.listenForKeyboardEvents();
    }

    @Override
    public void deActivateForHardwareEvents() {
        mBond.stopListeningForKeyboardEvents();
    }

    @Override
    public boolean isCardInserted() {
        return mBond.isCardInserted();
    }

    @Override
    public void queryBatteryLevel() {
        mBond.asyncGetTerminalBatteryLevel();
    }

    private void chipAndPinEvent(CardReaderEvents event, String detail) {
        if (mObserver != null) {
            mObserver.onChipAndPinEvent(new PPError<CardReaderEvents>(event, detail));
        }
    }

    private void batteryEvent(CardReaderBatteryEvents event, int level) {
        if (mObserver != null) {
            mObserver.onBatteryEvent(new PPError<CardReaderBatteryEvents>(event, String.valueOf(level)));
        }
    }

    private void cardRead(SecureCreditCard.DataSourceType type, JSONObject secureData, String lastFour,
                          boolean signatureRequired) {
        if (mObserver != null) {
            mObserver.onSwipeDetected(new MiuraCard(type, secureData, lastFour, signatureRequired));
        }
    }

    private String serialNumber() {
        return mMetaData != null ? mMetaData.getSerialNumber() : null;
    }

    private static String hex(byte[] data) {
        return data != null ? StringUtil.hex(data) : null;
    }

    /* TerminalStatusListener */

    @Override
    public void connectionFailed() {
        connectionLost();
    }

    @Override
    public void connectionLost() {
        if (mObserver != null) {
            mObserver.onDeviceLostConnection(DeviceTypes.MiuraEMVReader, DEVICE_FAMILY);
        }
    }

    @Override
    public void batteryLow(int percentage) {
        batteryEvent(CardReaderBatteryEvents.LowBattery, percentage);
    }

    @Override
    public void terminalBatteryLevelResponseReceived(BatteryStatus status, int percent) {
        batteryEvent(toBatteryEvent(status), percent);
    }

    @Override
    public void onConfirmPressed() {
        if (mObserver != null) {
            mObserver.onConfirmPressed();
        }
    }

    @Override
    public void onCancelPressed() {
        if (mObserver != null) {
            mObserver.onCancelPressed();
        }
    }

    @Override
    public void onNumericDataReceived(String data) {
        if (mObserver != null) {
            mObserver.onNumericDataReceived(data);
        }
    }

    @Override
    public void onBackArrowPressed() {
        if (mObserver != null) {
            mObserver.onBackArrowPressed();
        }
    }

    /* TransactionStatusListener */

    @Override
    public void cardInserted() {
        chipAndPinEvent(CardReaderEvents.CardInserted, null);
    }

    @Override
    public void cardRemoved() {
        chipAndPinEvent(CardReaderEvents.CardRemoved, null);
    }

    /**
     * Data is the clear track 2 or, with P2PE, the whole encrypted reply; both are sent as hex.
     * The last four digits are the four before the first '=', as in "...1111=2512".
     */
    @Override
    public void cardSwiped(byte[] data, boolean allowSwipe, boolean fallback) {
        if (!allowSwipe) {
            chipAndPinEvent(CardReaderEvents.SwipeNotAllowed, null);
            return;
        }
        String track = new String(data);
        int separator = track.indexOf('=');
        String lastFour = separator >= 4 ? track.substring(separator - 4, separator) : null;
        JSONObject secureData = new JSONObject();
        try {
            secureData.put("track2", hex(data));
            secureData.put("serial", serialNumber());
            secureData.put("type", VENDOR);
        } catch (JSONException e) {
            Logging.e(LOG_TAG, "cardSwiped: " + e.getMessage());
        }
        cardRead(fallback ? SecureCreditCard.DataSourceType.MIURA_FB_SWIPE : SecureCreditCard.DataSourceType.MIURA_SWIPE,
                secureData, lastFour, true);
    }

    @Override
    public void cardSwipeFailed() {
        if (mObserver != null) {
            mObserver.onSwipeFailed();
        }
    }

    @Override
    public void brokenChipCard(boolean fallbackSwipeAllowed) {
        chipAndPinEvent(CardReaderEvents.BrokenChipCard, String.valueOf(fallbackSwipeAllowed));
    }

    @Override
    public void invalidCard() {
        if (mObserver != null) {
            mObserver.onDeviceError("Invalid card");
        }
    }

    @Override
    public void cardBlocked() {
        if (mObserver != null) {
            mObserver.onDeviceError("Card blocked");
        }
    }

    @Override
    public void contactlessTapError(ContactlessTapErrors error) {
        switch (error) {
            case ContactlessTimeout:
                chipAndPinEvent(CardReaderEvents.ContactlessListenerTimeout, null);
                break;
            case InsertRequested:
                chipAndPinEvent(CardReaderEvents.CardInsertRequested, null);
                break;
            case HardwareError:
                chipAndPinEvent(CardReaderEvents.TerminalHardwareError, null);
                break;
            default:
                chipAndPinEvent(CardReaderEvents.CardInsertOrSwipeRequested, null);
                break;
        }
    }

    @Override
    public void decisionRequired(PaymentApplication[] applications) {
        if (mObserver != null) {
            mObserver.onDecisionRequired(applications);
        }
    }

    /**
     * With no card in the slot the PIN is asked for a tapped card.
     */
    @Override
    public void waitingForPIN(int pinDigits, boolean isLastPINAttempt) {
        if (!mBond.isCardInserted()) {
            chipAndPinEvent(CardReaderEvents.PinRequired, null);
        }
    }

    @Override
    public void incorrectPIN(boolean isLastPINAttempt) {
    }

    @Override
    public void PINVerified() {
    }

    @Override
    public void onlineAuthorisationRequired(OnlineAuthorizationContext context) {
        SecureCreditCard.DataSourceType type = SecureCreditCard.DataSourceType.MIURA_CHIP;
        if (context.getContactLessType() == Bond.ContactLessType.MSD) {
            type = SecureCreditCard.DataSourceType.MIURA_CONTACTLESS_MSD;
        } else if (context.getContactLessType() == Bond.ContactLessType.Chip) {
            type = SecureCreditCard.DataSourceType.MIURA_CONTACTLESS_CHIP;
        }
        JSONObject secureData = new JSONObject();
        try {
            secureData.put("emv", hex(context.getEmvData()));
            secureData.put("serial", serialNumber());
            secureData.put("signaturePresent", context.isSignatureRequired());
        } catch (JSONException e) {
            Logging.e(LOG_TAG, "onlineAuthorisationRequired: " + e.getMessage());
        }
        cardRead(type, secureData, context.getLastFourCardDigits(), context.isSignatureRequired());
    }

    @Override
    public void transactionApproved(byte[] emvData, String terminalId) {
        chipAndPinEvent(CardReaderEvents.RequestToApprove, hex(emvData));
    }

    @Override
    public void transactionDeclined(byte[] emvData, String terminalId) {
        chipAndPinEvent(CardReaderEvents.RequestToDecline, hex(emvData));
    }

    @Override
    public void transactionCanceled(boolean cardRemoved) {
        chipAndPinEvent(CardReaderEvents.RequestToCancel, String.valueOf(cardRemoved));
    }

    /**
     * The card refused the transaction after the online response; it ends as a decline without
     * EMV data.
     */
    @Override
    public void transactionTerminated() {
        chipAndPinEvent(CardReaderEvents.RequestToDecline, null);
    }

    /**
     * Card data read by the terminal. It is always encrypted: chip reads carry their EMV data,
     * swipes their track data.
     */
    private static class MiuraCard implements PPCreditCard {
        private final DataSourceType mType;
        private final transient JSONObject mSecureData;
        private final String mLastFourDigits;
        private final boolean mSignatureRequired;

        MiuraCard(DataSourceType type, JSONObject secureData, String lastFourDigits, boolean signatureRequired) {
            mType = type;
            mSecureData = secureData;
            mLastFourDigits = lastFourDigits;
            mSignatureRequired = signatureRequired;
        }

        @Override
        public SecureCreditCard copy() {
            return new MiuraCard(mType, mSecureData, mLastFourDigits, mSignatureRequired);
        }

        @Override
        public DataSourceType getDataSourceType() {
            return mType;
        }

        @Override
        public EncryptionMode getEncryptionMode() {
            return EncryptionMode.Encrypted;
        }

        @Override
        public JSONObject getSecureData() {
            return mSecureData;
        }

        @Override
        public String getRawCardNumber() {
            return null;
        }

        @Override
        public String getExpiryDate() {
            return null;
        }

        @Override
        public String getCVVNumber() {
            return null;
        }

        @Override
        public String getPostalCode() {
            return null;
        }

        @Override
        public String getLastFourDigits() {
            return mLastFourDigits;
        }

        @Override
        public boolean isSignatureRequired() {
            return mSignatureRequired;
        }
    }
}
