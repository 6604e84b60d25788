/*
 * Bond drives a card terminal over Bluetooth as a single shared state machine. Public methods
 * build CommandPacket requests, record the expected step with setSystemState and send the bytes
 * through sendMessage to the BluetoothService. Replies come back through parseResponse, which
 * joins chained packets and then routes the data in one of three ways: raw replies by
 * currentSystemState (P2PE file reads, DUKPT key writes), templated replies by their template
 * byte, and status-only replies by state and status word. The routed handlers update card, PIN and
 * fallback state and report to the TerminalStatusListener and TransactionStatusListener. The
 * multi-step flows (P2PE key read, DUKPT key import, module file update) advance one step per
 * reply, so each step only works if the state set before sending is still current when the reply
 * arrives.
 */
package com.paypal.merchant.sdk.readers.chipnpin.MiuraSupport;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Build;

import com.paypal.merchant.sdk.R;
import com.paypal.merchant.sdk.domain.Currency;
import com.paypal.merchant.sdk.internal.SDKCore;
import com.paypal.merchant.sdk.internal.simulator.SimulatorNetworkService;
import com.paypal.merchant.sdk.internal.sound.SoundNotification;
import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.merchant.sdk.internal.util.StringUtil;
import com.paypal.merchant.sdk.readers.chipnpin.MiuraSupport.listeners.TerminalStatusListener;
import com.paypal.merchant.sdk.readers.chipnpin.MiuraSupport.listeners.TransactionStatusListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Class that manages the communication with the Miura terminal over Bluetooth.
 * Miura Device is abstracted as a state machine.
 * All commands are sent to the terminal as CommandPackets.
 */
@TargetApi(Build.VERSION_CODES.ECLAIR)
final public class Bond {
    /**
     * Log tag used by the file update, send-error and contactless timing logs; the other log calls
     * use TAG.
     */
    private static final String LOG_TAG = "Bond";

    private static final String TAG = "BOND LIB";

    /**
     * Created on the first getInstance call and then shared by every caller.
     */
    private static Bond _bond = null;
    /**
     * These byte values are compared with the first byte of the PIN_ENTRY_STATUS TLV in
     * handleTerminalStatusChangedTemplate. isLastPINAttempt tests the same 0x01 value with a
     * literal.
     */
    private static final Byte PIN_STATUS_OK = (byte)0x02;
    private static final Byte PIN_STATUS_INCORRECT=(byte)0x03;
    private static final Byte PIN_STATUS_LAST_ATTEMPT = (byte)0x01;
    /**
     * Static, so setDebug changes it for the whole process. In this class it only gates the "Swipe
     * not allowed" log in the swipe path and an empty branch in sigRequired.
     */
    public static boolean DEBUG=true;

    /**
     * Obtained in the constructor from Common.getBluetoothService. Every outgoing byte goes
     * through its write method in sendMessage(byte[], int).
     */
    private BluetoothService bluetoothService;
    private final Context _ctx;
    //Initial Fall back swipe allowed is false by default
    private boolean fallbackSwipeAllowedForChipCard;
    //If EMV fails for a card, then by default allow the transaction to retry the insertion
    private boolean retryChipCardInsert;

    /**
     * Amount of the current sale or refund. startTransaction sends nothing while it is 0, and
     * resetState sets it back to 0.
     */
    private long amount;
    /**
     * Numeric currency code taken from Currency.getCode when a transaction starts; the constructor
     * sets a default.
     */
    private int currencyCode;
    /**
     * Holds the data bytes of a chained reply while its packets arrive. parseResponse replaces it
     * on the first chained packet and appends to it on each later one.
     */
    byte[] receivedMessageBytes;
    /**
     * True from the first chained packet until the final packet, whose PCB bit 0 is clear, has
     * been appended and parsed.
     */
    boolean isReadingChainedMessage ;
    /**
     * Receives the Bluetooth callbacks. isTerminalConnected passes the same listener back to
     * Common.getBluetoothService when it asks for the connection state.
     */
    private BluetoothServiceListenerImpl bluetoothServiceListener;

    /**
     * Moves between IDLE, LISTENING, PRESENT and NOT_PRESENT. The removal, insert and swipe
     * handlers choose their branch from it.
     */
    private CardStatus currentCardStatus;
    /**
     * Maps a file name to the file to stream. A HashMap does not keep insertion order, so the
     * files are streamed in its iteration order. A name is removed when its streaming starts.
     */
    private final Map<String, File> filesPendingForUpdate = new HashMap<String, File>();

    /**
     * Last step recorded by setSystemState. parseResponse and handleSelectFileTemplate read it to
     * decide which handler a reply belongs to.
     */
    private int currentSystemState;
    /**
     * Counts chip-invalid reports in tag 48. On the third one a fallback swipe is allowed. It is
     * reset by a new transaction, by resetState and by a good chip insert.
     */
    protected int chipFailedCounter;

    /**
     * Set by initiateEmvTransaction. It is cleared by an abort, a disconnect, a decline, a refund
     * reaching online authorisation, or onTransactionFinalize. Cancel, decline and card-removal
     * handling depend on it.
     */
    protected boolean transactionInProgress;
    /**
     * Becomes true once the terminal reports at least one typed PIN digit. While it is true, no
     * further waitingForPIN events are sent until pinEntryDone clears it.
     */
    protected boolean PINEntryInProgress;

    protected TerminalStatusListener terminalStatusListener;
    private TransactionStatusListener transactionStatusListener;

    /**
     * Plays the card-read tone when a transaction reaches online authorisation.
     */
    private SoundNotification mSoundNotification;

    /**
     * Tracks a physical chip insert separately from currentCardStatus. isCardInserted() reports
     * true if either one says the card is in.
     */
    private boolean isCardInserted;
    /**
     * Set from the online-authorisation TLVs. While it is not UnKnown, tag-48 chip insert and
     * chip-invalid reports are ignored. A cancel key press in MSD mode is passed to the listener
     * instead of aborting.
     */
    private ContactLessType _contactLessMode = ContactLessType.UnKnown;

    /**
     * These values are sent as txType in the start-transaction command. handleCardRemovedEvent and
     * the decline handler also compare txType with them.
     */
    public static class TransactionType {
        public static final int SALE_TRANSACTION = 0;
        public static final int REFUND_TRANSACTION = 32;
    }

    private int txType=0;

    /**
     * Largest number of bytes requested per READ BINARY of a P2PE file. For example, a 500-byte
     * file is read as 240, then 240, then 20 bytes.
     */
    private final int READ_FILE_CHUNK_SIZE = 240;

    /**
     * Passed to TerminalStatusListener.updatingTerminal each time the terminal confirms a file
     * selection during an update.
     */
    private long _currentModuleSize = 0;

    /**
     * Keeps the daemon Timer created by the latest startLastAttemptWaitTimer call.
     */
    private Timer _lastConnectWaitTimer = null;
    /**
     * Set when incorrectPIN(true) has already been sent for a last attempt, so the delayed timer
     * task does not also send incorrectPIN(false); the task then clears it.
     */
    private boolean _incorrectPinNotified = false;
    /**
     * Remembers that the terminal reported a last PIN attempt. If an incorrect-PIN status follows
     * while it is set, cardBlocked is reported and the flag is cleared.
     */
    private boolean _lastPinAttemptNotified = false;

    /**
     * State codes only need to be distinct. Of these, READING_P2PE_FILES, WRITING_DUKPT_FILES,
     * INITIALIZING_P2PE, PROCESSING_DUKPT_FILES, CONFIGURING_TERMINAL_IMAGES, the two SELECTING
     * states, STATE_PROCESSING_ONLINE_RESPONSE, STATE_WAITING_FOR_PIN and
     * STATE_WAITING_FOR_CARD_TAP change how a reply is routed.
     */
    private static final int STATE_WAITING_FOR_CARD = 1;
    private static final int STATE_PROCESSING_CARD = 2;
    private static final int STATE_WAITING_FOR_PIN = 3;
    private static final int STATE_PROCESSING_ONLINE_RESPONSE = 6;
    private static final int STATE_WAITING_FOR_TERMINAL = 10;

    /**
     * States of the P2PE key read and DUKPT key import flows. A select reply is routed by the
     * SELECTING states, and raw data by the READING and WRITING states.
     */
    private static final int SELECTING_P2PE_FILES = 11;
    private static final int READING_P2PE_FILES = 12;
    private static final int SELECTING_DUKPT_FILES = 13;
    private static final int WRITING_DUKPT_FILES = 14;

    /**
     * Protected, unlike the other state codes.
     */
    protected static final int STATE_IDLE = 9;
    private static final int CHECKING_P2PE_STATUS = 15;
    private static final int INITIALIZING_P2PE = 16;
    private static final int PROCESSING_DUKPT_FILES = 17;
    private static final int SELECTING_UPDATE_FILE = 18;
    private static final int UPDATING_FILE = 19;
    private static final int CONFIGURING_TERMINAL_IMAGES = 20;
    private static final int STATE_WAITING_FOR_CARD_TAP = 21;

    /**
     * Read in this order by asyncGetP2PEKeys and readNextP2PEFile. Once the last name has been
     * read, the collected keys go to P2PEKeysInitialised.
     */
    private String[] P2PEFileNames = {"suggested-iksn.txt", "prod-sign.crt", "terminal.crt", "temp-keyload.crt"};
    /**
     * Index into P2PEFileNames of the file being read.
     */
    private int currentP2PEFileIndex = 0;
    /**
     * Size taken from tag 80 of the select reply; reading stops once the offset reaches it.
     */
    private int currentP2PEFileSize = 0;
    /**
     * Next byte offset to read. getReadLen and readP2PEFileResponseReceived advance it one chunk
     * at a time.
     */
    private int currentP2PEFileCurrentOffset = 0;
    /**
     * Buffer sized from tag 80 when a file is selected; each read reply is copied into it at the
     * current offset.
     */
    private byte[] currentP2PEFileContent = null;
    /**
     * One TerminalKey per P2PE file read; asyncGetP2PEKeys replaces the list at the start of each
     * run.
     */
    private ArrayList<TerminalKey> P2PEFiles = new ArrayList<TerminalKey>();

    /**
     * List supplied to asyncImportDUKPTKeys; its files are selected and written one after another.
     */
    ArrayList<TerminalKey> DUKPTFiles;
    private int currentDUKPTFileIndex = 0;
    /**
     * Number of write replies received for the current DUKPT file; importKey resets it before
     * sending.
     */
    private int importKeyResponseCounter = 0;
    /**
     * Number of write APDUs importKey sent for the current file. When the reply count reaches it,
     * the file is complete.
     */
    private int messageCounter = 0;

    /**
     * Set when a contactless transaction reaches online authorisation. A cancel key pressed within
     * 1000 ms of it is reported as a plain cancel press. While it is 0, the elapsed time is the
     * full clock value, so that window never applies.
     */
    private long onlineAuthorizationEventReceivedTime = 0;
    /**
     * Both the device-info and the EMV-config replies carry EMV_CONFIG TLVs; this flag tells the
     * handler which of the two the next one is.
     */
    private boolean mIsHandlingDeviceInfoResponse = false;

    /**
     * Private so instances come only from getInstance. The listener is created before the service
     * so that the service can be built with it.
     */
    private Bond(Context ctx){
        this._ctx = ctx;

        this.bluetoothServiceListener = new BluetoothServiceListenerImpl(this);
        this.bluetoothService = Common.getBluetoothService(this.bluetoothServiceListener);

        isReadingChainedMessage = false;

        amount = 0;
        // Default currency code, kept until initiateEmvTransaction sets one from a Currency.
        currencyCode = 826;
        chipFailedCounter = 0;
        // Starts as idle with no card, so the first removal or listening event follows the idle
        // branches.
        setCurrentCardStatus(CardStatus.IDLE);
        setSystemState(STATE_IDLE);

        transactionInProgress = false;
        PINEntryInProgress = false;
        //Initial Fall back swipe allowed is false by default
        fallbackSwipeAllowedForChipCard = false;
        retryChipCardInsert = false;
        // The sound player is bound to the context given to the first getInstance call.
        mSoundNotification = new SoundNotification(ctx);
        isCardInserted = false;
        _contactLessMode = ContactLessType.UnKnown;
    }

    /**
     * Used only with the mock server. onlineAuthorisationResponseReceived sets it from the
     * response, startTransaction clears it, and handleTransactionDeclinedTemplate reads it.
     */
    private boolean mShouldSimluateTerminalApprove = false;

    /**
     * @param ctx - A reference to the Activity Context to initialize and hook up the Bluetooth service with it.
     * @return
     */
    public static Bond getInstance(Context ctx){
        // Later calls return the same instance and ignore ctx, so the first context passed is the
        // one Bond keeps.
        if (_bond == null){
            _bond = new Bond(ctx);
        }
        return _bond;
    }

    /**
     * Used for setting debug to true/false
     * @param debug
     */
    public static void setDebug(boolean debug) {
        DEBUG=debug;
    }

    /**
     * Derived from the second byte of CONTACT_LESS_MODE_TAG: 0 gives MSD, 1 gives Chip, and
     * anything else, or a missing tag, gives UnKnown.
     */
    public enum ContactLessType {
        MSD,
        Chip,
        UnKnown;
    }

    /**
     * Gets the Current Card Status.
     * @see com.paypal.merchant.sdk.readers.chipnpin.MiuraSupport.CardStatus
     * @return
     */
    public CardStatus getCurrentCardStatus() {
        return currentCardStatus;
    }

    private void setCurrentCardStatus(CardStatus currentCardStatus){
        this.currentCardStatus = currentCardStatus;
    }

    public Context getContext(){
        return this._ctx;
    }

    /**
     * Checks to see if the Miura Terminal is connected via. Bluetooth to this application or
     * if Miura simulation is launched.
     * @return
     */
    public boolean isTerminalConnected(){
        // In automation emulation mode every command method goes ahead without a Bluetooth link.
        if (SDKCore.isMiuraEmulationForAutomationTestingEnabled()) {
            return true;
        }
        // 2: connected
        return (Common.getBluetoothService(this.bluetoothServiceListener).getState() == 2);
    }

    /**
     * Notify this class to send terminal connection updates via. this listener.
     * @param terminalStatusListener
     */
    public void setTerminalStatusListener(TerminalStatusListener terminalStatusListener){
        this.terminalStatusListener = terminalStatusListener;
    }

    /**
     * Notify this class to send transaction status updates via. this listener.
     * @param transactionStatusListener
     */
    public void setTransactionStatusListener(TransactionStatusListener transactionStatusListener) {
        this.transactionStatusListener = transactionStatusListener;
    }

    /**
     * Starts to listen for PIN Pad card events (insert/swipe/tap).
     */
    public void startListeningForCardEvents(){
        // With no connection only connectionLost is reported. terminalStatusListener is used
        // without a null check here and in the other guards, so it must be set before these
        // methods are called.
        if(!isTerminalConnected()) {
            this.terminalStatusListener.connectionLost();
            return;
        }

        // A second call during a transaction only logs; card-event registration and state are left
        // as they are.
        if(transactionInProgress){
            Logging.v(TAG, "Transaction already in progress. Returning back.");
        }else{
            // Clears the previous card and fallback state first, so events from the new
            // registration are judged against IDLE/LISTENING rather than stale values.
            resetState();
            listenForCardEvents();
            setSystemState(Bond.STATE_WAITING_FOR_CARD);
        }
    }

    /**
     * Begins EMV payment transaction.
     * @param amount - The amount to be charged to the customer.
     * @param currency - Currency of the amount to be charged.
     * @param type - PayPal Tx Type
     */
    public void initiateEmvTransaction(long amount, Currency currency,int type, boolean isContactLessTransaction){
        // transactionInProgress is set before startTransaction, because startTransaction sends
        // only when it is true and the amount is above 0. With an amount of 0 nothing is sent, but
        // the flag stays true.
        this.transactionInProgress = true;
        this.amount = amount;
        this.currencyCode = currency.getCode();
        this.txType = type;
        this.PINEntryInProgress = false;
        this.retryChipCardInsert = false;
        //Initial Fall back swipe allowed is false by default
        this.fallbackSwipeAllowedForChipCard = false;
        this.chipFailedCounter = 0;
        // Cleared so that a cancel key during the new transaction is not measured against an
        // earlier contactless authorisation.
        onlineAuthorizationEventReceivedTime = 0;
        _contactLessMode = ContactLessType.UnKnown;
        startTransaction(isContactLessTransaction);
    }

    /**
     * Clears card and fallback state and the amount. transactionInProgress, PINEntryInProgress,
     * txType and the system state are left unchanged.
     */
    void resetState(){
        this.retryChipCardInsert = false;
        //Initial Fall back swipe allowed is false by default
        this.fallbackSwipeAllowedForChipCard = false;
        this.chipFailedCounter = 0;

        setCurrentCardStatus(CardStatus.IDLE);
        this.amount = 0;
        //By default ContactLessType is UnKnown
        _contactLessMode = ContactLessType.UnKnown;
        this.onlineAuthorizationEventReceivedTime = 0;
    }

    /**
     * terminalConnected records STATE_WAITING_FOR_TERMINAL before the listener hears of the
     * connection.
     */
    public void readerConnected(String deviceName) {
        terminalConnected(deviceName);
        this.terminalStatusListener.connected(deviceName);
    }

    /**
     * Clears the transaction and card state before notifying, so the listener sees an idle Bond.
     * readerDisconnected does the same and reports connectionLost instead.
     */
    public void readerConnectionFailed() {
        setSystemState(STATE_IDLE);
        transactionInProgress = false;
        isCardInserted = false;
        setCurrentCardStatus(CardStatus.IDLE);
        this.terminalStatusListener.connectionFailed();
    }

    public void readerDisconnected() {
        setSystemState(STATE_IDLE);
        transactionInProgress = false;
        isCardInserted = false;
        setCurrentCardStatus(CardStatus.IDLE);
        this.terminalStatusListener.connectionLost();
    }

    /**
     * Unlike the other callbacks, this one checks for a missing listener.
     */
    public void connectingToReader(String deviceName) {
        if (this.terminalStatusListener != null) {
            this.terminalStatusListener.connecting(deviceName);
        }
    }

    /**
     * Marks the current transaction as no longer in progress.
     */
    public void onTransactionFinalize() {
        // Only the flag is cleared; no command is sent to the terminal.
        transactionInProgress = false;
    }

    /**
     * Aborts transaction.
     */
    public void abortTransaction(){
        // Sends the abort and returns to idle. The card status goes to IDLE only when the card is
        // not PRESENT, so an inserted card stays PRESENT until a removal event arrives.
        if(!isTerminalConnected()) {
            this.terminalStatusListener.connectionLost();
            return;
        }
        Logging.v(TAG, "Aborting transaction....");
        sendMessage(CommandPacket.COMMAND_ABORT_TRANSACTION);
        setSystemState(STATE_IDLE);
        // Go back to the idle state when the card is removed.
        if(isCardRemoved())
            setCurrentCardStatus(CardStatus.IDLE);
        transactionInProgress = false;
    }

    /**
     * True for every status except PRESENT, including IDLE and LISTENING.
     */
    private boolean isCardRemoved() {
        return !CardStatus.PRESENT.equals(currentCardStatus);
    }

    /**
     * Returns if the card is inserted into terminal.
     * @return
     */
    public boolean isCardInserted() {
        // Either the insert flag or a PRESENT status is enough. For example, after a chip-invalid
        // report the status is PRESENT while isCardInserted is still false, and this returns true.
        return (isCardInserted || CardStatus.PRESENT.equals(currentCardStatus));
    }

    /**
     * Displays text on terminal screen.
     * @param text - text to be displayed on the terminal screen.
     * @param displaySystemIcons - Option to display system icons along with the specified text
     */
    public void displayTextOnTerminalScreen(String text, boolean displaySystemIcons) {
        if(!isTerminalConnected()) {
            this.terminalStatusListener.connectionLost();
            return;
        }
        Logging.v(TAG, "displayTextOnTerminalScreen.....");
        // Character limits: with system icons the text must be under 63 characters, without them
        // under 84. For example, 70 characters are dropped with icons and sent without. Text that
        // is too long is only logged, and the listener is not told.
        if(displaySystemIcons && text.length() >= 63){
        	Logging.d(TAG, "text length greater than max chars allowed for display with system icons.");
        	return;
        }
        else if(text.length() >= 84)
        {
        	Logging.d(TAG, "text length greater than max chars allowed.");
        	return;
        }

        // Windows-1252 uses one byte per character, so the character checks above also bound the
        // byte length.
        CommandPacket packet = CommandPacket.getDisplayTextCommand(text.getBytes(Charset.forName("Windows-1252")), displaySystemIcons);
        sendMessage(packet);
    }

    /**
     * Displays an image on terminal screen.
     * @param imageName - Specify the name of the image to be displayed on the terminal screen.
     */
    public void displayImageOnTerminalScreen(String imageName) {
        if(!isTerminalConnected()) {
            this.terminalStatusListener.connectionLost();
            return;
        }
        Logging.v(TAG, "displayImageOnTerminalScreen.....");

        // The image name is encoded with the platform default charset, while the text methods use
        // Windows-1252.
        CommandPacket packet = CommandPacket.getDisplayImageCommand(imageName.getBytes());
        sendMessage(packet);
    }

    /**
     * Displays text and image on terminal screen.
     *
     * @param text        - text which has to be displayed.
     * @param imageName   - Name of the image to be displayed.
     * @param xCoOrdinateForText - X-coordinate of the top left of the remote desktop screen area where the Text data is to be written to the screen.
     * @param yCoOrdinateForText - Y-coordinate of the top left of the remote desktop screen area where the Text data is to be written to the screen.
     * @param xCoOrdinateForImage - X-coordinate of the top left of the remote desktop screen area where the image is to be written to the screen.
     * @param yCoOrdinateForImage - Y-coordinate of the top left of the remote desktop screen area where the image is to be written to the screen.
     */
    public void displayMediaOnTerminalScreen(String text, String imageName, int xCoOrdinateForText, int yCoOrdinateForText, int xCoOrdinateForImage, int yCoOrdinateForImage) {
        if (!isTerminalConnected()) {
            this.terminalStatusListener.connectionLost();
            return;
        }
        Logging.v(TAG, "displayMediaOnTerminalScreen.....");

        // The text uses Windows-1252 as in displayTextOnTerminalScreen, but no length limit is
        // applied here.
        CommandPacket packet = CommandPacket.getDisplayMediaCommand(text.getBytes(Charset.forName("Windows-1252")), imageName.getBytes(), xCoOrdinateForText,
                yCoOrdinateForText, xCoOrdinateForImage, yCoOrdinateForImage);
        sendMessage(packet);
    }

    /**
     * Asynchronous method to configure an image on the terminal.
     * @param imageIndex - Index of the image to be configured.
     * @param imageName - Configure the name of the image to be configured on the terminal.
     */
    public void asyncConfigureImageOnTerminal(int imageIndex,String imageName) {
        if(!isTerminalConnected()) {
            this.terminalStatusListener.connectionLost();
            return;
        }
        Logging.v(TAG, "asyncConfigureImageOnTerminal.....");
        // This state makes parseResponse report the next status-only reply through
        // getConfigurableImageResponseReceived, with true only for status 0x9000. The state stays
        // until another method sets one.
        this.setSystemState(Bond.CONFIGURING_TERMINAL_IMAGES);

        CommandPacket packet = CommandPacket.getConfigureImageCommand(imageIndex,imageName.getBytes());
        sendMessage(packet);
    }

    /**
     * Gets the device information(capabilities) of current connected Miura Terminal.
     * Note: This information is received by TerminalStatusListener::getTerminalInformationResponseReceived listener method.
     */
    public void asyncGetTerminalInformation(){
        if(!isTerminalConnected()) {
            this.terminalStatusListener.connectionLost();
            return;
        }
        Logging.v(TAG, "Checking terminal's information(capabilities).....");
        // Required to distinguish between the terminal info and emv config version info and handle the tlvs accordingly.
        mIsHandlingDeviceInfoResponse = true;
        // The reply comes back as EMV_CONFIG TLVs in handleResponseDataTemplate and is read as
        // device info while the flag above is set.
        CommandPacket commandPacket = CommandPacket.COMMAND_GET_DEVICE_INFO;
        sendMessage(commandPacket);
    }

    /**
     * Gets the battery level of current connected Miura Terminal.
     * Note: This information is received by TerminalStatusListener::terminalBatteryLevelResponseReceived listener method.
     */
    public void asyncGetTerminalBatteryLevel(){
        if(!isTerminalConnected()) {
            this.terminalStatusListener.connectionLost();
            return;
        }
        Logging.v(TAG, "Checking terminal's battery level.....");
        CommandPacket command = CommandPacket.COMMAND_CHECK_BATTERY_LEVEL;
        // In emulation mode the command goes to the simulator service instead of Bluetooth, and
        // the reply is expected back through the same parsing path.
        if(SDKCore.isMiuraEmulationForAutomationTestingEnabled()){
            SimulatorNetworkService serviceForAutomation = SimulatorNetworkService.getInstance(this);
            serviceForAutomation.sendCommandAndWaitForResponse(null,command.getCommand(),false);
        }
        else{
            sendMessage(command);
        }
    }

    /**
     * Gets the software version of the current connected Miura Terminal configuration.
     * This information is received by the TerminalStatusListener::getTerminalSoftwareVersionResponseReceived listener.
     */
    public void asyncGetTerminalSoftwareVersion(){
        if(!isTerminalConnected()){
            this.terminalStatusListener.connectionLost();
            return;
        }
        Logging.v(TAG, "Checking terminal's config.....");
        // The reply carries TERMINAL_SERIAL_NUMBER and TERMINAL_CONFIG TLVs, which
        // handleResponseDataTemplate turns into serial, OS and MPI version strings.
        sendMessage(CommandPacket.COMMAND_GET_CONFIG);
    }

    /**
     * Sends a command to the Miura Terminal.
     * @param apduCommand - APDU command in hex format.
     */
    public void sendCommand(String apduCommand){
        if(!isTerminalConnected()){
            this.terminalStatusListener.connectionLost();
            return;
        }
        Logging.v(TAG, "Sending a command to terminal");
        // The hex text is turned into bytes and wrapped in a CommandAPDU. An invalid hex string
        // fails inside ByteArrayUtil before anything is sent.
        CommandAPDU capdu = new CommandAPDU(ByteArrayUtil.hexStringToByteArray(apduCommand));

        CommandPacket packet = new CommandPacket((byte) 1, (byte) 0, capdu);
        sendMessage(packet);
    }

    /**
     * Adds a file name and file reference to the Bond to be downloaded into the Miura Terminal
     * @param fileName File name .
     *
     */
    public void addUpdateFile(String fileName, File file) {
        // Adding the same name twice replaces the earlier file. Nothing is sent until updateModule
        // is called.
        filesPendingForUpdate.put(fileName, file);
    }

    /**
     * Starts streaming the pending update files to the terminal.
     * @param moduleSizeInBytes Size of the module being updated.
     */
    public void updateModule(long moduleSizeInBytes) {
        // Only the first file is started here. Each later file starts when a reply with
        // SELECTED_FILE_MD5SUM arrives in handleResponseDataTemplate.
        _currentModuleSize = moduleSizeInBytes;
        streamNextFile();
    }

    /**
     * Helper method to update the module on the terminal.
     * When no file is left, TerminalStatusListener::terminalUpdated is called.
     *
     * @return true if there is a file remaining to be updated.
     */
    private boolean streamNextFile() {
        // Sends only the select command. Streaming starts in streamAfterSelectFileReturned when
        // the select reply names a pending file. With no pending files, terminalUpdated is
        // reported at once.
        String currentUpdateFileName = getNextPendingFileForUpdate();
        boolean hasNextFile = false;
        if ( currentUpdateFileName != null) {
            Logging.i(LOG_TAG, "Selecting for Update: " + currentUpdateFileName);
            selectFileForUpdate(currentUpdateFileName);
            hasNextFile = true;
        }
        else {
            this.terminalStatusListener.terminalUpdated();
        }
        return hasNextFile;
    }

    /**
     * Get the next pending file name.
     *
     * @return the file name
     */
    public String getNextPendingFileForUpdate() {
        // Returns any pending name, in HashMap iteration order; null when the map is empty.
        Set<String> fileNames = filesPendingForUpdate.keySet();
        return (fileNames.iterator().hasNext()) ? fileNames.iterator().next() : null;
    }

    /**
     * Checks if the terminal has any file for update
     *
     * @return true if there is a file remaining for updating the module
     */
    public boolean hasFilesPendingForUpdate() {
        return !filesPendingForUpdate.isEmpty();
    }

    /**
     * Runs when the terminal has confirmed selection of a pending file. It writes the whole file
     * in chunks without waiting for a reply between them.
     */
    private void streamAfterSelectFileReturned(final String fileName) {
        if(!isTerminalConnected()) {
            this.terminalStatusListener.connectionLost();
            return;
        }

        // At this point, file has been selected and we can write to the file immediately.
        setSystemState(UPDATING_FILE);

        // Removing the entry before streaming keeps streamNextFile from selecting the same file
        // again. A name that is no longer pending reports terminalUpdateFailed.
        File updateFile = filesPendingForUpdate.remove(fileName);
        if (updateFile != null) {
            int fileSize = (int) updateFile.length();
            // Files are sent in chunks of up to 120 KiB. For example, a 300 KiB file goes out as
            // 120, 120 and 60 KiB at offsets 0, 120 KiB and 240 KiB.
            int maxSize = 120 * 1024;
            int offset = 0;
            int bytesWritten = 0;
            FileInputStream fis;
            BufferedInputStream bis;
            try {
                fis = new FileInputStream(updateFile);
                bis = new BufferedInputStream(fis);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                this.terminalStatusListener.terminalUpdateFailed();
                return;
            }
            byte[] fileChunk = new byte[maxSize];
            int actuallyRead = 0;
            // The loop counts fileSize down by the bytes actually read, so a short read just makes
            // one more iteration at the new offset.
            while (fileSize != 0) {
                try {
                    actuallyRead = bis.read(fileChunk, 0, maxSize);
                } catch (IOException e) {
                    e.printStackTrace();
                    this.terminalStatusListener.terminalUpdateFailed();
                    break;
                }
                CommandPacket command;
                // The first argument marks the last chunk. It is chosen when the bytes just read
                // equal the remaining size, as for the 60 KiB chunk in the example above.
                if(fileSize == actuallyRead){
                    command = CommandPacket.getStreamBinaryCommand(1,0, offset, actuallyRead,  1000);
                }
                else{
                    command = CommandPacket.getStreamBinaryCommand(0,0, offset, actuallyRead,  1000);
                }

                if(fileSize == actuallyRead) {
                    Logging.i(LOG_TAG, "Now Writing the last chunk of " + fileName);
                }

                // Progress is cumulative and is reported before the chunk is sent. In the example
                // the listener sees 120, 240 and 300 KiB.
                bytesWritten += actuallyRead;

                // If the link drops mid-file, the update fails and the loop stops. The file is
                // already out of the pending map, so it is not retried automatically.
                if(!isTerminalConnected()) {
                    this.terminalStatusListener.terminalUpdateFailed();
                    break;
                }
                this.terminalStatusListener.reportUpdateProgress(bytesWritten);
                // The stream header must go before its data bytes. Only actuallyRead bytes of the
                // reused 120 KiB buffer are written.
                sendMessage(command);
                sendMessage(fileChunk, actuallyRead);
                fileSize -= actuallyRead;
                offset += actuallyRead;
            }
            try {
                fis.close();
                bis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        else{
            this.terminalStatusListener.terminalUpdateFailed();
        }
    }

    /**
     * Reset the device.
     */
    public void resetDevice() {
        // Sent without the connection check the other command methods make.
        CommandAPDU capdu = new CommandAPDU(0xd0, 0, 1, 0, 0);
        sendMessage(new CommandPacket(capdu));
    }

    /**
     * Asynchornous method to get the EMVConfig version from the current connected Miura device
     */
    public void asyncGetEMVConfigVersion() {
        if(!isTerminalConnected()){
            this.terminalStatusListener.connectionLost();
            return;
        }
        Logging.v(TAG, "Checking terminal's config.....");
        // The reply's EMV_CONFIG TLVs go to handleEMVConfigurationResponseTemplate, because the
        // device-info flag is not set.
        sendMessage(CommandPacket.COMMAND_GET_EMV_CONFIG);
    }

    /**
     * Checks the Point2Point Encryption(P2PE) status of the current connected Miura device.
     */
    public void checkP2PE() {
        if(!isTerminalConnected()){
            this.terminalStatusListener.connectionLost();
            return;
        }
        Logging.v(TAG, "Checking terminal's P2PE Status.....");
        // The reply is recognised by its P2PE_STATUS TLV in handleResponseDataTemplate, whatever
        // the state is, and is mapped to a P2PEStatus or P2PEException.
        setSystemState(Bond.CHECKING_P2PE_STATUS);
        sendMessage(CommandPacket.COMMAND_CHECK_P2PE);
    }

    /**
     * Asynchronous method to initialize the Point2Point Encryption (P2PE)
     */
    public void initP2PE() {
        if(!isTerminalConnected()) {
            this.terminalStatusListener.connectionLost();
            return;
        }
        Logging.v(TAG, "Initializing terminal's P2PE .....");
        // In this state the next status-only reply decides the outcome. Status 0x9000 starts
        // asyncGetP2PEKeys; otherwise its SW2 is mapped to an InitP2PEException.
        setSystemState(Bond.INITIALIZING_P2PE);
        sendMessage(CommandPacket.COMMAND_INIT_P2PE);
    }

    /**
     * Asynchronous method to read the Point2Point Encryption keys.
     */
    private void asyncGetP2PEKeys() {
        // Starts reading every file in P2PEFileNames from the first one. Each select reply is
        // routed to selectP2PEFileResponseReceived because of the SELECTING_P2PE_FILES state.
        if(!isTerminalConnected()) {
            this.terminalStatusListener.connectionLost();
            return;
        }
        Logging.v(TAG, "Reading P2PE Keys .....");
        this.setSystemState(Bond.SELECTING_P2PE_FILES);
        currentP2PEFileIndex = 0;
        P2PEFiles = new ArrayList<TerminalKey>();
        selectP2PEFile(P2PEFileNames[currentP2PEFileIndex]);
    }

    /**
     * Select Point2Point encryption(P2PE) file for retrieving the keys
     *
     * @param filename
     */
    private void selectP2PEFile(String filename) {
        if(!isTerminalConnected()) {
            this.terminalStatusListener.connectionLost();
            return;
        }
        Logging.v(TAG, "Selecting P2PE Keys -> " + filename);
        setSystemState(Bond.SELECTING_P2PE_FILES);

        // ISO 7816 SELECT (INS A4) by name, using P1 0x00; the DUKPT select uses P1 0x01.
        CommandAPDU capdu = new CommandAPDU(0x00, 0xa4, 0x00, 0x00, filename.getBytes());
        sendMessage(new CommandPacket(capdu));

    }

    /**
     * Read Point2Point Encrpytion (P2PE) file for retreving the keys.
     * @param startOffset Offset from which the content need to be read.
     * @param len Read length.
     */
    private void readP2PEFile(int startOffset, int len) {
        Logging.v(TAG, "Reading " + len + " byte from offset " + startOffset + " from file -> " + P2PEFileNames[currentP2PEFileIndex]);
        setSystemState(Bond.READING_P2PE_FILES);

        // The offset is split into three bytes. The high byte, with bit 7 set, goes into P1, the
        // middle byte into P2, and the low byte is sent as one data byte. For example, offset 480
        // (0x0001E0) gives P1 0x80, P2 0x01 and data E0. INS B0 is READ BINARY, and len is the
        // expected reply length.
        byte[] tempOffsetBytes = ByteArrayUtil.intToByteArray(startOffset, 3);
        byte p1 = (byte) (0x80 | tempOffsetBytes[0]);
        byte p2 = tempOffsetBytes[1];
        CommandAPDU capdu = new CommandAPDU(0x00, 0xb0, p1, p2, new byte[]{tempOffsetBytes[2]}, len);
        sendMessage(new CommandPacket(capdu));

    }

    /**
     * Asynchronous method to set the date and time on the current connected Miura Terminal.
     */
    public void setTerminalDateTime() {
        // Formats the current local date as yyMMdd and time as HHmmss and inserts them after fixed
        // hex prefixes. For example, 14:05:09 becomes "140509". The result goes through
        // sendCommand, so it needs a connection.
        java.util.Date d = new java.util.Date();
        java.text.Format formatter = new SimpleDateFormat("yyMMdd");
        String dateStr = formatter.format(d);

        formatter = new SimpleDateFormat("HHmmss");
        String timeStr = formatter.format(d);

        String command = "D01000000DE00B9A03"+dateStr+"9F2103"+timeStr;
        sendCommand(command);
    }

    /**
     * Handles the Point2Point Encrpytion (P2PE) file reading response from the Miura Device.
     * @param data P2PE file content which has to readed.
     */
    private void readP2PEFileResponseReceived(byte[] data) {
        // Copies the reply at the current offset, then advances by the length that was requested.
        // For a 500-byte file the offset goes 0, 240, 480, 500; at 500 the next file starts. Any
        // exception, such as a reply longer than the space left, restarts with a P2PE status
        // check.
        try {
            System.arraycopy(data, 0, currentP2PEFileContent, currentP2PEFileCurrentOffset, data.length);
            currentP2PEFileCurrentOffset += getReadLen();

            if (currentP2PEFileCurrentOffset >= currentP2PEFileSize) {
                readNextP2PEFile();
            } else {
                readP2PEFile(currentP2PEFileCurrentOffset, getReadLen());
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            checkP2PE();
        }
    }

    /**
     * Moves to stage where it reads new Point2Point Encryption file for reading a particular cryptogrphic keys.
     */
    private void readNextP2PEFile() {
        // Stores the finished file as a TerminalKey, then either selects the next name or, after
        // the last one, hands the whole list to P2PEKeysInitialised.
        TerminalKey tk = new TerminalKey();
        tk.setFileName(P2PEFileNames[currentP2PEFileIndex]);
        setP2PEFileContent(tk);
        P2PEFiles.add(tk);
        currentP2PEFileIndex++;
        if (currentP2PEFileIndex >= P2PEFileNames.length) {
            this.terminalStatusListener.P2PEKeysInitialised(P2PEFiles);
        }
        else {
            selectP2PEFile(P2PEFileNames[currentP2PEFileIndex]);
        }

    }

    private void setP2PEFileContent(TerminalKey tk) {
        // Removes every "IKSN: " label from the content; the bytes are converted with the platform
        // default charset.
        tk.setContent((new String(currentP2PEFileContent).replaceAll("IKSN: ","")).getBytes());
    }

    /**
     * Reached through handleSelectFileTemplate while in SELECTING_P2PE_FILES. It reads the file
     * size from tag 80 and requests the first chunk.
     */
    private void selectP2PEFileResponseReceived(HashMap<String, ArrayList<TLV>> tlvs) {
        if(!isTerminalConnected()) {
            this.terminalStatusListener.connectionLost();
            return;
        }

        Logging.v(TAG, "Reading P2PE Keys -> " + P2PEFileNames[currentP2PEFileIndex]);

        currentP2PEFileCurrentOffset = 0;
        currentP2PEFileSize = 0;
        if (tlvs.containsKey("80")) {
            byte[] fileSizeBytes = tlvs.get("80").get(0).getValue();
            // Tag 80 is read as a big-endian unsigned number. For example, bytes 01 F4 give (1 <<
            // 8) + 244 = 500.
            for (int i = 0; i < fileSizeBytes.length; i++) {
                currentP2PEFileSize = (currentP2PEFileSize << 8) + (fileSizeBytes[i] & 0xff);
            }

            Logging.v(TAG, "File size -> " + currentP2PEFileSize);

            currentP2PEFileContent = new byte[currentP2PEFileSize];
        }

        readP2PEFile(0, getReadLen());
    }

    /**
     * Requests a full chunk unless less remains. For example, with size 500 and offset 480 it
     * returns 20.
     */
    private int getReadLen(){
        return (Math.min(READ_FILE_CHUNK_SIZE, currentP2PEFileSize - currentP2PEFileCurrentOffset));
    }

    /**
     * Import cryptographic keys into the Point2Point Encryption
     * @param DUKPTFiles files which contains cryptographic keys.
     */
    public void asyncImportDUKPTKeys(ArrayList<TerminalKey> DUKPTFiles) {
        // Expects at least one file. The select reply is routed to
        // selectDUKPTFileForImportResponseReceived by the SELECTING_DUKPT_FILES state.
        this.DUKPTFiles = DUKPTFiles;
        setSystemState(SELECTING_DUKPT_FILES);
        currentDUKPTFileIndex = 0;
        selectDUKPTFileForImport(DUKPTFiles.get(currentDUKPTFileIndex).getFileName());
    }

    private void selectDUKPTFileForImport(String filename) {
        if(!isTerminalConnected()) {
            this.terminalStatusListener.connectionLost();
            return;
        }

        Logging.v(TAG, "Selecting DUKPT Keys -> " + filename);
        setSystemState(Bond.SELECTING_DUKPT_FILES);
        // Same SELECT as for P2PE files but with P1 0x01.
        CommandAPDU capdu = new CommandAPDU(0x00, 0xa4, 0x01, 0x00, filename.getBytes());
        sendMessage(new CommandPacket(capdu));
    }

    /**
     * Writing starts only after the terminal answers the select, so each file's content goes to
     * the file just selected.
     */
    private void selectDUKPTFileForImportResponseReceived(HashMap<String, ArrayList<TLV>> tlvs) {
        if(!isTerminalConnected()) {
            this.terminalStatusListener.connectionLost();
            return;
        }

        Logging.v(TAG, "Importing DUKPT Keys -> " + DUKPTFiles.get(currentDUKPTFileIndex).getFileName());
        importKey();
    }

    /**
     * The select reply carries DEDICATED_FILE_NAME. handleSelectFileTemplate uses it to start
     * streamAfterSelectFileReturned for that pending file.
     */
    private void selectFileForUpdate(String fileName) {
        if(!isTerminalConnected()) {
            this.terminalStatusListener.connectionLost();
            return;
        }
        this.setSystemState(Bond.SELECTING_UPDATE_FILE);
        CommandAPDU capdu = new CommandAPDU(0x00, 0xa4, 0x00, 0x00, fileName.getBytes());
        CommandPacket packet = new CommandPacket(capdu);
        sendMessage(packet);
    }

    /**
     * Sends every write chunk of the current DUKPT file at once. importKeyResponseReceived then
     * counts the replies against messageCounter.
     */
    private void importKey() {
        int CHUNK_SIZE = 248;
        int index = 0;
        int start = 0;
        int count = 0;

        this.setSystemState(Bond.WRITING_DUKPT_FILES);
        importKeyResponseCounter = 0;
        byte[] updateFileContent  = DUKPTFiles.get(currentDUKPTFileIndex).getContent();

        // An hsm.crt without line breaks is rebuilt into 64-character lines between the BEGIN and
        // END markers. For example, 130 characters become lines of 64, 64 and 2. When the length
        // is an exact multiple of 64, the last pass yields an empty piece and adds no newline.
        if (DUKPTFiles.get(currentDUKPTFileIndex).getFileName().equalsIgnoreCase("hsm.crt")) {

            String fileContentString = (new String(updateFileContent)).replace("-----BEGIN CERTIFICATE-----", "").replace("-----END CERTIFICATE-----", "");
            if (!fileContentString.contains("\n")) {
                String newContent = "";

                for (int i = 0; i <= fileContentString.length() / 64; i++) {
                    int s = i * 64;
                    int e = Math.min(s+64, fileContentString.length());
                    String subString = fileContentString.substring(s, e);
                    newContent = newContent + subString;
                    if (subString.length() > 0) newContent = newContent + "\n";
                }

                String newFileContent = "-----BEGIN CERTIFICATE-----\n" + newContent + "-----END CERTIFICATE-----";
                updateFileContent = newFileContent.getBytes();
            }
        }
        else if (DUKPTFiles.get(currentDUKPTFileIndex).getFileName().contains("iksn")){
            String fileContentString = new String(updateFileContent);
            if (!fileContentString.contains("IKSN: ")) {
                fileContentString = "IKSN: " + fileContentString;
            }
            updateFileContent = fileContentString.getBytes();
        }

        // Loops until the last chunk ends at the content length. For 600 bytes it writes 248 bytes
        // at 0, 248 at 248 and 104 at 496, leaving index at 3. Empty content sends nothing and
        // leaves messageCounter at 0.
        while (start + count != updateFileContent.length) {

            start = index*CHUNK_SIZE;
            count = Math.min(CHUNK_SIZE, updateFileContent.length - start);

            // Offset encoding as in readP2PEFile: P1 holds the high byte with bit 7 set, P2 the
            // middle byte, and the low byte leads the data. INS D6 is UPDATE BINARY.
            byte[] tempOffsetBytes = ByteArrayUtil.intToByteArray(start, 3);
            byte p1 = (byte) (0x80 | tempOffsetBytes[0]);
            byte p2 = tempOffsetBytes[1];

            byte []fileChunk = new byte[count + 1];

            fileChunk[0] = tempOffsetBytes[2];
            System.arraycopy(updateFileContent, start, fileChunk, 1, count);

            CommandAPDU capdu = new CommandAPDU(0x00, 0xd6, p1, p2, fileChunk);
            CommandPacket command = new CommandPacket(capdu);
            sendMessage(command);
            index++;
        }

        // The file counts as written only when this many replies have come back.
        messageCounter = index;
    }

    /**
     * Called for each write reply, whether it carries data or only status 0x9000. When the count
     * matches, the next file is selected. After the last file the import command is sent in
     * PROCESSING_DUKPT_FILES, whose status parseResponse maps to importKeySuccessful or
     * importKeyFailed.
     */
    private void importKeyResponseReceived(byte[] data) {
        Logging.v(TAG, "Import Key Response received: " + ByteArrayUtil.byteArrayToHexString(data));
        importKeyResponseCounter++;

        if (importKeyResponseCounter == messageCounter) {
            setSystemState(Bond.SELECTING_DUKPT_FILES);
            currentDUKPTFileIndex++;

            if (currentDUKPTFileIndex >= DUKPTFiles.size()) {
                Logging.v(TAG, "Processing Keys.......");
                setSystemState(Bond.PROCESSING_DUKPT_FILES);
                sendMessage(CommandPacket.COMMAND_IMPORT_P2PE_KEYS);
            }
            else {
                selectDUKPTFileForImport(DUKPTFiles.get(currentDUKPTFileIndex).getFileName());
            }
        }
    }
    /**
     * A CommandPacket may expand into several packets through getCommands; each is written in
     * order.
     */
    private void sendMessage(CommandPacket command){
        ArrayList<CommandPacket> commands = command.getCommands();
        for (CommandPacket packet: commands){
            sendMessage(packet.getCommand(), packet.getCommand().length);
        }
    }

    /**
     * length can be shorter than the array, as with the reused file chunk buffer, and only that
     * many bytes are written. An empty array is skipped. Write failures are only logged, so
     * callers never see them.
     */
    private void sendMessage(byte[] message, int length) {
        if ((message.length > 0)) {
            if(message.length < 1000){
                // Only the size is logged, the content may carry key material or card data.
                Logging.v(TAG, "Message To Terminal: " + message.length + " bytes");
            }
            try {
                bluetoothService.write(message, length);
            }
            catch (Exception ioe){
                Logging.e(LOG_TAG, "IO Exception while sending a message to the terminal" + ioe.getMessage());
            }
        }
    }

    /**
     * Connect to the given Bluetooth Device.
     * @param device
     */
    public void connectToTerminal(BluetoothDevice device){
        bluetoothService.connect(device);
    }

    /**
     * Disconnects any connections to the Miura Terminal.
     */
    public void disconnectTerminal(){
        bluetoothService.stop();
    }

    /**
     * Lets the POS/Terminal know that it has to look out for any PIN Pad card events (swipe/insert/tap).
     */
    public void listenForCardEvents() {
        // LISTENING is set before registering, so a removal report that arrives first moves the
        // status to NOT_PRESENT instead of being read as a removed card.
        setCurrentCardStatus(CardStatus.LISTENING);
        sendMessage(CommandPacket.COMMAND_REGISTER_FOR_CARD_EVENTS);
    }

    /**
     * Stops listening for PIN Pad card events (swipe/insert/tap).
     */
    public void stopListeningForCardEvents() {
        sendMessage(CommandPacket.COMMAND_DEREGISTER_FOR_CARD_EVENTS);
    }

    /**
     * Tells the POS that it has to receive events from the Miura Terminal's PIN Pad.
     */
    public void listenForKeyboardEvents() {
        sendMessage(CommandPacket.COMMAND_REGISTER_FOR_KEYBOARD_EVENTS);
    }

    /**
     * Processes the Online authorization response received by POS from the PayPal Server.
     *
     * @param response TLV length and values received from the PayPal server.
     */
    public void onlineAuthorisationResponseReceived(byte[] response) {
        /**
         * With the mock server, a "00" response code (hex 3030) makes a later terminal decline be simulated as an approval.
         */
        if (SDKCore.isMockServerBeingUsed()) {
            mShouldSimluateTerminalApprove = StringUtil.hex(response).contains("3030");
        }
        // In this state a 9F25 status reports transactionTerminated instead of invalidCard.
        setSystemState(STATE_PROCESSING_ONLINE_RESPONSE);
        CommandPacket command = CommandPacket.getContinueAuthTransactionCommand(response);
        // In emulation mode the command goes to the simulator and is also passed to sendMessage.
        if (SDKCore.isMiuraEmulationForAutomationTestingEnabled()) {
            SimulatorNetworkService serviceForAutomation = SimulatorNetworkService.getInstance(this);
            serviceForAutomation.sendCommandAndWaitForResponse(null, command.getCommand(), false);
        }
        sendMessage(command);
    }

    public void selectPaymentApplication(PaymentApplication selectedApplication) {
        // Answers a decisionRequired event with the application the user picked.
        sendMessage(CommandPacket.getContinueAuthTransactionCommand(selectedApplication));
    }

    /**
     * Tells the POS it should stop listening to the Miura Terminal's keyboard events.
     */
    public void stopListeningForKeyboardEvents() {
        sendMessage(CommandPacket.COMMAND_DEREGISTER_FOR_KEYBOARD_EVENTS);
    }

    /**
     * This method tells the Miura terminal to start listening for numeric tip data from the device.
     *
     * @param isAmountBasedTipping if this parameter is given a true value, then the reader will do amount based tipping
     */
    public void listenForNumericTipData(boolean isAmountBasedTipping) {
        sendMessage(CommandPacket.getNumericTipDataCommand(isAmountBasedTipping));
    }

    protected void terminalConnected(String deviceName) {
        // Only the state changes; readerConnected notifies the listener afterwards.
        setSystemState(STATE_WAITING_FOR_TERMINAL);
    }

    protected void terminalPaired(BluetoothDevice device) {
        connectToTerminal(device);
    }

    protected void setSystemState(int state){
        currentSystemState = state;
    }

    private void startTransaction(boolean isContactLessTransaction) {
        // Sends nothing unless initiateEmvTransaction has set the flag and a positive amount.
        if(transactionInProgress && amount > 0){
            CommandPacket command = CommandPacket.getStartTransactionCommand(amount, currencyCode, 0, txType, isContactLessTransaction);
            // Note: With the mock server, approval simulation is reset for every new transaction;
            // it is set again when the online response code is 00.
            if (SDKCore.isMockServerBeingUsed()) {
                mShouldSimluateTerminalApprove = false;
            }
            // In emulation mode the start command goes only to the simulator, not to Bluetooth.
            if(SDKCore.isMiuraEmulationForAutomationTestingEnabled()){
                SimulatorNetworkService simulatorNetworkService= SimulatorNetworkService.getInstance(this);
                simulatorNetworkService.sendCommandAndWaitForResponse(null, command.getCommand(), false);
            } else {
                sendMessage(command);
            }
            // A contactless start waits in STATE_WAITING_FOR_CARD_TAP, where a 9F41 abort cancels
            // the transaction instead of being reported as a cancel press.
            if (isContactLessTransaction) {
                setSystemState(STATE_WAITING_FOR_CARD_TAP);
            } else {
                setSystemState(STATE_PROCESSING_CARD);
            }
        }
    }

    /**
     * Runs for every templated reply before dispatch. handleResponseDataTemplate reads tag 48 only
     * when P2PE_STATUS is absent, so a removal in a message that has P2PE_STATUS is seen only
     * here, and each removal is handled once.
     */
    private void handleCardRemovedEvent(TerminalMessageTemplate template) {
        HashMap<String, ArrayList<TLV>> tlvs = template.getParsedTLVs();
        // Only E0 messages with a DFAE01 P2PE status whose tag 48 holds chip and mag bytes 00 00
        // count as a removal here; handleResponseDataTemplate handles the others.
        // Tag 48 needs at least two bytes.
        if(template.getTemplate() == (byte) 0xE0 && tlvs.containsKey(TLV.TAG_48) && tlvs.containsKey(TLV.P2PE_STATUS)) {
            TLV tag48Tlv = tlvs.get(TLV.TAG_48).get(0);
            Logging.v(TAG, "TAG48: " + ByteArrayUtil.byteArrayToHexString(tag48Tlv.getValue()));
            byte chipData = tag48Tlv.getValue()[0];
            byte magData = tag48Tlv.getValue()[1];

            //chipData = 0, magdata=0: card removed
            if(chipData == (byte)0x00 && magData == (byte)0x00) {
                handleCardRemovedEvent();
            }
        }
    }


    /**
     * With a sale or refund and retry or fallback pending: a failed fallback swipe is reported
     * when the status is NOT_PRESENT; otherwise the card is marked NOT_PRESENT, with cardRemoved
     * sent first if it was PRESENT. For example, after one chip failure a pulled card reports
     * cardRemoved without aborting. Otherwise LISTENING becomes NOT_PRESENT, NOT_PRESENT reports
     * cardSwipeFailed, PRESENT goes to handleCardRemovedWhenCardPresent, and IDLE changes nothing
     * else.
     */
    private void handleCardRemovedEvent() {
        isCardInserted = false;
        if ((txType == TransactionType.SALE_TRANSACTION || txType == TransactionType.REFUND_TRANSACTION)
                && (fallbackSwipeAllowedForChipCard || retryChipCardInsert)) {
            if (fallbackSwipeAllowedForChipCard && currentCardStatus==CardStatus.NOT_PRESENT) {
                transactionStatusListener.cardSwipeFailed();
            } else {
                if (CardStatus.PRESENT == currentCardStatus) {
                    transactionStatusListener.cardRemoved();
                }
                this.PINEntryInProgress = false;
                setCurrentCardStatus(CardStatus.NOT_PRESENT);
            }
        } else  if(currentCardStatus==CardStatus.LISTENING){
            setCurrentCardStatus(CardStatus.NOT_PRESENT);
        }
        else if(currentCardStatus==CardStatus.NOT_PRESENT) {
            transactionStatusListener.cardSwipeFailed();
        } else if(currentCardStatus==CardStatus.PRESENT){
            this.handleCardRemovedWhenCardPresent();
        }
    }

    /**
     * The status becomes NOT_PRESENT before abortTransaction, so the abort's removed-card check
     * passes and the status ends as IDLE. A running transaction reports transactionCanceled(true);
     * otherwise cardRemoved is reported.
     */
    void handleCardRemovedWhenCardPresent() {
        Logging.v(TAG, "CARD REMOVED!!!");
        this.PINEntryInProgress = false;
        isCardInserted = false;
        setCurrentCardStatus(CardStatus.NOT_PRESENT);
        if (transactionInProgress) {
            abortTransaction();
            transactionStatusListener.transactionCanceled(true);
        } else {
            this.transactionStatusListener.cardRemoved();

        }
        this.transactionInProgress = false;
    }

    /**
     * True only when the first PIN_ENTRY_STATUS byte is 0x01; with no such TLV it is false.
     */
    private boolean isLastPINAttempt(HashMap<String, ArrayList<TLV>> tlvs) {
        boolean lastAttempt = false;
        if(tlvs.containsKey(TLV.PIN_ENTRY_STATUS)){
            if(tlvs.get(TLV.PIN_ENTRY_STATUS).get(0).getValue()[0]==0x01){
                lastAttempt = true;
                Logging.v(TAG, "****PIN LAST ATTEMPT****");
            }
        }
        return lastAttempt;
    }

    /**
     * Key 27 is cancel. During a transaction, more than 1000 ms after any contactless
     * authorisation, it aborts with transactionCanceled(false), except in MSD mode. Otherwise,
     * including with no transaction, onCancelPressed is reported. 13 is confirm. The back key is
     * tested with & 0xff because Java bytes are signed.
     */
    private void handleKeyboardButton(HashMap<String, ArrayList<TLV>> tlvs) {
        if (tlvs.containsKey(TLV.KEYBOARD_DATA)) {
            byte keyboardData = tlvs.get(TLV.KEYBOARD_DATA).get(0).getValue()[0];
            // 27: cancel button
            if(keyboardData == 27) {
                long timeDiffBetweenOnlineAuthorizationAndXButtonClick = System.currentTimeMillis() - onlineAuthorizationEventReceivedTime;
                Logging.i(LOG_TAG, "handleKeyboardButton timeDiffBetweenOnlineAuthorizationAndXButtonClick: " + timeDiffBetweenOnlineAuthorizationAndXButtonClick + "_contactLessMode: " + _contactLessMode);
                if (transactionInProgress && (timeDiffBetweenOnlineAuthorizationAndXButtonClick > 1000)) {
                    if (_contactLessMode.equals(ContactLessType.MSD)) {
                        this.terminalStatusListener.onCancelPressed();
                    } else {
                        abortTransaction();
                        transactionStatusListener.transactionCanceled(false);
                    }
                } else {
                    this.terminalStatusListener.onCancelPressed();
                }
            } else if (keyboardData == 13) { // confirm button
                this.terminalStatusListener.onConfirmPressed();
            } else if ((keyboardData & 0xff) == 0x82) { // back arrow button
                this.terminalStatusListener.onBackArrowPressed();
            }
        }
    }

    private void handleCommandDataTemplate(HashMap<String, ArrayList<TLV>> tlvs) {
        Logging.v(TAG, "Handling Command Data Template");
    }

    /**
     * Handles E0 and E1 replies. An MD5 result ends one update file. A P2PE status excludes all
     * other checks. Without it, battery, version, config, keyboard, tag-48 and numeric checks each
     * run independently, so one message can trigger several callbacks.
     */
    private void handleResponseDataTemplate(HashMap<String, ArrayList<TLV>> tlvs, byte[] data) {
        Logging.v(TAG, "Handling Response Data Template");

        if (tlvs.containsKey(TLV.SELECTED_FILE_MD5SUM)) {
            // Stream the other file if there is one, otherwise call update finished in the event listener
            if (hasFilesPendingForUpdate()) {
                streamNextFile();
            } else {
                this.terminalStatusListener.terminalUpdated();
            }
        }

        if(tlvs.containsKey(TLV.P2PE_STATUS)) {
            // Status bytes not listed in the switch are ignored without any callback.
            byte p2peStatusData = tlvs.get(TLV.P2PE_STATUS).get(0).getValue()[0];
            switch (p2peStatusData) {
                case 0x00:
                    this.terminalStatusListener.P2PEStatusResponseReceived(TerminalStatusListener.P2PEStatus.UNINITIALIZED);
                    break;
                case 0x01:
                    this.terminalStatusListener.P2PEStatusResponseReceived(TerminalStatusListener.P2PEStatus.INITIALIZED);
                    break;
                case 0x02:
                    this.terminalStatusListener.P2PEStatusResponseReceived(TerminalStatusListener.P2PEStatus.PIN_READY);
                    break;
                case 0x04:
                    this.terminalStatusListener.P2PEStatusResponseReceived(TerminalStatusListener.P2PEStatus.SRED_READY);
                    break;
                case 0x06:
                    this.terminalStatusListener.P2PEStatusResponseReceived(TerminalStatusListener.P2PEStatus.PIN_SRED_READY);
                    break;
                case (byte)0x85:
                    this.terminalStatusListener.P2PEFailed(TerminalStatusListener.P2PEException.INTERNAL_ERROR);
                    break;
                case (byte)0x84:
                    this.terminalStatusListener.P2PEFailed(TerminalStatusListener.P2PEException.KEY_SIGNING_KEY_ERROR);
                    break;
                case (byte)0x83:
                    this.terminalStatusListener.P2PEFailed(TerminalStatusListener.P2PEException.TERMINAL_CERTIFICATE_ERROR);
                    break;
                case (byte)0x82:
                    this.terminalStatusListener.P2PEFailed(TerminalStatusListener.P2PEException.PRODUCT_CERTIFICATE_ERROR);
                    break;
                case (byte)0x81:
                    this.terminalStatusListener.P2PEFailed(TerminalStatusListener.P2PEException.ROOT_CERTIFICATE_ERROR);
                    break;
            }
        }
        else {
            if (tlvs.containsKey(TLV.BATTERY_DATA)) {
                byte batteryData = tlvs.get(TLV.BATTERY_DATA).get(0).getValue()[0];

                // A battery byte not listed below is reported as CHARGING.
                TerminalStatusListener.BatteryStatus batteryStatus = TerminalStatusListener.BatteryStatus.CHARGING;
                switch (batteryData) {
                    case (byte)0xFF:
                        batteryStatus = TerminalStatusListener.BatteryStatus.BATTERY_LOW;
                        break;
                    case 0x00:
                        batteryStatus = TerminalStatusListener.BatteryStatus.ON_BATTERY;
                        break;
                    case 0x01:
                        batteryStatus = TerminalStatusListener.BatteryStatus.CHARGING;
                        break;
                    case 0x02:
                        batteryStatus = TerminalStatusListener.BatteryStatus.CHARGED_CONNECTED_TO_POWER;
                        break;
                }

                /**
                 * Battery Voltage Level percentage (Tag(DFA20A)) is read separately, -1 if it is missing
                 */
                int batteryLevel = -1;
                try {
                    // The level byte is read as a signed Java byte, so only values 0 to 127 come
                    // through unchanged. A missing tag or empty value leaves -1.
                    batteryLevel = tlvs.get(TLV.BATTERY_LEVEL).get(0).getValue()[0];
                }
                catch (Exception ex) { }
                this.terminalStatusListener.terminalBatteryLevelResponseReceived(batteryStatus, batteryLevel);
            }

            // The serial number TLV must come with at least two TERMINAL_CONFIG entries: the first
            // nested TLV is read as MPI, the second as OS. Each is reported as identifier + "-" +
            // version; for example, identifier "A" and version "1" give "A-1". A missing entry
            // throws out of this handler.
            if(tlvs.containsKey(TLV.TERMINAL_SERIAL_NUMBER)) {
                byte[] serialIdBytes = tlvs.get(TLV.TERMINAL_SERIAL_NUMBER).get(0).getValue();
                byte[] mpiBytes = tlvs.get(TLV.TERMINAL_CONFIG).get(0).getValue();
                byte[] osBytes = tlvs.get(TLV.TERMINAL_CONFIG).get(1).getValue();

                HashMap<String, ArrayList<TLV>> osConfig =  TLV.parseTLVs(osBytes);
                HashMap<String, ArrayList<TLV>> mpiConfig =  TLV.parseTLVs(mpiBytes);

                String serialId = new String(serialIdBytes);

                String osConfigId = new String(osConfig.get(TLV.TERMINAL_CONFIG_IDENTIFIER).get(0).getValue());
                String osConfigVer = new String(osConfig.get(TLV.TERMINAL_CONFIG_VERSION).get(0).getValue());
                String osVersion =  osConfigId + "-" + osConfigVer;

                String mpiConfigId =  new String(mpiConfig.get(TLV.TERMINAL_CONFIG_IDENTIFIER).get(0).getValue());
                String mpiConfigVer =  new String(mpiConfig.get(TLV.TERMINAL_CONFIG_VERSION).get(0).getValue());
                String mpiVersion =  mpiConfigId + "-" + mpiConfigVer;

                this.terminalStatusListener.getTerminalSoftwareVersionResponseReceived(serialId, osVersion, mpiVersion);
            }

            if(tlvs.containsKey(TLV.EMV_CONFIG)){
                ArrayList<TLV> emvConfigs = tlvs.get(TLV.EMV_CONFIG);
                // The flag is cleared after one device-info reply, so the next EMV_CONFIG reply is
                // read as EMV configuration again.
                if(mIsHandlingDeviceInfoResponse){
                    handleTerminalInformationResponseTemplate(emvConfigs);
                    mIsHandlingDeviceInfoResponse = false;
                }
                else{
                    handleEMVConfigurationResponseTemplate(emvConfigs);
                }
            }

            // Runs for every E0/E1 reply without P2PE status; replies without KEYBOARD_DATA are
            // ignored inside.
            handleKeyboardButton(tlvs);

            if(tlvs.containsKey(TLV.TAG_48)) {

                // Tag 48 needs at least two bytes: the first describes the chip slot, the second
                // the stripe reader.
                TLV tag48Tlv = tlvs.get(TLV.TAG_48).get(0);
                Logging.v(TAG, "TAG48: " + ByteArrayUtil.byteArrayToHexString(tag48Tlv.getValue()));
                byte chipData = tag48Tlv.getValue()[0];
                byte magData = tag48Tlv.getValue()[1];

                //chipData = 3, magdata=0: card inserted
                if(chipData == (byte)0x03 && currentCardStatus != CardStatus.PRESENT && _contactLessMode.equals(ContactLessType.UnKnown)) {
                    Logging.v(TAG, "[EMV] Card inserted");
                    setCurrentCardStatus(CardStatus.PRESENT);
                    this.transactionStatusListener.cardInserted();
                    isCardInserted = true;
                    chipFailedCounter = 0;
                }

                //chipData = 1, magdata=0: chip invalid/problem
                if(chipData == (byte)0x01 && currentCardStatus!=CardStatus.PRESENT && _contactLessMode.equals(ContactLessType.UnKnown)) {
                    Logging.v(TAG, "[EMV] Chip invalid");
                    setCurrentCardStatus(CardStatus.PRESENT);
                    chipFailedCounter++;
                    //Initial Fall back swipe allowed is false by default
                    this.fallbackSwipeAllowedForChipCard = false;
                    this.retryChipCardInsert = false;
                    if (chipFailedCounter>=3) {
                        Logging.v(TAG, "[EMV] Fallback swipe prompted");
                        fallbackSwipeAllowedForChipCard = true;
                    } else {
                        retryChipCardInsert = true;
                    }
                    this.transactionStatusListener.brokenChipCard(fallbackSwipeAllowedForChipCard);
                }

                //swipe data is available
                if((magData & (byte)0x01) == (byte)0x01) {

                    if (currentCardStatus == CardStatus.PRESENT) return;
                    Logging.v(TAG, "[EMV] Card swiped");

                    byte[] track2Data;
                    boolean P2PEEnable = false;
                    // Clear track 2 is used first. Masked track 2 is used next, and when encrypted
                    // data is also present the whole template is passed on instead. With neither,
                    // invalidCard is reported.
                    if (tlvs.containsKey(TLV.TRACK_2_DATA))
                        track2Data = tlvs.get(TLV.TRACK_2_DATA).get(0).getValue();
                    else if (tlvs.containsKey(TLV.MASKED_TRACK_2_DATA)) {
                        track2Data = tlvs.get(TLV.MASKED_TRACK_2_DATA).get(0).getValue();
                        if (tlvs.containsKey(TLV.ENCRYPTED_DATA)) {
                            P2PEEnable = true;
                        }
                    }
                    else {
                        this.transactionStatusListener.invalidCard();
                        return;
                    }

                    this.PINEntryInProgress=false;
                    String track2String = new String(track2Data);
                    // Track 2 has four expiry digits after '=', then the service code, so
                    // startIndex points at its first digit. For example, in "123=99992" '=' is at
                    // 3, startIndex is 8 and the code is '2'. A missing '=' gives -1 + 5 = 4,
                    // which is rejected like '=' at index 0.
                    int startIndex= track2String.indexOf("=");
                    startIndex+=5;
                    if(startIndex<6 || startIndex>= track2String.length()) {
                        this.transactionStatusListener.invalidCard();
                    } else {
                        // Service code 2 or 6 marks a chip card. Such a swipe is allowed only when
                        // the fallback was earned by three chip failures, and the fallback flag
                        // mirrors that. Any other code is allowed as a stripe-only card. For
                        // example, '1' gives allowSwipe true and fallback false.
                        String serviceCodeString = track2String.substring(startIndex,startIndex+1);
                        boolean fallback = false;
                        boolean nonChipSwipeOnlyCardFound = true;
                        // Note: Valid service codes which indicate that this card is chip enabled.
                        // 2 - International card, with chip.
                        // 6 - National Card, with chip.
                        // If service code is not 2 or 6, then it is usually a non-chip card, and can only be swiped.
                        if(serviceCodeString.equals("2") || serviceCodeString.equals("6")) {
                            // Note: The card is supposed to be a chip card but it is being swiped as a mag stripe card.
                            fallback = fallbackSwipeAllowedForChipCard;
                            nonChipSwipeOnlyCardFound = false;
                        }
                        if (DEBUG && !(fallbackSwipeAllowedForChipCard && nonChipSwipeOnlyCardFound))
                            Logging.v(TAG, "[EMV] Swipe not allowed");
                        // With P2PE the whole (encrypted) response is passed on, otherwise the track 2 data
                        if (P2PEEnable) {
                            data = data;
                        }
                        else
                            data = track2Data;
                        boolean allowSwipe = fallbackSwipeAllowedForChipCard || nonChipSwipeOnlyCardFound;
                        this.transactionStatusListener.cardSwiped(data, allowSwipe, fallback);
                    }
                }

                //chipData = 0, magdata=0: card removed
                if(chipData == (byte)0x00 && magData == (byte)0x00) {
                    handleCardRemovedEvent();
                }

            }

            if(tlvs.containsKey(TLV.NUMERIC_DATA)) {
                byte numericData[] = tlvs.get(TLV.NUMERIC_DATA).get(0).getValue();
                // Numeric entry from the keypad, such as a tip requested by
                // listenForNumericTipData, is passed on as text in the platform default charset.
                terminalStatusListener.onNumericDataReceived(new String(numericData));
            }
        }
    }

    /**
     * Each EMV_CONFIG value is itself a TLV list that must hold an identifier and a version; a
     * missing one throws. One EMVConfigFile is built per entry, in reply order.
     */
    private void handleEMVConfigurationResponseTemplate(ArrayList<TLV> emvConfigs) {
        ArrayList<EMVConfigFile> result = new ArrayList<EMVConfigFile>();
        for(TLV config : emvConfigs){
            byte[] configBytes = config.getValue();
            HashMap<String, ArrayList<TLV>> EMVConfigFileTlvs = TLV.parseTLVs(configBytes);
            String fileName = new String(EMVConfigFileTlvs.get(TLV.TERMINAL_CONFIG_IDENTIFIER).get(0).getValue());
            String fileVer = new String(EMVConfigFileTlvs.get(TLV.TERMINAL_CONFIG_VERSION).get(0).getValue());
            EMVConfigFile configFile = new EMVConfigFile(fileName, fileVer);
            result.add(configFile);
        }
        this.terminalStatusListener.getEMVConfigVersionResponseReceived(result);
    }

    /**
     * The version is optional and becomes "" when absent. Names that DeviceCapability does not
     * know are stored under UNKNOWN as "name : value", so with several unknown names only the last
     * one stays in the map.
     */
    private void handleTerminalInformationResponseTemplate(ArrayList<TLV> deviceInfos){
        Map<DeviceCapability, String> deviceInfoMap = new HashMap<DeviceCapability, String>();
        for(TLV deviceInfo: deviceInfos){
            byte[] deviceInfoBytes = deviceInfo.getValue();
            HashMap<String, ArrayList<TLV>> deviceInfoTlvs = TLV.parseTLVs(deviceInfoBytes);
            String name = new String(deviceInfoTlvs.get(TLV.TERMINAL_CONFIG_IDENTIFIER).get(0).getValue());
            List<TLV> map = deviceInfoTlvs.get(TLV.TERMINAL_CONFIG_VERSION);
            String value = "";
            if (map != null && map.get(0) != null) {
                value = new String(map.get(0).getValue());
            }
            DeviceCapability capabilityEnum = DeviceCapability.getEnum(name);
            if(capabilityEnum == DeviceCapability.UNKNOWN){
                value = name + " : " + value;
            }
            deviceInfoMap.put(capabilityEnum, value);
        }

        this.terminalStatusListener.getTerminalInformationResponseReceived(deviceInfoMap);
    }

    /**
     * Application IDs and labels are paired by index, so LABEL must have at least as many entries
     * as APPLICATION_ID. IDs are shown as hex and labels as text.
     */
    private void handleDecisionRequiredTemplate(HashMap<String, ArrayList<TLV>> tlvs) {
        Logging.v(TAG, "Handling Decision Required Template");
        if (tlvs.containsKey(TLV.APPLICATION_ID)) {

            ArrayList<TLV> aids = tlvs.get(TLV.APPLICATION_ID);
            ArrayList<TLV> labels = tlvs.get(TLV.APPLICATION_LABEL);

            PaymentApplication[] applications = new PaymentApplication[aids.size()];
            for (int i=0; i< tlvs.get(TLV.APPLICATION_ID).size(); i++) {
                applications[i] = new PaymentApplication();
                applications[i].setAid(ByteArrayUtil.byteArrayToHexString(aids.get(i).getValue()));
                applications[i].setApplicationLabel(new String(labels.get(i).getValue()));
            }

            this.transactionStatusListener.decisionRequired(applications);

        }
    }

    private void handleTransactionApprovedTemplate(HashMap<String, ArrayList<TLV>> tlvs, byte[] emvData) {
        Logging.v(TAG, "Handling Transaction Approved Template");
        // The terminal ID comes from getTerminalID, which falls back to the serial number for the
        // fixed default IDs.
        transactionStatusListener.transactionApproved(emvData, getTerminalID(tlvs));
    }

    /**
     * Returns the TERMINAL_ID text. If it equals either fixed default value and a serial number is
     * present, the serial number is returned instead. With no TERMINAL_ID tag it returns null.
     */
    private String getTerminalID(HashMap<String, ArrayList<TLV>> tlvs) {
        String s;
        if (tlvs.containsKey(TLV.TERMINAL_ID)) {
            TLV terminalIdTLV = tlvs.get(TLV.TERMINAL_ID).get(0);
            s = new String(terminalIdTLV.getValue());
            if ((s==null || s.equals("12345678") || s.equals("00000000")) && tlvs.containsKey(TLV.TERMINAL_SERIAL_NUMBER)) {
                TLV terminalSerialTLV = tlvs.get(TLV.TERMINAL_SERIAL_NUMBER).get(0);
                s = new String(terminalSerialTLV.getValue());
            }
        }
        else
            s = null;
        return s;
    }

    /**
     * For a refund, the transaction stops being in progress before the event, so a later decline
     * template for it is ignored.
     */
    private void handleOnlineAuthorisationRequiredTemplate(HashMap<String, ArrayList<TLV>> tlvs, byte[] emvData) {
        Logging.v(TAG, "Handling Online Authorisation Required Template");
        // check if transaction type is refund
        if (txType == TransactionType.REFUND_TRANSACTION) {
            transactionInProgress = false;
        }
        sendOnlineAuthorizationRequiredEvent(tlvs, emvData);
    }

    /**
     * A contactless read records the time used by the cancel key window and stops card events. The
     * card-read tone plays, and the listener gets a context with signature need, mode, terminal ID
     * and card digits.
     */
    private void sendOnlineAuthorizationRequiredEvent(HashMap<String, ArrayList<TLV>> tlvs, byte[] emvData) {
        _contactLessMode = getContactLessMode(tlvs);
        boolean contactless =ContactLessType.MSD==_contactLessMode ||ContactLessType.Chip==_contactLessMode;
        if (contactless) {
            onlineAuthorizationEventReceivedTime = System.currentTimeMillis();
            Logging.i(LOG_TAG, "sendOnlineAuthorizationRequiredEvent onlineAuthorizationEventReceivedTime: " + onlineAuthorizationEventReceivedTime);
            stopListeningForCardEvents();
        }
        // Playing payment confirmation tone
        playCardReadSound();
        // Creating a OnlineAuthorizationContext object from TLVs received from miura.
        OnlineAuthorizationContext context = createOnlineAuthorizationContext(tlvs, emvData, contactless, _contactLessMode);
        // Propagates the event to the application (listener).
        transactionStatusListener.onlineAuthorisationRequired(context);
    }

    /**
     * Ignored unless a transaction is in progress. With the mock server and a "00" response,
     * approval is reported from a new thread after one second with fixed bytes. Otherwise a sale
     * reports transactionDeclined, while any other type goes through the online-authorisation path
     * again.
     */
    private void handleTransactionDeclinedTemplate(final HashMap<String, ArrayList<TLV>> tlvs, final byte[] emvData) {
        if(transactionInProgress) {
            //Note: With the mock server, a decline is reported as an approval when the online response code was 00.
            if (SDKCore.isMockServerBeingUsed() && mShouldSimluateTerminalApprove) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1000L);
                        } catch (InterruptedException ex) {
                            ex.printStackTrace();
                        }
                        if (transactionStatusListener != null) {
                            transactionStatusListener.transactionApproved("FAKE_TRANSACTION_APPROVED".getBytes(), "FAKE_TERMINAL_ID");
                        }
                    }
                }).start();


            } else {
                Logging.v(TAG, "Handling Transaction Declined Template");

                transactionInProgress=false;
                if (txType==TransactionType.SALE_TRANSACTION) {
                    transactionStatusListener.transactionDeclined(emvData, getTerminalID(tlvs));
                } else {
                    sendOnlineAuthorizationRequiredEvent(tlvs, emvData);
                }
            }
        }
    }

    /**
     * Signature is required unless the first CARDHOLDER_VERIFICATION_STATUS byte is 0, 2 or 3
     * (contactless) or 1, 2, 4 or 0x1F (contact). An empty value throws and keeps the default
     * true.
     */
    private boolean sigRequired(HashMap<String, ArrayList<TLV>> tlvs,boolean contactLess) {
        boolean sigRequired = true;
        if (tlvs.containsKey(TLV.CARDHOLDER_VERIFICATION_STATUS)) {
            try {
                byte verificationStatus = tlvs.get(TLV.CARDHOLDER_VERIFICATION_STATUS).get(0).getValue()[0];
                if (contactLess) {
                    if(verificationStatus==0x0 || verificationStatus==0x2 || verificationStatus==0x3)
                        sigRequired = false;
                }
                else {
                    if (verificationStatus==0x1 || verificationStatus==0x2 || verificationStatus==0x4 || verificationStatus==0x1F)
                        sigRequired = false;
                }
            } catch (Exception e) {
                if (DEBUG)
                    ;
            }
        }
        return sigRequired;
    }

    private OnlineAuthorizationContext createOnlineAuthorizationContext(HashMap<String, ArrayList<TLV>> tlvs,
                                                                        byte[] emvData, boolean contactless, ContactLessType contactLessMode) {
        // Card digits are added only when one of the masked tags yields a non-empty string.
        OnlineAuthorizationContext context = new OnlineAuthorizationContext(emvData, sigRequired(tlvs,contactless), contactLessMode, getTerminalID(tlvs));
        String cardNumber = getMaskedCardNumber(tlvs);
        // Method fetches first four digit of the maskedCardNumber
        if (StringUtil.isNotEmpty(cardNumber)) {
            context.setFirstFourCardDigits(fetchFirstFourDigits(cardNumber));
            // Method fetches last four digit of the maskedCardNumber
            context.setLastFourCardDigits(fetchLastFourDigits(cardNumber));
        }
        return context;
    }

    /**
     * Returns masked card number.
     * @param tlvs - TLV's object
     * @return Masked card number.
     */
    private String getMaskedCardNumber(HashMap<String, ArrayList<TLV>> tlvs) {
        // The tags are tried in array order and the first present one wins. Its value is
        // hex-encoded, so each byte becomes two hex characters and filler bytes appear as F
        // characters.
        String maskedCardNumber = "";
        /*DFAE22 is Encrypted Track2 Data
        DFAE6B is Grade 2 data
        DFAE5A is Clear PAN
        DFAE57 is Clear Track2 Data
        */
        String trackDataTLV[] = {TLV.MASKED_TRACK_2_DATA, TLV.MASKED_CONTACTLESS_TRACK_2_DATA, TLV.MASKED_PAN_DATA, TLV.MASKED_ICC_TRACK_2_DATA};
        for (int i = 0; i < trackDataTLV.length; i++) {
            if (tlvs.containsKey(trackDataTLV[i])) {
                TLV maskedCardTLV = tlvs.get(trackDataTLV[i]).get(0);
                maskedCardNumber = ByteArrayUtil.byteArrayToHexString(maskedCardTLV.getValue());
                break;
            }
        }
        return maskedCardNumber;
    }

    /**
     * Returns the first four digits of a given card number.
     * @param maskedCardNumber - Card number to fetch the first four digits from.
     * @return First four digits of the given card number.
     */
    private String fetchFirstFourDigits(String maskedCardNumber) {
        // Needs at least four characters; a shorter value throws.
        return maskedCardNumber.substring(0,4);
    }

    /**
     * Returns the last four digits of a given card number.
     * @param maskedCardNumber - Card number to fetch the last four digits from.
     * @return Last four digits of the given card number.
     */
    private String fetchLastFourDigits(String maskedCardNumber) {
        // Takes the text after the first "FFFF", drops any further leading F characters, and keeps
        // four characters. For example, "123456FFFFFF9876" gives "FF9876", then "9876". Without
        // "FFFF", indexOf gives -1 and the text from index 3 on is used. Fewer than four
        // characters left throws.
        String pattern = "FFFF";
        int index = maskedCardNumber.indexOf(pattern);
        String lastFour = maskedCardNumber.substring(index + pattern.length());
        while (lastFour.length() > 0 && lastFour.charAt(0) == 'F') {
			lastFour = lastFour.substring(1);
		}
        lastFour = lastFour.substring(0, 4);
        return lastFour;
    }

    private ContactLessType getContactLessMode(HashMap<String, ArrayList<TLV>> tlvs) {
        if (tlvs.containsKey(TLV.CONTACT_LESS_MODE_TAG)) {
            try {
                // Reads the second byte. A value with fewer than two bytes throws, is caught, and
                // gives UnKnown.
                byte contactLessMode = tlvs.get(TLV.CONTACT_LESS_MODE_TAG).get(0).getValue()[1];
                if(contactLessMode == 0)
                    return ContactLessType.MSD;
                else if (1 == contactLessMode)
                    return ContactLessType.Chip;
            } catch (Exception e) {
                ;
            }
        }
        return ContactLessType.UnKnown;
    }

    /**
     * Select replies are routed by state: P2PE read, DUKPT import, or otherwise a module update.
     * In the update case the DEDICATED_FILE_NAME must match a still-pending file name exactly, or
     * the reply is ignored.
     */
    private void handleSelectFileTemplate(HashMap<String, ArrayList<TLV>> tlvs) {
        if(currentSystemState == Bond.SELECTING_P2PE_FILES) {
            selectP2PEFileResponseReceived(tlvs);
        }
        else if(currentSystemState == Bond.SELECTING_DUKPT_FILES) {

            selectDUKPTFileForImportResponseReceived(tlvs);
        }
        else if(tlvs.containsKey(TLV.DEDICATED_FILE_NAME)) {
            TLV fileNameTlv = tlvs.get(TLV.DEDICATED_FILE_NAME).get(0);

            String fileName = new String(fileNameTlv.getValue());

            if (filesPendingForUpdate.containsKey(fileName)){
                this.terminalStatusListener.updatingTerminal(_currentModuleSize);
                streamAfterSelectFileReturned(fileName);
            }
        }
    }

    private void handleTerminalStatusChangedTemplate(HashMap<String, ArrayList<TLV>> tlvs, byte[] emvData) {
        Logging.v(TAG, "Handling Terminal Status Changed Template");

        // Only a status code of 0x01 with the exact text "Device powered on" returns Bond to idle
        // and registers for keyboard events again.
        if(tlvs.containsKey(TLV.STATUS_CODE)) {
            byte statusCode = tlvs.get(TLV.STATUS_CODE).get(0).getValue()[0];
            if(statusCode == 0x01) {
                byte[] statusText = null;
                try {
                    statusText = tlvs.get(TLV.STATUS_TEXT).get(0).getValue();
                } catch (Exception ex) { }
                if(statusText != null && "Device powered on".equals(new String(statusText))) {
                    setSystemState(STATE_IDLE);
                    setCurrentCardStatus(CardStatus.IDLE);
                    listenForKeyboardEvents();
                }
            }
        }
        int pinDigitStatus = -1;
        boolean waitingForPinNotified = false;
        // Any PIN activity clears the retry and fallback flags, so a later card removal follows
        // the plain status branches. waitingForPIN is sent only while no digit has been typed; the
        // first typed digit suppresses it until pinEntryDone.
        if(tlvs.containsKey(TLV.PIN_DIGIT_STATUS)) {
            //Initial Fall back swipe allowed is false by default
            this.fallbackSwipeAllowedForChipCard = false;
            this.retryChipCardInsert = false;
            pinDigitStatus = tlvs.get(TLV.PIN_DIGIT_STATUS).get(0).getValue()[0];
            Logging.v(TAG, "PIN Digits: " + pinDigitStatus);
            if (pinDigitStatus>0)
            {
                this.PINEntryInProgress = true;
            }
            if (!this.PINEntryInProgress) {
                waitingForPinNotified = true;
                this.transactionStatusListener.waitingForPIN(pinDigitStatus, isLastPINAttempt(tlvs));
                Logging.v(LOG_TAG, "[EMV] Waiting for PIN");
                setSystemState(Bond.STATE_WAITING_FOR_PIN);
            }
        }

        if(tlvs.containsKey(TLV.PIN_ENTRY_STATUS)) {
            //Initial Fall back swipe allowed is false by default
            this.fallbackSwipeAllowedForChipCard = false;
            this.retryChipCardInsert = false;
            byte pinEntryStatusByte = tlvs.get(TLV.PIN_ENTRY_STATUS).get(0).getValue()[0];
            // OK reports PINVerified. Incorrect reports cardBlocked if a last attempt was already
            // flagged; otherwise it starts a 2-second timer for incorrectPIN(false). Last attempt
            // flags the state and reports incorrectPIN(true), unless waitingForPIN was sent for
            // this same message or digits are being typed.
            if (pinEntryStatusByte == Bond.PIN_STATUS_OK) {
                Logging.v(TAG, "[EMV] PIN OK");
                pinEntryDone();
                _lastPinAttemptNotified = false;
                this.transactionStatusListener.PINVerified();
            } else if (pinEntryStatusByte == Bond.PIN_STATUS_INCORRECT) {
                Logging.v(TAG, "[EMV] PIN incorrect");
                pinEntryDone();
                if (_lastPinAttemptNotified) {
                    _lastPinAttemptNotified = false;
                    this.transactionStatusListener.cardBlocked();
                }
                else
                    startLastAttemptWaitTimer();
            } else if (pinEntryStatusByte == Bond.PIN_STATUS_LAST_ATTEMPT) {
                _lastPinAttemptNotified = true;
                Logging.v(TAG, "[EMV] PIN incorrect (last attempt)");
                if (pinDigitStatus==0 || !PINEntryInProgress) {
                    if(!waitingForPinNotified) {
                        _incorrectPinNotified = true;
                        this.transactionStatusListener.incorrectPIN(true);
                    }
                }
            }
        }
    }

    /**
     * For example, if a last-attempt status arrives within the 2 seconds, incorrectPIN(true) is
     * sent and the timer task only clears the flag, so the listener hears once. Each call makes a
     * new daemon timer, and the task runs on that timer's thread.
     */
    void startLastAttemptWaitTimer() {

        TimerTask task = new TimerTask() {
            @Override
            public void run() {

                if (!_incorrectPinNotified)
                    transactionStatusListener.incorrectPIN(false);

                _incorrectPinNotified = false;
            }
        };
        _lastConnectWaitTimer = new Timer(true);
        _lastConnectWaitTimer.schedule(task, 2000);
    }




    /**
     * Lets the next PIN_DIGIT_STATUS with no digits report waitingForPIN again.
     */
    void pinEntryDone() {
        this.PINEntryInProgress = false;
    }

    protected void splitMessage(byte[] responseBytes) {
        int currentIndex = 0;

        while(currentIndex < responseBytes.length) {
            boolean isMessageChained = false;
            isMessageChained = (responseBytes[2] & 1) == 1;

        }

        for(int i=0; i < responseBytes.length; i++) {

            if(currentIndex == 0 && (i % (256 + 3) == 258)) {

            }
        }

    }

    /**
     * Parse the POS/Mobile response received from the Miura Terminal.
     * @param response
     */
    public void parseResponse(ResponsePacket response) {
        // Only the size is logged, the content may carry card data.
        Logging.v(TAG, "Message From Terminal: " + response.getCommand().length + " bytes");

        ResponseAPDU responseAPDU;

        // PCB bit 0 marks a chained packet. Its data is stored or appended, and nothing is handled
        // yet. For example, three packets with bits 1, 1, 0 are joined, and only the third call
        // parses the combined bytes as one ResponseAPDU.
        if((response.getPcb() & 1) ==  1){
            if(!isReadingChainedMessage){
                Logging.v(TAG, "Handling chained message! - First packet");
                receivedMessageBytes = response.getDataBytes();
            }
            else{
                Logging.v(TAG, "Handling chained message!");
                receivedMessageBytes = ByteArrayUtil.combineBytes(receivedMessageBytes, response.getDataBytes());
            }
            isReadingChainedMessage = true;
            return;
        }
        else if(isReadingChainedMessage){
            Logging.v(TAG, "Handling chained message! - Last packet.");
            receivedMessageBytes = ByteArrayUtil.combineBytes(receivedMessageBytes, response.getDataBytes());
            isReadingChainedMessage = false;
            responseAPDU = new ResponseAPDU(receivedMessageBytes);
        }
        else{
            isReadingChainedMessage = false;
            responseAPDU = response.getData();
        }

        // A reply whose data cannot be read counts as having none and falls to the status-word
        // checks below.
        int dataLen = 0;
        try{
            dataLen=responseAPDU.getData().length;
        } catch (Exception ex) {}
        if(dataLen>0) {
            // Raw P2PE read and DUKPT write replies carry file data rather than a template, so the
            // state alone decides where they go.
            if (currentSystemState == Bond.READING_P2PE_FILES) {
                readP2PEFileResponseReceived(responseAPDU.getData());
            }
            else if(currentSystemState == Bond.WRITING_DUKPT_FILES) {
                importKeyResponseReceived(responseAPDU.getData());
            }
            else {
                TerminalMessageTemplate template = TerminalMessageTemplate.parse(responseAPDU.getData());
                Logging.v(TAG, "Message From Terminal: TAG: " + template.getTemplateString());
                HashMap<String, ArrayList<TLV>> tlvs = template.getParsedTLVs();
                // Note: Check if card is still inserted on the reader.
                this.handleCardRemovedEvent(template);

                // E0 and E1 share one handler. Template bytes not listed are parsed but trigger no
                // handler beyond the removal check above.
                switch (template.getTemplate()) {
                    case (byte) 0xE0:
                        handleResponseDataTemplate(tlvs, template.getDataBytes());
                        break;

                    case (byte) 0xE1:
                        handleResponseDataTemplate(tlvs, template.getDataBytes());
                        break;

                    case (byte) 0xE2:
                        handleDecisionRequiredTemplate(tlvs);
                        break;

                    case (byte) 0xE3:
                        handleTransactionApprovedTemplate(tlvs, template.getDataBytes());
                        break;
                    case (byte) 0xE4:
                        handleOnlineAuthorisationRequiredTemplate(tlvs, template.getDataBytes());
                        break;
                    case (byte) 0xE5:
                        handleTransactionDeclinedTemplate(tlvs, template.getDataBytes());
                        break;
                    case (byte) 0xE6: //Status Change
                        handleTerminalStatusChangedTemplate(tlvs, template.getDataBytes());
                        break;
                    case 0x6F:
                        handleSelectFileTemplate(tlvs);
                        break;
                }
            }
        }
        else if (currentSystemState == Bond.WRITING_DUKPT_FILES) {
            if (responseAPDU.getSW() == 0x9000) {
                importKeyResponseReceived(responseAPDU.getData());
            }
        }
        else if(currentSystemState == Bond.INITIALIZING_P2PE) {
            if (responseAPDU.getSW() == 0x9000) {
                asyncGetP2PEKeys();
            }
            else {
                // Each known SW2 maps to one InitP2PEException; other values are ignored without a
                // callback.
                switch (responseAPDU.getSW2()) {
                    case 0xE0:
                        this.terminalStatusListener.initP2PEFailed(TerminalStatusListener.InitP2PEException.SYSTEM_CERT_MISSING);
                        break;
                    case 0xE1:
                        this.terminalStatusListener.initP2PEFailed(TerminalStatusListener.InitP2PEException.FAILED_TO_GENERATE_RSA_KEY);
                        break;
                    case 0xE2:
                        this.terminalStatusListener.initP2PEFailed(TerminalStatusListener.InitP2PEException.FAILED_TO_LOAD_RSA_KEY);
                        break;
                    case 0xE3:
                        this.terminalStatusListener.initP2PEFailed(TerminalStatusListener.InitP2PEException.FAILED_TO_CREATE_RSA_CERT);
                        break;
                    case 0xE4:
                        this.terminalStatusListener.initP2PEFailed(TerminalStatusListener.InitP2PEException.FAILED_TO_PREPARE_OUTPUT_FILES);
                        break;
                    case 0xE5:
                        this.terminalStatusListener.initP2PEFailed(TerminalStatusListener.InitP2PEException.INTERNAL_ERROR);
                        break;
                }
            }
        }
        else if(currentSystemState == Bond.PROCESSING_DUKPT_FILES) {
            if (responseAPDU.getSW() == 0x9000) {
                this.terminalStatusListener.importKeySuccessful();
            }
            else {
                // Each known SW2 maps to one ImportKeyException; other values are ignored without
                // a callback.
                switch (responseAPDU.getSW2()) {
                    case 0xE0:
                        this.terminalStatusListener.importKeyFailed(TerminalStatusListener.ImportKeyException.HSM_CERT_MISSING);
                        break;
                    case 0xE1:
                        this.terminalStatusListener.importKeyFailed(TerminalStatusListener.ImportKeyException.FAILED_TO_VALIDATE_HSM_CRT);
                        break;
                    case 0xE2:
                        this.terminalStatusListener.importKeyFailed(TerminalStatusListener.ImportKeyException.FAILED_TO_LOAD_RSA_KEY);
                        break;
                    case 0xE3:
                        this.terminalStatusListener.importKeyFailed(TerminalStatusListener.ImportKeyException.FAILED_TO_VALIDATE_TRANSPORT_KEY);
                        break;
                    case 0xE4:
                        this.terminalStatusListener.importKeyFailed(TerminalStatusListener.ImportKeyException.FAILED_TO_INSTALL_DUKPT_KEY);
                        break;
                    case 0xE5:
                        this.terminalStatusListener.importKeyFailed(TerminalStatusListener.ImportKeyException.FAILED_TO_INSTALL_DUKPT_KSN);
                        break;
                    case 0xE6:
                        this.terminalStatusListener.importKeyFailed(TerminalStatusListener.ImportKeyException.INTERNAL_ERROR);
                        break;
                }
            }
        }
        else if(currentSystemState == Bond.CONFIGURING_TERMINAL_IMAGES) {
            // The result is true only for status 0x9000. The state is not reset, so later
            // status-only replies keep coming here until another state is set.
            boolean isOk = true;
            isOk = (responseAPDU.getSW() == 0x9000);
            this.terminalStatusListener.getConfigurableImageResponseReceived(isOk);
        }

        else if (responseAPDU.getSW1() == 0x9F) {
            // This path allows a fallback swipe at once, unlike the tag-48 chip-invalid path,
            // which waits for three failures.
            if (responseAPDU.getSW2() == 0x28) { // broken chip card
                fallbackSwipeAllowedForChipCard = true;
                this.transactionStatusListener.brokenChipCard(fallbackSwipeAllowedForChipCard);
            } else if (responseAPDU.getSW2() == 0x25) {
                //Display: "Card Not Accepted"
                if(currentSystemState==STATE_PROCESSING_ONLINE_RESPONSE) {
                    this.transactionStatusListener.transactionTerminated();
                }
                else {
                    //Initial Fall back swipe allowed is false by default
                    this.fallbackSwipeAllowedForChipCard = false;
                    abortTransaction();
                    this.transactionStatusListener.invalidCard();//exception 25
                }
            } else if (responseAPDU.getSW2() == 0x26) { // declined
                //Initial Fall back swipe allowed is false by default
                this.fallbackSwipeAllowedForChipCard = false;
                this.transactionStatusListener.transactionDeclined(null, null); // exception 26
            } else if (responseAPDU.getSW2() == 0x41) { //SW2=41, abort
                // While waiting for a PIN or a contactless tap, the terminal's abort cancels the
                // transaction; otherwise it is reported as a cancel press.
                if(currentSystemState == STATE_WAITING_FOR_PIN || STATE_WAITING_FOR_CARD_TAP == currentSystemState){
                    abortTransaction();
                    this.transactionStatusListener.transactionCanceled(false);
                }
                else{
                    this.terminalStatusListener.onCancelPressed();
                }
            } else if (responseAPDU.getSW2() == 0x42) {
                handleContactlessTapErrorResponse(ContactlessTapErrors.ContactlessTimeout);
            } else if (responseAPDU.getSW2() == 0xC1) {
                handleContactlessTapErrorResponse(ContactlessTapErrors.InsertOrSwipeRequested);
            } else if (responseAPDU.getSW2() == 0xC2) {
                handleContactlessTapErrorResponse(ContactlessTapErrors.TryDifferentCard);
            } else if (responseAPDU.getSW2() == 0xC3) {
                handleContactlessTapErrorResponse(ContactlessTapErrors.InsertRequested);
            } else if (responseAPDU.getSW2() == 0xCF) {
                handleContactlessTapErrorResponse(ContactlessTapErrors.HardwareError);
            }
        }
    }

    private void handleContactlessTapErrorResponse(ContactlessTapErrors error) {
        // Each contactless SW2 above is passed to the transaction listener as one
        // ContactlessTapErrors value.
        transactionStatusListener.contactlessTapError(error);
    }

    private void playCardReadSound() {
        // Played from sendOnlineAuthorizationRequiredEvent through the player created with the
        // context given to the first getInstance call.
        mSoundNotification.playSound(R.raw.success_card_read);
    }
}
