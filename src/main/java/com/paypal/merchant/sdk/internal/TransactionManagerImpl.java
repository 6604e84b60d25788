/*
 * Runs the payment and refund lifecycle as one shared instance. Each beginPayment or beginRefund
 * creates a transaction session. The payment path validates the cart and merchant limits, saves
 * the invoice on the backend, and takes the payment by card, check-in, cash or check. It then
 * finalizes or voids the payment, and for an EMV reader sends an auth code to close the loop. A
 * state enum guarded by mStateLock decides which calls may proceed, and reader events reach the
 * manager through a listener that is swapped as the payment advances. Results and payment events
 * reach the app as Runnables posted to a main-looper Handler.
 */
package com.paypal.merchant.sdk.internal;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Base64;
import android.util.Patterns;

import com.paypal.merchant.sdk.CardReaderConnectionListener;
import com.paypal.merchant.sdk.CardReaderListener;
import com.paypal.merchant.sdk.CardReaderListener.CardReaderEvents;
import com.paypal.merchant.sdk.CardReaderListener.ReaderConnectionTypes;
import com.paypal.merchant.sdk.CardReaderListener.ReaderTypes;
import com.paypal.merchant.sdk.PayPalHereSDK;
import com.paypal.merchant.sdk.TransactionController;
import com.paypal.merchant.sdk.TransactionController.PaymentOption;
import com.paypal.merchant.sdk.TransactionController.TipPromptOptions;
import com.paypal.merchant.sdk.TransactionListener;
import com.paypal.merchant.sdk.TransactionListener.PaymentEvent;
import com.paypal.merchant.sdk.TransactionListener.PaymentEventType;
import com.paypal.merchant.sdk.TransactionManager;
import com.paypal.merchant.sdk.TransactionSession;
import com.paypal.merchant.sdk.domain.BuyerInfo;
import com.paypal.merchant.sdk.domain.CheckedInClient;
import com.paypal.merchant.sdk.domain.Currency;
import com.paypal.merchant.sdk.domain.DefaultResponseHandler;
import com.paypal.merchant.sdk.domain.Invoice;
import com.paypal.merchant.sdk.domain.InvoiceItem;
import com.paypal.merchant.sdk.domain.Merchant;
import com.paypal.merchant.sdk.domain.PPError;
import com.paypal.merchant.sdk.domain.PaymentLimits;
import com.paypal.merchant.sdk.domain.PaymentMethod;
import com.paypal.merchant.sdk.domain.SecureCreditCard;
import com.paypal.merchant.sdk.domain.TransactionRecord;
import com.paypal.merchant.sdk.internal.LibraryErrors.CommonErrors;
import com.paypal.merchant.sdk.internal.domain.Country;
import com.paypal.merchant.sdk.internal.domain.InvoiceImpl;
import com.paypal.merchant.sdk.internal.domain.InvoiceStatus;
import com.paypal.merchant.sdk.internal.errormapper.TransactionManagerErrorMapper;
import com.paypal.merchant.sdk.internal.exception.ServiceError;
import com.paypal.merchant.sdk.internal.service.InvoiceService;
import com.paypal.merchant.sdk.internal.service.InvoiceServiceImpl;
import com.paypal.merchant.sdk.internal.service.PaymentService;
import com.paypal.merchant.sdk.internal.service.PaymentServiceImpl;
import com.paypal.merchant.sdk.internal.service.ServiceCallback;
import com.paypal.merchant.sdk.internal.service.cal.TransactionTimeTracker;
import com.paypal.merchant.sdk.internal.ui.SDKRefundActivity;
import com.paypal.merchant.sdk.internal.ui.TransactionControllerFactory;
import com.paypal.merchant.sdk.internal.ui.checkin.CheckinPaymentActivity;
import com.paypal.merchant.sdk.internal.ui.emv.EMVPaymentActivity;
import com.paypal.merchant.sdk.internal.ui.emv.EMVRefundActivity;
import com.paypal.merchant.sdk.internal.ui.emv.EMVUITransactionController;
import com.paypal.merchant.sdk.internal.ui.emv.TipFlowListener;
import com.paypal.merchant.sdk.internal.ui.emv.TipFlowManager;
import com.paypal.merchant.sdk.internal.ui.swipe.SwipePaymentActivity;
import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.merchant.sdk.internal.util.MerchantUtil;
import com.paypal.merchant.sdk.internal.util.SDKAssert;
import com.paypal.merchant.sdk.internal.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Also listens for reader connection changes, so a disconnect can re-arm the per-attempt
 * notification and contactless flags; setIgnoreHardwareReaders turns that registration off and on.
 */
public class TransactionManagerImpl implements TransactionManager, CardReaderConnectionListener {

    private static final String LOG_TAG = TransactionManagerImpl.class.getSimpleName();
    /**
     * Created lazily by getInstance and then reused, so every caller shares the same state and
     * session.
     */
    private static TransactionManagerImpl sTransactionManager;
    /**
     * Every Runnable this class posts runs on this main-looper Handler: payment events, success
     * and failure messages, and intercept callouts. Building it calls SDKCore.getContext(), so
     * that must return a context when the instance is first created.
     */
    final Handler mHandler = new Handler(SDKCore.getContext().getMainLooper());
    /**
     * When true, setState neither starts nor stops card listening, and processPayment rejects
     * CardReader payments. setIgnoreHardwareReaders changes it only while no payment is active.
     */
    private boolean mIgnoreHardwareReaders = false;
    /**
     * Gates listenForCardData. When false, requests to start or cancel waiting for card data do
     * nothing.
     */
    private boolean mIsCardReaderMonitorEnabled = true;
    /**
     * Marks a backend charge as possibly pending. processPaymentWithBackend sets it. It is cleared
     * when the invoice update fails, when the take-payment call answers, or when a void is found
     * before the call is made. voidFinalizePayment and emitVoidPaymentEvent read it.
     */
    private Boolean mIsMTPInProgress = false;
    /**
     * Set by finalizePayment when it finalizes with EMV data; a failed finalize then voids the
     * payment at the backend.
     */
    private boolean mIsEMVTransaction = false;
    /**
     * Allows exactly one resubmit of a take-payment call after a network error. It is reset after
     * any final answer and by clearPaymentData.
     */
    private boolean mMTPRetryDone = false;
    /**
     * Set by authorizePayment. It is passed to the card and check-in take-payment calls, and it
     * makes a success mark the invoice authorized instead of paid.
     */
    private boolean mIsAuthPayment = false;
    /**
     * Used by doMerchantTakePayment only when the session holds no card; processPayment with a
     * card clears it.
     */
    private CheckedInClient mCheckedInClient;
    /**
     * Current payment or refund session. createTransactionSession replaces it and clearPaymentData
     * nulls it, so most methods expect beginPayment or beginRefund to have run first.
     */
    private MutableTransactionSession mTransactionSession = null;
    /**
     * Drives reader dialogs and the amount display. It is null when the merchant may not take
     * Bluetooth payments or no transaction controller is set, and most callers check for that.
     */
    private EMVUITransactionController mEMVUITransactionController = null;
    /**
     * Non-null only while a tipping flow is running; initiateTransaction and clearPaymentData drop
     * it.
     */
    private TipFlowManager mTipFlowManager = null;
    /**
     * Registered observers for payment events; registerListener keeps them unique and non-null.
     */
    private ArrayList<TransactionListener> mPaymentObservers = new ArrayList<TransactionListener>();
    /**
     * Lifecycle state, normally written through setState. pausePayment, resumePayment,
     * resetCardData and resetTransactionInitiation assign it directly, which skips the card
     * listening changes and the Idle event that setState performs.
     */
    private TransactionManagerState mState = TransactionManagerState.NotDoingPayment;
    /**
     * Held by setState and by the payment entry points, so a state change and the session fields
     * written with it are updated together.
     */
    private final Object mStateLock = new Object();
    /**
     * Why a void was requested, a cancel or a decline. emitVoidPaymentEvent reads it to choose the
     * event type and then clears it.
     */
    private CardReaderListener.CardReaderEvents mCardReaderEvent = null;

    /**
     * All reader commands go through this manager: waiting for card data, starting and stopping
     * reader transactions, and sending auth codes.
     */
    private CardReaderManagerImpl mCardReaderMgrImpl;
    /**
     * Turns backend ServiceErrors into the public PaymentErrors handed to the app.
     */
    private TransactionManagerErrorMapper mErrorMapper;
    /**
     * Manager-wide reader event session. Its listener moves between TransactionInitiationListener,
     * TransactionProgressListener, a low-battery adapter and null as the payment advances. It is
     * separate from the per-session CardReaderEventSession that createTransactionSession makes.
     */
    private CardReaderEventSession mCardReaderEventSession;

    /**
     * Hex auth codes that sendAuthCodeToTerminal converts to bytes for the EMV reader. One is for
     * a failed EMV attempt, one for an attempt that failed for lack of network, and one for a
     * successful contactless MSD attempt.
     */
    private static final String AUTHCODE_FOR_FAILURE_TRANSACTION = "8A023035";
    private static final String AUTHCODE_FOR_NO_NETWORK_FAILURE_TRANSACTION = "8A025A33";
    private static final String AUTHCODE_FOR_SUCCESSFUL_TRANSACTION = "8A023030";

    /**
     * Private, so instances come only from getInstance. Construction also subscribes to reader
     * connection changes, which setIgnoreHardwareReaders can later undo.
     */
    private TransactionManagerImpl() {
        mCardReaderMgrImpl = (CardReaderManagerImpl) CardReaderManagerImpl.getInstance();
        mErrorMapper = TransactionManagerErrorMapper.getInstance();
        mCardReaderEventSession = new CardReaderEventSession();
        registerWithCardReaderConnectionListener();
    }

    /**
     * Synchronized lazy creation, so two first calls racing still produce a single instance.
     */
    public static synchronized TransactionManager getInstance() {
        if (null == sTransactionManager) {
            sTransactionManager = new TransactionManagerImpl();
        }
        return sTransactionManager;
    }

    private void registerWithCardReaderConnectionListener() {
        CardReaderManagerImpl.getInstance().registerCardReaderConnectionListener(this);
    }

    /**
     * Returns a copy, so an observer can register or unregister while PaymentEventMessage walks
     * the list without disturbing the loop.
     */
    private List<TransactionListener> getTransactionListeners() {
        return new ArrayList<TransactionListener>(mPaymentObservers);
    }

    private void unregisterWithCardReaderConnectionListener() {
        CardReaderManagerImpl.getInstance().unregisterCardReaderConnectionListener(this);
    }
    
    /**
     * Ending a session is only the move to NotDoingPayment; setState then posts the Idle event.
     */
    private void markPaymentSessionEnded()
    {
        setState(TransactionManagerState.NotDoingPayment);
    }

    /**
     * While voiding, any target other than NotDoingPayment is logged and dropped, so nothing
     * leaves VoidingPayment until the session ends. Example: during a void, a request for
     * WaitingForSignature is ignored, but NotDoingPayment is accepted.
     */
    private void setState(TransactionManagerState newState) {
        if (mState == TransactionManagerState.VoidingPayment && newState != TransactionManagerState.NotDoingPayment){
            Logging.d(LOG_TAG, "Current state is VoidingPayment. Hence, not allowing to set another state.");
        }else {
            Logging.d(LOG_TAG, "SetState: " + newState.name());
            synchronized (mStateLock) {
                mState = newState;

                // Entering NeedPaymentType starts waiting for card data. Entering
                // AuthorizingPayment with a magnetic reader stops it, so no second swipe is read
                // during authorization. Other states leave listening as it was.
                if (!mIgnoreHardwareReaders) {
                    if (newState == TransactionManagerState.NeedPaymentType) {
                        listenForCardData(true);
                    } else if (newState == TransactionManagerState.AuthorizingPayment &&
                            mCardReaderMgrImpl.getActiveReaderType() == CardReaderListener.ReaderTypes.MagneticCardReader) {
                        listenForCardData(false);
                    }
                }

                // The Idle event goes to the main Handler, so it reaches observers after any
                // messages already queued there, such as a failure callback.
                if (newState == TransactionManagerState.NotDoingPayment) {
                    emitPaymentEvent(PaymentEventType.Idle);
                }
            }
        }
    }

    /**
     * True only in the five states where an authorization, close-loop or finalize is under way.
     * NeedPaymentType, PaymentTypeAvailable and WaitingForSignature count as not processing.
     */
    public boolean isProcessingAPayment() {
        boolean result = false;
        synchronized (mStateLock) {
            if (TransactionManagerState.AuthorizingPayment == mState
                    || TransactionManagerState.WaitingForAuthorizationFromSDKUI == mState
                    || TransactionManagerState.ConfirmingAuthorization == mState
                    || TransactionManagerState.ProceedWithAuthorizingPayment == mState
                    || TransactionManagerState.FinalizingPayment == mState) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Any state except NotDoingPayment counts, including NeedPaymentType straight after
     * beginPayment.
     */
    public boolean hasActiveTransaction() {
        synchronized (mStateLock) {
            return (mState != TransactionManagerState.NotDoingPayment);
        }
    }

    public void setCardReaderMonitor(boolean auto){
        mIsCardReaderMonitorEnabled = auto;
    }

    /**
     * True when the reader manager reports at least one available reader; a null list counts as
     * none.
     */
    private boolean isReaderAvailable(){
        return (CardReaderManagerImpl.getInstance().getAvailableReaders()!= null
                && CardReaderManagerImpl.getInstance().getAvailableReaders().size() > 0);
    }

    /**
     * Null when no session exists.
     */
    public Invoice getActiveInvoice() {
        Logging.i(LOG_TAG, "getActiveInvoice");
        if (mTransactionSession != null) {
            return mTransactionSession.getInvoice();
        }
        return null;
    }

    /**
     * Replaces the session invoice only when all of these hold: a session already has an invoice,
     * the state is not AuthorizingPayment, and the argument is an InvoiceImpl. Otherwise the call
     * does nothing.
     */
    public void setActiveInvoice(Invoice invoice) {
        Logging.i(LOG_TAG, "setActiveInvoice");
        Logging.addToAPIStackTrace("setActiveInvoice");
        synchronized (mStateLock) {
            if (mTransactionSession != null && mTransactionSession.getInvoice() != null) {
                if (mState == TransactionManagerState.AuthorizingPayment) {
                    // Shouldn't be changing the Invoice while it's in getAuth call.
                } else if (InvoiceImpl.class.isAssignableFrom(invoice.getClass())) {
                    mTransactionSession.setInvoice((InvoiceImpl) invoice);
                }
            }
        }
    }

    public String getTransactionManagerState(){
        return mState.name();
    }

    /**
     * A positive total is pushed to the reader. Zero, a negative value or null shows the idle
     * dialog instead. Example: 0.00 shows idle and 0.01 updates the amount. Nothing happens
     * without an EMV UI controller.
     */
    private void updateAmountOnReader(BigDecimal grandTotal) {
        if (mEMVUITransactionController != null) {
            if (grandTotal != null && grandTotal.compareTo(BigDecimal.ZERO) > 0) {
                mEMVUITransactionController.updateAmountOnReader();
            } else {
                mEMVUITransactionController.showIdleStateDialog();
            }
        }
    }

    /**
     * Without an active merchant it logs and returns null. The order matters: the session must
     * exist before the controller is stored on it, and the controller must be stored before
     * initializeEMVTransactionController reads it.
     */
    public Invoice beginPayment(BigDecimal amount, TransactionController customTransactionController) {
        Logging.i(LOG_TAG, "beginPayment with fixed amount");
        Logging.clearAPIStackTrace();
        Logging.addToAPIStackTrace("beginPayment: Amount");
        InvoiceImpl newInvoice = null;
        if (PayPalHereSDK.getMerchantManager().getActiveMerchant() == null) {
            Logging.e(LOG_TAG, "No Active Merchant Set");
        } else {
            synchronized (mStateLock) {
                // Clearing under the lock keeps it from interleaving with other code that holds
                // mStateLock while reading the session or flags.
                clearPaymentData();
            }
            newInvoice = new InvoiceImpl("noreply@sdk.example", amount);
            initializeTransaction(newInvoice, amount);
            setTransactionController(customTransactionController);
            initializeEMVTransactionController();
            // Returns the invoice held by the new session, which is the one created just above.
            newInvoice = mTransactionSession.getInvoice();
        }
        return newInvoice;
    }

    /**
     * Same sequence as the amount variant, but it starts from an empty invoice and a zero amount.
     */
    public Invoice beginPayment(TransactionController customTransactionController) {
        Logging.i(LOG_TAG, "beginPayment");
        Logging.clearAPIStackTrace();
        Logging.addToAPIStackTrace("beginPayment: Empty");
        InvoiceImpl newInvoice = null;
        if (PayPalHereSDK.getMerchantManager().getActiveMerchant() == null) {
            Logging.e(LOG_TAG, "No Active Merchant Set");
        } else {
            synchronized (mStateLock) {
                clearPaymentData();
            }
            newInvoice = new InvoiceImpl("noreply@sdk.example");
            initializeTransaction(newInvoice, BigDecimal.ZERO);
            setTransactionController(customTransactionController);
            initializeEMVTransactionController();
            newInvoice = mTransactionSession.getInvoice();
        }
        return newInvoice;
    }

    /**
     * The invoice must be an InvoiceImpl, or the cast throws. Its grand total becomes the starting
     * amount. Nothing is returned, so the caller keeps its own reference.
     */
    public void beginPayment(Invoice invoice, TransactionController customTransactionController) {
        Logging.i(LOG_TAG, "beginPayment with application provided invoice");
        Logging.clearAPIStackTrace();
        Logging.addToAPIStackTrace("beginPayment: Invoice");
        if (PayPalHereSDK.getMerchantManager().getActiveMerchant() == null) {
            Logging.e(LOG_TAG, "No Active Merchant Set");
        } else {
            synchronized (mStateLock) {
                clearPaymentData();
            }
            initializeTransaction((InvoiceImpl) invoice, invoice.getGrandTotal());
            setTransactionController(customTransactionController);
            initializeEMVTransactionController();
        }
    }

    /**
     * Acts only in NeedPaymentType and not while the reader waits for a contactless PIN. It drops
     * the reader event listener, stops waiting for card data and assigns NotDoingPayment directly,
     * so no Idle event is posted.
     */
    public void pausePayment() {
        Logging.i(LOG_TAG, "pausePayment");
        Logging.addToAPIStackTrace("pausePayment");
        if (TransactionManagerState.NeedPaymentType == mState) {
            if (mTransactionSession == null || !mTransactionSession.isWaitingForContactlessPIN()) {
                unRegisterForCardReaderEvents();
                mCardReaderMgrImpl.cancelWaitForAuthorization();
                mState = TransactionManagerState.NotDoingPayment;
            }
        }
    }

    /**
     * The reverse of pausePayment. From NotDoingPayment it restarts card waiting, installs a new
     * initiation listener and assigns NeedPaymentType directly. It runs whenever the state is
     * NotDoingPayment, whether or not a session exists.
     */
    public void resumePayment() {
        Logging.i(LOG_TAG, "resumePayment");
        Logging.addToAPIStackTrace("resumePayment");
        if (TransactionManagerState.NotDoingPayment == mState) {
            mCardReaderMgrImpl.waitForAuthorization();
            registerForTransactionInitiationEvents();
            mState = TransactionManagerState.NeedPaymentType;
        }
    }

    /**
     * Shows the session total on the reader, or the idle dialog when the total is not positive; it
     * does nothing without a session invoice.
     */
    public void resetCardReaderDisplay() {
        if (mTransactionSession != null && mTransactionSession.getInvoice() != null) {
            updateAmountOnReader(mTransactionSession.getInvoice().getGrandTotal());
        }
    }

    /**
     * Prepares for another card read. A magnetic reader is put back into waiting, and the session
     * card and attempt-notified flag are cleared so the next read notifies the controller again.
     * It needs an existing session.
     */
    public void resetCardData() {
        Logging.i(LOG_TAG, "resetCardData");
        Logging.addToAPIStackTrace("resetCardData");
        if (mCardReaderMgrImpl.getActiveReaderType() == CardReaderListener.ReaderTypes.MagneticCardReader) {
            mCardReaderMgrImpl.waitForAuthorization();
        }
        mState = TransactionManagerState.NotDoingPayment;
        mTransactionSession.setCreditCard(null);
        mTransactionSession.setTransactionAttemptNotified(false);
    }

    /**
     * Any earlier EMV UI controller has all its listeners unregistered before it is replaced, so
     * its handlers stop firing. Without Bluetooth permission or a transaction controller, the
     * field becomes null and reader dialogs are skipped.
     */
    private void initializeEMVTransactionController() {
        Logging.i(LOG_TAG, "initializeEMVTransactionController");
        Merchant merchant = SDKCore.getActiveMerchant();
        if (merchant.isAllowedToTakePaymentThroughBluetoothDevice()
                && mTransactionSession.getTransactionController() != null) {
            if (mEMVUITransactionController != null){
                mEMVUITransactionController.unRegisterAllListeners(true);
                mEMVUITransactionController = null;
            }
            mEMVUITransactionController = TransactionControllerFactory.createEMVUITransactionControllerForTransactionManager(mTransactionSession);
        } else {
            mEMVUITransactionController = null;
        }
    }

    /**
     * Steps every beginPayment shares: a new session, the initiation listener for reader events,
     * the invoice listener, and NeedPaymentType, which starts card waiting. It then posts
     * GettingPaymentInfo and sets a fresh logging GUID for this payment.
     */
    private void initializeTransaction(InvoiceImpl invoice, BigDecimal amount) {
        Logging.i(LOG_TAG, "initializeTransaction amount: "+amount);
        createTransactionSession(false, invoice, amount);
        registerForTransactionInitiationEvents();
        registerForInvoiceUpdateEvents(invoice); // listener used for updating the amount in the Reader
        setState(TransactionManagerState.NeedPaymentType);
        emitPaymentEvent(PaymentEventType.GettingPaymentInfo);
        SDKCore.setLoggingGUID(UUID.randomUUID().toString());
    }

    /**
     * Ignored when no session exists. The controller is stored on the session, so a later session
     * starts without one.
     */
    @Override
    public void setTransactionController(TransactionController customTransactionController) {
        Logging.i(LOG_TAG, "setTransactionController IN");
        Logging.addToAPIStackTrace("setTransactionController");
        if (mTransactionSession != null) {
            mTransactionSession.setTransactionController(customTransactionController);
        }
    }

    /**
     * The previous session's reader event session is ended before the reference is replaced.
     * Refund sessions record the given amount; payment sessions ignore it.
     */
    private void createTransactionSession(boolean isRefund, InvoiceImpl invoice, BigDecimal amount) {
        Logging.i(LOG_TAG, "createTransactionSession isRefund: "+isRefund);
        if (mTransactionSession != null
                && mTransactionSession.getCardReaderEventSession() != null) {
            // end previous card reader event session
            mTransactionSession.getCardReaderEventSession().endSession();
        }
        mTransactionSession = new MutableTransactionSession(isRefund);
        mTransactionSession.setInvoice(invoice);
        if (isRefund){
            mTransactionSession.setRefundAmount(amount);
        }
        mTransactionSession.setCardReaderEventSession(new CardReaderEventSession());
    }

    /**
     * Installs a new TransactionInitiationListener on the manager-wide event session; it handles
     * card inserts, reads and battery replies before authorization.
     */
    private void registerForTransactionInitiationEvents() {
        Logging.i(LOG_TAG, "registerForTransactionInitiationEvents");
        if (mCardReaderEventSession != null) {
            mCardReaderEventSession.setListener(new TransactionInitiationListener());
        }
    }

    /**
     * Moves reader events to TransactionProgressListener, which turns approve, decline and cancel
     * requests into the signature, finalize or void path.
     */
    private void registerForTransactionProgressEvents(){
        Logging.i(LOG_TAG, "registerForTransactionProgressEvents");
        if (mCardReaderEventSession!=null){
            mCardReaderEventSession.setListener(new TransactionProgressListener());
        }
    }

    /**
     * A null listener stops reader events from reaching this class until a register call installs
     * one again.
     */
    private void unRegisterForCardReaderEvents() {
        Logging.i(LOG_TAG, "unRegisterForTransactionInitiationEvents");
        if (mCardReaderEventSession != null) {
            mCardReaderEventSession.setListener(null);
        }
    }

    /**
     * The listener is kept on the session, so unRegisterForInvoiceUpdateEvents can remove the same
     * instance later.
     */
    private void registerForInvoiceUpdateEvents(InvoiceImpl invoice) {
        Logging.i(LOG_TAG, "registerForInvoiceUpdateEvents");
        mTransactionSession.setInvoiceListener(new InvoiceUpdateAdapter());
        invoice.addInvoiceUpdateListener(mTransactionSession.getInvoiceListener());
    }

    /**
     * Removes the session's invoice listener so cart changes stop reaching the reader; the session
     * must still hold that listener.
     */
    private void unRegisterForInvoiceUpdateEvents(InvoiceImpl invoice) {
        // listener used for updating the amount in the Reader
        Logging.i(LOG_TAG, "registerForInvoiceUpdateEvents");
        invoice.removeInvoiceUpdateListener(mTransactionSession.getInvoiceListener());
        mTransactionSession.setInvoiceListener(null);
    }

    /**
     * Ends the session before calling onError, so the handler already sees NotDoingPayment, while
     * the Idle event is only posted. It runs on the calling thread.
     */
    private void uiThreadOnlyEndPayment(DefaultResponseHandler<PaymentResponse, PPError<PaymentErrors>> responseHandler, PaymentErrors errorCode) {
        markPaymentSessionEnded();
        responseHandler.onError(new PPError<PaymentErrors>(errorCode));
    }

    private void uiThreadOnlyEndPayment(DefaultResponseHandler<PaymentResponse, PPError<PaymentErrors>> response, PaymentErrors errorCode, String detailedDescriptionOfError) {
        markPaymentSessionEnded();
        response.onError(new PPError<PaymentErrors>(errorCode, detailedDescriptionOfError));
    }

    /**
     * Reports the error but leaves the state as it is.
     */
    private void uiThreadOnlyEndPaymentWithoutStateReset(DefaultResponseHandler<PaymentResponse, PPError<PaymentErrors>> response, PaymentErrors errorCode, String detailedDescriptionOfError) {
        response.onError(new PPError<PaymentErrors>(errorCode, detailedDescriptionOfError));
    }

    /**
     * Needs a session; reads the card under the state lock.
     */
    public boolean hasCardData() {
        synchronized (mStateLock) {
            return (mTransactionSession.getCreditCard() != null);
        }
    }

    public SecureCreditCard getCardData() {
        return mTransactionSession.getCreditCard();
    }

    /**
     * Stores the card and posts CardDataReceived. It changes no state and starts no payment.
     */
    public void setCardData(SecureCreditCard card) {
        Logging.i(LOG_TAG, "setCardData");
        Logging.addToAPIStackTrace("setCardData");
        mTransactionSession.setCreditCard(card);
        emitPaymentEvent(PaymentEventType.CardDataReceived);
    }

    /**
     * Runs the checks before any payment: a mandatory reader update, an empty cart, a lone
     * zero-priced item, and for card payments the merchant's minimum and maximum charge. On
     * failure it writes the code into explanationOfSituation, ends the payment through the handler
     * and returns true. False means the payment may go on.
     */
    private boolean endProcessPaymentEarlyIfStateIsIncorrect(PaymentType payType, DefaultResponseHandler<PaymentResponse, PPError<PaymentErrors>> response, PPError<PaymentErrors> explanationOfSituation) {

        Logging.i(LOG_TAG, "endProcessPaymentEarlyIfStateIsIncorrect paymentType: "+payType);

        boolean failedEarly = false;

        // Make sure it is OK to start a payment.
        if (payType == PaymentType.CardReader && mCardReaderMgrImpl.isMandatoryUpdateRequired()) {
            mCardReaderMgrImpl.emitTerminalUpdateRequiredEvent();
            explanationOfSituation.setErrorCode(PaymentErrors.BadConfiguration);
            failedEarly = true;
            uiThreadOnlyEndPayment(response, PaymentErrors.BadConfiguration, "Mandatory update required on the EMV terminal. Hence, Canceling the payment.");
            Logging.e(LOG_TAG, "endProcessPaymentEarlyIfStateIsIncorrect: Mandatory update required on the EMV terminal. Hence, Canceling the payment.");
        } else {

            InvoiceImpl invoice = mTransactionSession.getInvoice();

            // A null invoice or one with no items falls to the EmptyShoppingCart branch at the
            // end.
            if (invoice != null && invoice.getItems().size() > 0) {

                // A cart whose only item costs zero is rejected. Example: a single 0.00 item
                // fails, but two items, one of them 0.00, pass this check.
                if (invoice.getItems().size() == 1) {
                    InvoiceItem item = invoice.getItems().get(0);
                    if (item.getPrice().compareTo(BigDecimal.ZERO) == 0) {
                        explanationOfSituation.setErrorCode(PaymentErrors.EmptyShoppingCart);
                        failedEarly = true;
                        uiThreadOnlyEndPayment(response, PaymentErrors.EmptyShoppingCart, "There's only one item and it has zero value.  Can't process payment.");
                        Logging.e(LOG_TAG, "endProcessPaymentEarlyIfStateIsIncorrect: Payment failing - shopping cart has one item and it has zero value");
                        return failedEarly;
                    }
                }

                if (invoice == null) {
                    explanationOfSituation.setErrorCode(PaymentErrors.BadConfiguration);
                    failedEarly = true;
                    uiThreadOnlyEndPayment(response, PaymentErrors.BadConfiguration, "Did you call beginPayment?");
                    Logging.e(LOG_TAG, "endProcessPaymentEarlyIfStateIsIncorrect: Payment failing - No invoice available");
                } else {

                    // Limits apply only when an active merchant with payment limits exists, and
                    // only to CardReader and UnencryptedCreditCard payments; cash, check and
                    // check-in skip them.
                    Merchant merch = SDKCore.getActiveMerchant();
                    if (null != merch) {
                        PaymentLimits paymentLimits = merch.getPaymentLimits();
                        if (null != paymentLimits) {
                            if (payType == PaymentType.CardReader || payType == PaymentType.UnencryptedCreditCard) {
                                BigDecimal shoppingCartGrandTotal = invoice.getGrandTotal();

                                BigDecimal minCardChargeInLimits = paymentLimits.getMinCardChargeAllowed();
                                BigDecimal maxCardChargeInLimits = paymentLimits.getMaxCardChargeAllowed();

                                if (null != minCardChargeInLimits) {
                                    // Only a total strictly below the minimum fails. Example: with
                                    // a minimum of 1.00, a total of 0.99 fails and 1.00 passes.
                                    if (shoppingCartGrandTotal.compareTo(minCardChargeInLimits) < 0) {
                                        explanationOfSituation.setErrorCode(PaymentErrors.BadConfiguration);
                                        failedEarly = true;
                                        String failureMessage = "Attempted to charge less than limit.  Amount: " + shoppingCartGrandTotal + "  Min Limit in Merchant.getPaymentLimits().getMinCardChargeAllowed(): " + minCardChargeInLimits;
                                        uiThreadOnlyEndPayment(response, PaymentErrors.BadConfiguration, failureMessage);
                                        Logging.e(LOG_TAG, failureMessage);
                                        return failedEarly;
                                    }
                                }

                                if (null != maxCardChargeInLimits) {
                                    if (shoppingCartGrandTotal.compareTo(maxCardChargeInLimits) > 0) {
                                        // ensure attempted total > max

                                        int numberOfTimeThisCartHasAttemptedAnOvercharge = invoice.getChargeAttemptAboveMaxCount();

                                        // The per-invoice counter is read, incremented, and then
                                        // the old value is tested, so counts 0 and 1 fail.
                                        // Example: the first two over-limit attempts on a cart are
                                        // rejected, and on the third the maximum check no longer
                                        // stops the payment.
                                        invoice.setChargeAttemptAboveMaxCount(numberOfTimeThisCartHasAttemptedAnOvercharge + 1);

                                        if (numberOfTimeThisCartHasAttemptedAnOvercharge <= 1) {
                                            explanationOfSituation.setErrorCode(PaymentErrors.BadConfiguration);
                                            failedEarly = true;
                                            String failureMessage = "Attempted to charge over the limit.  Amount: " + shoppingCartGrandTotal + "  Max Limit in Merchant.getPaymentLimits().getMaxCardChargeAllowed(): " + maxCardChargeInLimits;
                                            uiThreadOnlyEndPayment(response, PaymentErrors.BadConfiguration, failureMessage);
                                            Logging.e(LOG_TAG, failureMessage);
                                            return failedEarly;
                                        }

                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // Reached when the invoice is null or has no items.
                explanationOfSituation.setErrorCode(PaymentErrors.EmptyShoppingCart);
                failedEarly = true;
                uiThreadOnlyEndPayment(response, PaymentErrors.EmptyShoppingCart);
                Logging.e(LOG_TAG, "endProcessPaymentEarlyIfStateIsIncorrect: Payment failing - empty shopping cart");
            }
        }
        return failedEarly;
    }

    /**
     * Starts the SDK's own payment screens and needs a session whose controller has a current
     * activity. The session gets the payment type, handler and currency, invoice updates stop so
     * the reader amount freezes, and the state becomes WaitingForAuthorizationFromSDKUI.
     * EMVPaymentActivity then opens for a Bluetooth reader payment, and SwipePaymentActivity opens
     * otherwise.
     */
    @Override
    public void processPaymentWithSDKUI(PaymentType p, DefaultResponseHandler<PaymentResponse, PPError<PaymentErrors>> completionHandler) {
        Logging.logPaymentFlowStepInfo(SDKCore.getLoggingGUID(), mTransactionSession.getInvoice(), "processPaymentWithSDKUI called with PaymentType: " + p);
        Logging.addToAPIStackTrace("processPaymentWithSDKUI:PaymentType: " + p);
        if (PayPalHereSDK.getMerchantManager().getActiveMerchant() == null) {
            Logging.e(LOG_TAG, "processPaymentWithSDKUI: No Active Merchant");
            completionHandler.onError(new PPError<PaymentErrors>(PaymentErrors.NoActiveMerchant));
        } else if (!((PaymentType.CardReader == p) && !validateAmountForContactLessTransaction())) {
            TransactionController c = mTransactionSession.getTransactionController();
            if (c != null) {
                registerForTransactionProgressEvents();
                // Resets the end result so a previous attempt's outcome is not reported for this
                // one.
                setEndResultToTransactionSession(TransactionSession.TransactionStatus.Unknown);
                mTransactionSession.setPaymentType(p);
                mTransactionSession.setTransactionResponseListener(completionHandler);
                mTransactionSession.setCurrency(PayPalHereSDK.getMerchantManager().getActiveMerchant().getMerchantCurrency());
                mTransactionSession.setSDKCurrency(com.paypal.merchant.sdk.domain.Currency.toCurrency(mTransactionSession.getCurrency()));

                // stop listening for invoice updates so that the cart no longer changes the reader amount
                unRegisterForInvoiceUpdateEvents(mTransactionSession.getInvoice());
                setState(TransactionManagerState.WaitingForAuthorizationFromSDKUI);
                if ((PaymentType.CardReader == p) && CardReaderListener.ReaderConnectionTypes.Bluetooth == PayPalHereSDK.getCardReaderManager().getActiveConnectedPort()) {
                    Logging.logPaymentFlowStepInfo(SDKCore.getLoggingGUID(), mTransactionSession.getInvoice(), "starting EMVPaymentActivity");
                    Intent intent = new Intent(c.getCurrentActivity(), com.paypal.merchant.sdk.internal.ui.emv.EMVPaymentActivity.class);
                    c.getCurrentActivity().startActivity(intent);
                    Logging.i(LOG_TAG, "[EMV] Began payment flow");
                } else {
                    Logging.logPaymentFlowStepInfo(SDKCore.getLoggingGUID(), mTransactionSession.getInvoice(), "starting SwipePaymentActivity");
                    Intent i = new Intent(c.getCurrentActivity(), SwipePaymentActivity.class);
                    c.getCurrentActivity().startActivity(i);
                }
            } else {
                Logging.e(LOG_TAG, "processPaymentWithSDKUI no TransactionController was set");
                completionHandler.onError(new PPError<PaymentErrors>(PaymentErrors.NoTransactionControllerSet));
            }
        } else {
            Logging.e(LOG_TAG, "ProcessPaymentWithSDKUI: Amount used to start contactless transaction doesn't match with current total. Hence returning error.");
            PPError<TransactionManager.PaymentErrors> error = new PPError<TransactionManager.PaymentErrors>(PaymentErrors.AmountModifiedDuringContactLessTransaction);
            completionHandler.onError(error);
        }
    }

    /**
     * Stores the handler, payment type and controller on the session under the lock, then hands
     * over to the single-argument processPayment for validation and dispatch. The given controller
     * replaces the session's, even when it is null.
     */
    @Override
    public void processPayment(PaymentType p, TransactionController c, DefaultResponseHandler<PaymentResponse, PPError<PaymentErrors>> completionHandler) {
        Logging.logPaymentFlowStepInfo(SDKCore.getLoggingGUID(), mTransactionSession != null ? mTransactionSession.getInvoice() : null, "processPayment called with paymentType: " + p);
        Logging.addToAPIStackTrace("processPayment: paymentType: " + p);

        if (PayPalHereSDK.getMerchantManager().getActiveMerchant() == null) {
            Logging.e(LOG_TAG, "processPayment: No Active Merchant");
            uiThreadOnlyEndPayment(completionHandler, PaymentErrors.BadConfiguration);
        } else if (mTransactionSession == null) {
            // if there is no transaction session, it's likely the beginPayment method wasn't called first.  Invoke handler with cart is empty error.
            Logging.e(LOG_TAG, "processPayment is called while the transaction session is null. Did the application called processPayment with out beginPayment?");
            uiThreadOnlyEndPayment(completionHandler, PaymentErrors.EmptyShoppingCart);
        } else {
            // With no controller set yet, reader events switch to progress handling here; the
            // CardReader branch of the delegate switches them again.
            if (mTransactionSession.getTransactionController() == null) {
                // register for transaction progress events when no transaction controller is set yet
                registerForTransactionProgressEvents();
            }
            if (p != PaymentType.CardReader) {
                TransactionTimeTracker.successfulPaymentEntry();
            }
            synchronized (mStateLock) {
                mTransactionSession.setTransactionResponseListener(completionHandler);
                mTransactionSession.setPaymentType(p);
                mTransactionSession.setTransactionController(c);
            } // end sync
            processPayment(completionHandler);
        }
    }

    /**
     * Validates the session invoice, then dispatches on the session's payment type, which an
     * earlier call must have set. Each accepted type tags the invoice with its payment method and
     * moves to AuthorizingPayment and the backend. Any other type ends with NotYetImplemented.
     */
    public void processPayment(DefaultResponseHandler<PaymentResponse, PPError<PaymentErrors>> completionHandler) {
        Logging.i(LOG_TAG, "processPayment with out paymentType");
        Logging.addToAPIStackTrace("processPayment: NoPaymentType");
        PPError<PaymentErrors> errors;

        if (PayPalHereSDK.getMerchantManager().getActiveMerchant() == null) {
            Logging.e(LOG_TAG, "processPayment: No Active Merchant");
            completionHandler.onError(new PPError<TransactionManager.PaymentErrors>(TransactionManager.PaymentErrors.BadConfiguration));
        } else if (mTransactionSession == null) {
            // if there is no transaction session, it's likely the beginPayment method wasn't called first.  Invoke handler with cart is empty error.
            Logging.e(LOG_TAG, "processPayment is called while the transaction session is null. Did the application called processPayment with out beginPayment?");
            uiThreadOnlyEndPayment(completionHandler, PaymentErrors.EmptyShoppingCart);
        } else {
            synchronized (mStateLock) {
                // A reader payment cannot complete while hardware readers are ignored, so it fails
                // at once with BadConfiguration.
                if ( mIgnoreHardwareReaders && mTransactionSession.getPaymentType() == PaymentType.CardReader ) {
                    uiThreadOnlyEndPayment(completionHandler, TransactionManager.PaymentErrors.BadConfiguration);
                    Logging.e(LOG_TAG, "processPayment ignoreHardwareReaders is set to true and the payment type is set to Card reader. Deadlock..");
                } else {
                    InvoiceImpl invoice = mTransactionSession.getInvoice();

                    // Starts as Unknown, and the validator overwrites the code when a check fails.
                    PPError<TransactionManager.PaymentErrors> errorContainer = new PPError<TransactionManager.PaymentErrors>(TransactionManager.PaymentErrors.Unknown);

                    // validation
                    boolean result = endProcessPaymentEarlyIfStateIsIncorrect(mTransactionSession.getPaymentType(), completionHandler, errorContainer);

                    // The empty auth code makes handleFailedTransactionAttempt mark the invoice
                    // failed. For a chip or contactless MSD card it also records a failure rather
                    // than a decline and sends the failure code to the reader.
                    if (result) {
                        errors = errorContainer;
                        // validation failed and the calling application has already been notified; close the attempt
                        handleFailedTransactionAttempt("", errors);
                        Logging.e(LOG_TAG, "processPayment: endProcessPaymentEarlyIfStateIsIncorrect returned true. Hence aborting the transaction");
                    } else if (mTransactionSession.getPaymentType() == PaymentType.CardReader) {
                        // if neither reader is connected nor do we have card data from reader
                        // by the time the application calls processPayment, we should fail the
                        // transaction early as no device for card present is available
                        if (!isReaderAvailable() && !hasCardData()) {
                            Logging.e(LOG_TAG, "processPayment: paymentType is set to cardReader but neither reader is connected nor have the card date. Hence aborting the transaction");
                            uiThreadOnlyEndPayment(completionHandler, PaymentErrors.NoDeviceForCardPresentPayment);
                        } else {
                            // Progress events are installed before authorization, so approve,
                            // decline and cancel requests from the reader are handled.
                            registerForTransactionProgressEvents();
                            moveStateToProcessingPayment(completionHandler);
                        }
                    } else if (mTransactionSession.getPaymentType() == PaymentType.Cash) {
                        invoice.setPaymentMethod(PaymentMethod.CASH);
                        moveStateToProcessingPayment(completionHandler);
                    } else if (mTransactionSession.getPaymentType() == PaymentType.Cheque) {
                        invoice.setPaymentMethod(PaymentMethod.CHECK);
                        moveStateToProcessingPayment(completionHandler);
                    } else if (mTransactionSession.getPaymentType() == PaymentType.UnencryptedCreditCard) {
                        invoice.setPaymentMethod(PaymentMethod.CREDITCARD);
                        moveStateToProcessingPayment(completionHandler);
                    } else if (mTransactionSession.getPaymentType() == PaymentType.CheckedInPayment) {
                        invoice.setPaymentMethod(PaymentMethod.CHECKIN);
                        moveStateToProcessingPayment(completionHandler);
                    } else {
                        uiThreadOnlyEndPayment(completionHandler, PaymentErrors.NotYetImplemented);
                    }
                }

            }
        }
    }

    @Override
    public void showTapOrInsertCardDialogOnReader() {
        Logging.i(LOG_TAG, "showTapOrInsertCardDialogOnReader");
        // show tap or insert card message on the reader
        if (mEMVUITransactionController != null) {
            mEMVUITransactionController.showTapInsertOrSwipeDialog();
        }
    }

    /**
     * AuthorizingPayment is set first so a magnetic reader stops listening.
     * processPaymentWithBackend then moves on to ProceedWithAuthorizingPayment.
     */
    private void moveStateToProcessingPayment(DefaultResponseHandler<PaymentResponse, PPError<PaymentErrors>> responseHandler) {
        Logging.i(LOG_TAG, "moveStateToProcessingPayment entry");
        setState(TransactionManagerState.AuthorizingPayment);
        processPaymentWithBackend(responseHandler);
    }

    /**
     * Card-data path. The card's encryption mode picks the type: Encrypted means CardReader,
     * anything else UnencryptedCreditCard, and both get the charge limit checks. The checked-in
     * client is cleared, so doMerchantTakePayment charges this card. An invalid card ends the
     * payment before the session's card or controller change.
     */
    @Override
    public void processPayment(SecureCreditCard card, TransactionController c, DefaultResponseHandler<PaymentResponse, PPError<PaymentErrors>> completionHandler) {
        Logging.i(LOG_TAG, "processPayment entry with card data");
        Logging.addToAPIStackTrace("processPayment: CardData");
        if (PayPalHereSDK.getMerchantManager().getActiveMerchant() == null) {
            Logging.e(LOG_TAG, "processPayment: No Active Merchant");
            completionHandler.onError(new PPError<TransactionManager.PaymentErrors>(TransactionManager.PaymentErrors.BadConfiguration));
        } else if (mTransactionSession == null) {
            // if there is no transaction session, it's likely the beginPayment method wasn't called first.  Invoke handler with cart is empty error.
            Logging.e(LOG_TAG, "processPayment is called while the transaction session is null. Did the application called processPayment with out beginPayment?");
            uiThreadOnlyEndPayment(completionHandler, PaymentErrors.EmptyShoppingCart);
        } else {
            Logging.i(LOG_TAG, "Calling successfulPaymentEntry for KeyIn transaction");
            TransactionTimeTracker.successfulPaymentEntry();
            synchronized (mStateLock) {
                mTransactionSession.setTransactionResponseListener(completionHandler); // set handler since might not pass handler
                // validateCardData has already ended the payment through the handler, so the
                // method just returns, still inside the lock.
                if (!validateCardData(completionHandler, card)) {
                    Logging.e(LOG_TAG, "processPayment with cardData but card Data is invalid. Hence aborting the transaction..");
                    return;
                }
                TransactionManager.PaymentType paymentType;
                // If the encryption mode on the card comes back as encrypted, we must be chatting with a swipe card reader
                paymentType = (card.getEncryptionMode() == SecureCreditCard.EncryptionMode.Encrypted) ? PaymentType.CardReader : PaymentType.UnencryptedCreditCard;
                mTransactionSession.setPaymentType(paymentType);
                mTransactionSession.setCreditCard(card);
                mTransactionSession.setTransactionController(c);

                mCheckedInClient = null;

                PPError<TransactionManager.PaymentErrors> errorContainer = new PPError<TransactionManager.PaymentErrors>(TransactionManager.PaymentErrors.Unknown);
                if (endProcessPaymentEarlyIfStateIsIncorrect(mTransactionSession.getPaymentType(), completionHandler, errorContainer)) {
                    Logging.e(LOG_TAG, "processPayment: endProcessPaymentEarlyIfStateIsIncorrect returning true. Hence aborting the transaction..");
                } else {
                    mTransactionSession.getInvoice().setPaymentMethod(PaymentMethod.CREDITCARD);
                    moveStateToProcessingPayment(completionHandler);
                }
            }
        }
    }

    /**
     * Needs a non-null card, either secure data or a raw number, and an encryption mode. Each
     * failure ends the payment through the handler with its own code and message, and returns
     * false.
     */
    private boolean validateCardData(DefaultResponseHandler<PaymentResponse, PPError<PaymentErrors>> completionHandler, SecureCreditCard card) {
        boolean succeed = false;
        if (card == null) {
            uiThreadOnlyEndPayment(completionHandler, PaymentErrors.NoPaymentInfoPresent, "Credit card information missing.");
            Logging.e(LOG_TAG, "Credit card information missing from the SecureCreditCard object.");
        } else if (card.getSecureData() == null && card.getRawCardNumber() == null) {
            uiThreadOnlyEndPayment(completionHandler, PaymentErrors.BadConfiguration, "Credit card data missing.");
            Logging.e(LOG_TAG, "Credit card data missing from the SecureCreditCard object.");
        } else if (card.getEncryptionMode() == null) {
            uiThreadOnlyEndPayment(completionHandler, PaymentErrors.BadConfiguration, "Credit card EncryptionMode missing.");
            Logging.e(LOG_TAG, "EncryptionMode missing from the SecureCreditCard object.");
        } else {
            succeed = true;
        }
        return succeed;
    }

    /**
     * Runs the check-in setup, then opens CheckinPaymentActivity from the session controller's
     * current activity, so a controller must be passed here or set earlier.
     */
    @Override
    public void processCheckinPaymentWithSDKUI(CheckedInClient client, TransactionController c, DefaultResponseHandler<PaymentResponse, PPError<PaymentErrors>> completionHandler) {
        Logging.i(LOG_TAG, "processCheckinPaymentWithSDKUI");
        Logging.addToAPIStackTrace("processCheckinPaymentWithSDKUI");

        processCheckinPayment(client, c, completionHandler);
        Intent intent = new Intent(mTransactionSession.getTransactionController().getCurrentActivity(), CheckinPaymentActivity.class);
        mTransactionSession.getTransactionController().getCurrentActivity().startActivity(intent);
    }

    /**
     * Unlike the SDK UI variant, it goes straight to authorization and the backend, but only when
     * the setup returned true.
     */
    @Override
    public void processPayment(CheckedInClient client, TransactionController c, DefaultResponseHandler<PaymentResponse, PPError<PaymentErrors>> completionHandler) {
        Logging.i(LOG_TAG, "processPayment with checkedInClient");
        Logging.addToAPIStackTrace("processPayment: checkedInClient");
        if (processCheckinPayment(client, c, completionHandler)) {
            moveStateToProcessingPayment(completionHandler);
        }
    }

    /**
     * Prepares a check-in payment without starting it. The card is cleared, because
     * doMerchantTakePayment prefers a card over a check-in client. A null controller keeps the
     * session's current one. It returns true once validation passes and the invoice is tagged
     * CHECKIN. It needs a session and a non-null client, whose id is logged first.
     */
    private boolean processCheckinPayment(CheckedInClient client, TransactionController c, DefaultResponseHandler<PaymentResponse, PPError<PaymentErrors>> completionHandler) {
        Logging.i(LOG_TAG, "processCheckinPayment entry with Checked In Client   ClientId:" + client.getCheckInId());
        Logging.addToAPIStackTrace("processCheckinPayment");
        boolean ready = false;
        if (PayPalHereSDK.getMerchantManager().getActiveMerchant() == null) {
            Logging.d(LOG_TAG, "processCheckinPayment: No Active Merchant");
            completionHandler.onError(new PPError<TransactionManager.PaymentErrors>(TransactionManager.PaymentErrors.BadConfiguration));
        } else {
            Logging.i(LOG_TAG, "processCheckinPayment: Calling successfulPaymentEntry for CheckIn transaction");
            TransactionTimeTracker.successfulPaymentEntry();

            synchronized (mStateLock) {
                mTransactionSession.setCreditCard(null); // if doing checkedin client txn, we need to set the card data null
                mTransactionSession.setTransactionResponseListener(completionHandler); // set handler since might not pass handler
                mTransactionSession.setPaymentType(PaymentType.CheckedInPayment);
                if (c != null) {
                    mTransactionSession.setTransactionController(c);
                }
                mCheckedInClient = client;

                PPError<TransactionManager.PaymentErrors> errorContainer = new PPError<TransactionManager.PaymentErrors>(TransactionManager.PaymentErrors.Unknown);
                if (endProcessPaymentEarlyIfStateIsIncorrect(PaymentType.CheckedInPayment, completionHandler, errorContainer)) {
                    Logging.e(LOG_TAG, "processCheckinPayment: endProcessPaymentEarlyIfStateIsIncorrect returns true. Hence aborting the transaction...");
                } else {
                    mTransactionSession.getInvoice().setPaymentMethod(PaymentMethod.CHECKIN);
                    ready = true;
                }
            }
        }
        return ready;
    }

    /**
     * Resets per-payment state. It ends the old session's reader event session, drops the session,
     * client and tip flow, and clears the pending-charge, EMV, retry and authorize-only flags.
     * Callers create a new session afterwards.
     */
    private void clearPaymentData() {
        Logging.i(LOG_TAG, "Clearing payment data!!!!");
        if(null != mTransactionSession && mTransactionSession.getCardReaderEventSession() != null) {
            // clear from previous transaction
            mTransactionSession.getCardReaderEventSession().endSession();
        }
        mTransactionSession = null;
        mCheckedInClient = null;
        mIsMTPInProgress = false;
        mIsEMVTransaction = false;
        mMTPRetryDone = false;
        mIsAuthPayment = false;
        mTipFlowManager = null;
    }

    /**
     * Only a total strictly above the merchant's threshold needs a signature. Example: with a
     * threshold of 25.00, a total of 25.00 needs none and 25.01 needs one. Without a merchant or
     * limits, no signature is required.
     */
    private boolean getIsSigRequired() {
        Logging.i(LOG_TAG, "getIsSigRequired");
        boolean sigRequired = false;
        BigDecimal amount = mTransactionSession.getInvoice().getGrandTotal();
        Merchant merch = SDKCore.getActiveMerchant();

        if (null != merch) {
            PaymentLimits paymentLimits = merch.getPaymentLimits();

            if (null != paymentLimits) {

                BigDecimal maxAmountAllowed = paymentLimits.getSignatureRequiredAbove();
                if (amount.compareTo(maxAmountAllowed) > 0) {
                    sigRequired = true;
                    Logging.d(LOG_TAG, "getIsSigRequired Signature is required");
                } else {
                    Logging.d(LOG_TAG, "getIsSigRequired Signature is not required");
                }
            }
        }
        return sigRequired;
    }

    /**
     * The failure message is posted before the state change, so the handler's onError runs before
     * the Idle event that setState posts.
     */
    private void asyncEndAuthorizeAttempt(PPError<PaymentErrors> error, DefaultResponseHandler<PaymentResponse, PPError<PaymentErrors>> responseHandler) {
        Logging.e(LOG_TAG, "asyncEndAuthorizeAttempt Errors: " + error.getErrorCode());
        asyncEndAttempt(error,responseHandler);
        setState(TransactionManagerState.NotDoingPayment);
    }

    /**
     * Same ordering as asyncEndAuthorizeAttempt, used when a finalize call fails.
     */
    private void asyncEndFinalizeAttempt(PPError<PaymentErrors> error, DefaultResponseHandler<PaymentResponse, PPError<PaymentErrors>> responseHandler) {
        Logging.e(LOG_TAG, "asyncEndFinalizeAttempt Error: " + error.getErrorCode());
        asyncEndAttempt(error, responseHandler);
        markPaymentSessionEnded();
    }

    /**
     * Only posts a FailedPaymentMessage to the main Handler, where a null handler is skipped; the
     * state is left to the caller.
     */
    private void asyncEndAttempt(PPError<PaymentErrors> error, DefaultResponseHandler<PaymentResponse, PPError<PaymentErrors>> responseHandler) {
        Logging.e(LOG_TAG, "asyncEndAuthorizeAttempt : error : " + error.getErrorCode()
                + " ResponseHandler : " + (responseHandler == null ? "UNKNOWN" : responseHandler.getClass().getName()));

        FailedPaymentMessage message = new FailedPaymentMessage(error, responseHandler);
        mHandler.post(message);
    }

    /**
     * The active reader type is taken now; SuccessfulAuthorizeMessage uses it later to decide
     * whether the session ends.
     */
    private void asyncAuthorizePaymentCompleteSuccess(TransactionRecord record, DefaultResponseHandler<PaymentResponse, PPError<PaymentErrors>> responseHandler) {
        SuccessfulAuthorizeMessage message = new SuccessfulAuthorizeMessage(record, mCardReaderMgrImpl.getActiveReaderType(), responseHandler);
        mHandler.post(message);
    }

    /**
     * The success message is posted before TransactionApproved, so the app's onSuccess runs first.
     * It ends the session, and the Idle event is queued behind the approval event.
     */
    private void asyncFinalizePaymentCompleteSuccess(TransactionRecord record, DefaultResponseHandler<PaymentResponse, PPError<PaymentErrors>> responseHandler) {
        Logging.d(LOG_TAG, "asyncFinalizePaymentCompleteSuccess");
        SuccessfulFinalizeMessage message = new SuccessfulFinalizeMessage(record, responseHandler);
        mHandler.post(message);
        emitPaymentEvent(PaymentEventType.TransactionApproved);
    }

    /**
     * Compresses the signature as JPEG at quality 100 and returns it Base64-encoded with the
     * default flags, which insert line breaks.
     */
    private String encodeBitmap(Bitmap signatureBitmap) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        signatureBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        byte[] bArray = outputStream.toByteArray();
        String base64Bitmap = Base64.encodeToString(bArray, Base64.DEFAULT);
        return base64Bitmap;
    }

    /**
     * Moves to ProceedWithAuthorizingPayment, posts ProcessingPayment, marks a charge as pending,
     * and saves the invoice on the backend. The payment is taken only after a successful update.
     * With a controller it goes through the PreAuthorize intercept on the main thread; otherwise
     * it goes directly. A failed update clears the pending flag, marks the invoice failed, closes
     * the loop with an EMV reader and ends the attempt.
     */
    private void processPaymentWithBackend(final DefaultResponseHandler<PaymentResponse, PPError<PaymentErrors>> responseHandler) {
        Logging.i(LOG_TAG, "processPaymentWithBackend entry");
        setState(TransactionManagerState.ProceedWithAuthorizingPayment);
        emitPaymentEvent(PaymentEventType.ProcessingPayment);
        mIsMTPInProgress = true;

        String invoiceId = mTransactionSession.getInvoice().getId();
        Logging.d(LOG_TAG, "processPaymentWithBackend: invoiceId: " + invoiceId);

        // The card is read now and carried by the intercept message, which puts it back on the
        // session before the payment is taken.
        final SecureCreditCard card = mTransactionSession.getCreditCard();
        InvoiceService invoiceService = InvoiceServiceImpl.getInstance();
        final InvoiceImpl invoice = mTransactionSession.getInvoice();
        Logging.logPaymentFlowStepInfo(SDKCore.getLoggingGUID(),mTransactionSession.getInvoice(),"calling updateInvoice API");
        invoiceService.updateInvoice(invoice, new ServiceCallback<InvoiceStatus>() {
            public void invoke(InvoiceStatus respObject) {
                // A missing response or missing invoice id counts as failure.
                if (respObject == null || respObject.getInvoiceId() == null) {
                    Logging.e(LOG_TAG, "processPaymentWithBackend: onUpdateInvoice: Failed");
                    mIsMTPInProgress = false;
                    List<ServiceError> errors = getErrors();
                    PPError<PaymentErrors> publicPaymentError = getPaymentError(errors);
                    // A null auth code makes an EMV reader receive the failure code, not a
                    // decline.
                    handleFailedTransactionAttempt(null, publicPaymentError);
                    asyncEndAuthorizeAttempt(publicPaymentError, responseHandler);
                    Logging.logPaymentFlowStepInfo(SDKCore.getLoggingGUID(),mTransactionSession.getInvoice(),"Got the failure response for updateInvoice API call. ErrorCode: "+publicPaymentError.getErrorCode()+ " Error Message: "+publicPaymentError.getDetailedMessage());
                } else {
                    Logging.logPaymentFlowStepInfo(SDKCore.getLoggingGUID(),mTransactionSession.getInvoice(),"Got the success response for updateInvoice API call. Updated Invoice ID: "+respObject.getInvoiceId());
                    Logging.d(LOG_TAG, "processPaymentWithBackend: undateInvoice InvoiceID: " + respObject.getInvoiceId());
                    // The backend's id, number and URL are copied onto the local invoice before
                    // the payment call uses it.
                    invoice.setInvoiceID(respObject.getInvoiceId());
                    invoice.setInvoiceNumber(respObject.getInvoiceNumber());
                    invoice.setInvoiceUrl(respObject.getUrl());
                    invoice.setStatus(Invoice.Status.SAVED);
                    mMTPRetryDone = false;

                    if (mTransactionSession.getTransactionController() != null) {
                        final InterceptEventMessage message = new InterceptEventMessage(invoice, card, responseHandler);
                        mHandler.post(message);
                    } else {
                        doMerchantTakePayment(responseHandler);
                    }
                    // The server total is only logged; it is not compared with the local total.
                    double serverTotal = respObject.getServiceComputedTotal();
                    Logging.i(LOG_TAG, "processPaymentWithBackend: onUpdateInvoice: serverTotal: " + serverTotal + "local total: " + invoice.getGrandTotal());
                }
            }
        });
    }

    /**
     * <p> Marks the active invoice as failed and closes the loop with the EMV reader unless the error is a session timeout. </p>
     *
     * @param errorString auth code of the failed attempt; may be null or empty
     * @param error       error of the failed attempt; may be null
     */
    public void handleFailedTransactionAttempt(String errorString, PPError<PaymentErrors> error) {
        // Needs a session. The invoice is marked failed even when a session timeout skips the
        // reader step.
        Logging.i(LOG_TAG, "handleFailedTransactionAttempt: Processing Failed Transaction");

        // clear this transaction
        if (mTransactionSession.getInvoice() != null) {
            mTransactionSession.getInvoice().markAsFailed();
        }

        // do not fail the transaction if time out is session timeout
        if (error != null && MerchantUtil.isSessionTimeOutError(error.getDetailErrorCode())) {
            Logging.i(LOG_TAG, "handleFailedTransactionAttempt: NOT PROCESSING SESSION TIMEOUT");
        } else {
            // close-loop with terminal if authorization has started
            handleFailedEMVTransactionAttempt(errorString, error);
        }
    }

    /**
     * <p> Closes the loop with the EMV reader for a failed contactless MSD or chip transaction. </p>
     *
     * @param errorString auth code of the failed attempt; an empty value marks the attempt as failed, otherwise as declined
     * @param error       error of the failed attempt; may be null
     * @return true if the transaction was an EMV transaction
     */
    public boolean handleFailedEMVTransactionAttempt(String errorString, PPError<PaymentErrors> error) {
        boolean result = false;
        // Only chip and contactless MSD transactions have a reader waiting for an auth code.
        // Swipe, key-in, cash and check return false and send nothing.
        if ((mTransactionSession.isContactLessMSDTransaction() || mTransactionSession.isChipTransaction())) { // emv transaction
            if (StringUtil.isEmpty(errorString)) {
                Logging.d(LOG_TAG, "handleFailedEMVTransactionAttempt: TransactionFail");
                setEndResultToTransactionSession(TransactionSession.TransactionStatus.TransactionFail);
            } else {
                Logging.d(LOG_TAG, "handleFailedEMVTransactionAttempt: TransactionDecline");
                setEndResultToTransactionSession(TransactionSession.TransactionStatus.TransactionDecline);
            }
            // A non-empty errorString goes to the reader as given; an empty one is replaced by the
            // failure auth code.
            closeLoopWithEMVReader(false, errorString, error);
            result = true;
        }
        return result;
    }

    /**
     * Only a contactless MSD transaction gets the success code. Chip successes reach the reader
     * with the backend's auth code, and others get null, so nothing is sent.
     */
    private String getAuthcodeIfContactlessMSDTransaction() {
        Logging.i(LOG_TAG, "getAuthcodeIfContactlessMSDTransaction");
        String authCode = null;
        // send "8A023030" for successful transactions and
        // send "8A023035" for failure transactions.
        if (mTransactionSession.isContactLessMSDTransaction()) {
            Logging.d(LOG_TAG, "This is contactless msd transaction. hence we are using transaction successful auth code");
            authCode = AUTHCODE_FOR_SUCCESSFUL_TRANSACTION;
        } else {
            Logging.d(LOG_TAG, "getAuthcodeIfContactlessMSDTransaction: No Auth Code. Might not be contactlessMSDTransaction");
        }
        return authCode;
    }

    /**
     * For chip or contactless MSD, the no-network code is chosen only when the error code is
     * TransactionCancelledBecauseOfNoNetwork. Any other error, or a null one, gets the general
     * failure code, and non-EMV transactions get null.
     */
    private String getAuthcodeForFailedEMVTransaction(PPError<PaymentErrors> error) {
        Logging.i(LOG_TAG, "getAuthcodeForFailedEMVTransaction");
        String authCode = null;
        // send "8A023035" for failure transactions and
        // send "8A025A33" for failures caused by no network.
        if (mTransactionSession.isContactLessMSDTransaction()
                || mTransactionSession.isChipTransaction()) { // emv transaction
            Logging.d(LOG_TAG, "This is either contactless msd transaction or is a ChipTransaction. hence we are using AUTHCODE_FOR_FAILURE_TRANSACTION");
            authCode = AUTHCODE_FOR_FAILURE_TRANSACTION;
            if (error != null && error.getErrorCode() != null && error.getErrorCode().equals(PaymentErrors.TransactionCancelledBecauseOfNoNetwork)) {
                authCode = AUTHCODE_FOR_NO_NETWORK_FAILURE_TRANSACTION;
            }
        } else {
            Logging.d(LOG_TAG, "getAuthcodeForFailedEMVTransaction: No Auth Code. Might not be contactlessMSD or chip transaction");
        }
        return authCode;
    }

    /**
     * An empty authCode is filled by the success or failure helper. If that still yields nothing,
     * as for swipe or cash, no bytes go to the reader and the state stays as it was. Otherwise the
     * hex code is sent and the state becomes ConfirmingAuthorization while the reader replies.
     */
    private void closeLoopWithEMVReader(boolean transactionSuccess, String authCode, PPError<PaymentErrors> error) {
        Logging.i(LOG_TAG, "closeLoopWithEMVReader");
        if (StringUtil.isEmpty(authCode)) {
            if (transactionSuccess) {
                authCode = getAuthcodeIfContactlessMSDTransaction();
            } else {
                authCode = getAuthcodeForFailedEMVTransaction(error);
            }
        }

        if (StringUtil.isNotEmpty(authCode)) {
            Logging.logPaymentFlowStepInfo(SDKCore.getLoggingGUID(), mTransactionSession.getInvoice(),"Sending authcode to terminal and waiting for response back from terminal");
            sendAuthCodeToTerminal(authCode);
            setState(TransactionManagerState.ConfirmingAuthorization);
        }
    }

    /**
     * Takes the payment on the backend and handles the answer. Under the lock it stops if a void
     * was already requested, and it takes copy() of the card or check-in client. The callback may
     * retry once, void, close the loop with the reader, set the signature or session state, and
     * mark the invoice. It then reports through the post-authorize callout.
     */
    private void doMerchantTakePayment(final DefaultResponseHandler<PaymentResponse, PPError<PaymentErrors>> responseHandler) {
        Logging.i(LOG_TAG, "doMerchantTakePayment entry");

        PaymentService paymentService = PaymentServiceImpl.getInstance();
        SecureCreditCard cardDataCopy = null;
        CheckedInClient checkedInClientCopy = null;
        synchronized (mStateLock) {
            // A void requested before the backend call means nothing was charged, so the payment
            // ends as canceled without any call.
            if (TransactionManagerState.VoidingPayment == mState) {
                mIsMTPInProgress = false;
                emitPaymentEvent(PaymentEventType.TransactionCanceled);
                markPaymentSessionEnded();
                return;
            }
            // The card is preferred over a check-in client. Cash and check have neither, and are
            // picked from the invoice's payment method further down.
            if (mTransactionSession.getCreditCard() != null) {
                cardDataCopy = mTransactionSession.getCreditCard().copy();
            } else if (mCheckedInClient != null) {
                checkedInClientCopy = mCheckedInClient.copy(); // -- make copies in case app changes
            }
        }

        Logging.logPaymentFlowStepInfo(SDKCore.getLoggingGUID(),mTransactionSession.getInvoice(),"calling MerchatTakePayment/Pay API");
        ServiceCallback<TransactionRecord> callback = new ServiceCallback<TransactionRecord>() {
            @Override
            public void invoke(TransactionRecord trxnRecord) {
                Logging.logPaymentFlowStepInfo(SDKCore.getLoggingGUID(),mTransactionSession.getInvoice(),"got the response for MerchantTakePayment/Pay API call. Successs: "+isSuccess());
                // The call has answered, so voidFinalizePayment no longer treats a charge as
                // pending.
                mIsMTPInProgress = false;
                if (isSuccess() && trxnRecord != null) {
                    Logging.d(LOG_TAG, "doMerchantTakePayment Success");
                    TransactionTimeTracker.mtpComplete(mTransactionSession.getInvoice());
                    // MTP success
                    // clear all invoice related flags available
                    // for example, flags - MTP request, resubmit request etc.
                    mTransactionSession.getInvoice().clearFlags();
                    mMTPRetryDone = false;
                    mTransactionSession.setTransactionRecord(trxnRecord);

                    // A void requested while the call was pending runs now, since a transaction
                    // record exists to void.
                    if (mState.equals(TransactionManagerState.VoidingPayment)) {
                        Logging.logPaymentFlowStepInfo(SDKCore.getLoggingGUID(), mTransactionSession.getInvoice(), "Void call is waiting to be executed. Hence voiding payment after getting mtp response");
                        voidFinalizePayment();  // void as soon as MTP is done
                    } else if (mTransactionSession.isChipTransaction() && StringUtil.isEmpty(trxnRecord.getAuthCode())) {
                        Logging.logPaymentFlowStepInfo(SDKCore.getLoggingGUID(),mTransactionSession.getInvoice(),"for chip transaction we haven't received auth code from backend. Hence voiding the payment...");
                        // The chip card is still in a transaction state and the authorization
                        // with the backend failed. So, void!
                        voidFinalizePayment();
                    } else {
                        String authCode = trxnRecord.getAuthCode();

                        // Sends the backend auth code to an EMV reader. For contactless MSD with
                        // no code, the success constant is used; swipe or cash with no code sends
                        // nothing.
                        closeLoopWithEMVReader(true, authCode, null);

                        // Cash ends the session here. A card that is neither contactless nor chip,
                        // such as a swipe or key-in, waits for a signature. Check, check-in and
                        // EMV cards keep their current state.
                        if (mTransactionSession.getInvoice().getPaymentMethod() == PaymentMethod.CASH) {
                            markPaymentSessionEnded();
                        } else if (mTransactionSession.getCreditCard() != null
                                && !mTransactionSession.isContactLessTransaction()
                                && !mTransactionSession.isChipTransaction()) {
                            emitPaymentEvent(PaymentEventType.WaitingForSignature);
                            setState(TransactionManagerState.WaitingForSignature);
                            Logging.d(LOG_TAG, "WaitingForSignature");
                        }

                        // set the card to the transaction record
                        if (mTransactionSession.getCreditCard() != null) {
                            ((TransactionRecordImpl) trxnRecord).setSecureCreditCard(mTransactionSession.getCreditCard().copy());
                        }

                        // Authorize-only and chip payments are marked authorized, since a later
                        // capture or finalizePayment completes them. Everything else is marked
                        // paid.
                        if (!mIsAuthPayment && !mTransactionSession.isChipTransaction()) {
                            mTransactionSession.getInvoice().markAsPaid(null);
                        } else {
                            mTransactionSession.getInvoice().markAsAuthorized();
                        }

                        // Passes false, so the app sees success, either through the controller's
                        // PostAuthorize callback or directly.
                        emitPostAuthorizeCallout(false, trxnRecord, responseHandler);
                    }
                } else {
                    Logging.e(LOG_TAG, "doMerchantTakePayment FAILED");

                    // A pending void runs even after a failed charge. With no record and no
                    // pending charge, it only posts the cancel or decline event.
                    if (mState.equals(TransactionManagerState.VoidingPayment)) {
                        Logging.logPaymentFlowStepInfo(SDKCore.getLoggingGUID(),mTransactionSession.getInvoice(),"Void call is waiting to be executed. Hence voiding payment after getting mtp response");
                        voidFinalizePayment();  // void as soon as MTP is done
                    } else {

                        List<ServiceError> errors = getErrors();

                        PPError<PaymentErrors> publicPaymentError;

                        if (errors != null && errors.size() > 0) {
                            boolean needNetworkRetry = false;

                            // The two backend codes tested here are the ones this method treats as
                            // network errors that earn a retry.
                            for (ServiceError err : errors) {
                                Logging.logPaymentFlowStepInfo(SDKCore.getLoggingGUID(),mTransactionSession.getInvoice(),"got the failure response for MerchantTakePayment/Pay API call. ErrorCode: "+err.getErrorCode()+" Error Derscription: "+err.getDetails());
                                if ("01031".equals(err.getErrorCode()) || "01038".equals(err.getErrorCode())) {
                                    needNetworkRetry = true;
                                }
                            }

                            // Only one retry is allowed, and never for chip or contactless cards.
                            // The invoice carries the RESUBMIT flag on the repeat call, and a
                            // second failure reaches the error handling below because
                            // mMTPRetryDone is now true.
                            if (needNetworkRetry && !mMTPRetryDone && !mTransactionSession.isChipTransaction() && !mTransactionSession.isContactLessTransaction()) {
                                Logging.logPaymentFlowStepInfo(SDKCore.getLoggingGUID(),mTransactionSession.getInvoice(),"We got the network error for MTP request. Trying one more time with RESUBMIT flag.");
                                mMTPRetryDone= true;
                                mTransactionSession.getInvoice().addFlag(InvoiceImpl.InvoiceFlag.RESUBMIT);
                                doMerchantTakePayment(responseHandler);
                                // don't send back to app developer yet; a second failure falls through to the error response
                                return;
                            }

                            // Clearing the flag lets the next payment retry once more.
                            mMTPRetryDone = false;

                            ServiceError error = getErrors().get(0);

                            // if null is set to transaction record, it indicates - network error
                            // in that case, we try to extract the transaction record from the error string
                            if (null == trxnRecord) {
                                prepareTransactionRecordFromErrorString(error.getDetails());
                            } else {
                                mTransactionSession.setTransactionRecord(trxnRecord);
                            }
                            // This record, whether built from the error text or stored above,
                            // supplies the auth code. An empty code makes the reader step record a
                            // failure, and a non-empty one records a decline and is sent as is.
                            TransactionRecord transactionRecord = mTransactionSession.getTransactionRecord();
                            String backendErrorCode = error.getErrorCode();
                            // decline received for wrong online pin
                            if ("6000164".equalsIgnoreCase(backendErrorCode)) {
                                Logging.logPaymentFlowStepInfo(SDKCore.getLoggingGUID(),mTransactionSession.getInvoice(),"Got the Wrong online pin error for MTP response");
                                // These session flags persist; initiateEMVTransaction clears the
                                // wrong-PIN flag at the start of the next sale.
                                mTransactionSession.setWrongOnlineErrorReceived(true);
                            } else if ("6000165".equals(backendErrorCode)) {
                                Logging.logPaymentFlowStepInfo(SDKCore.getLoggingGUID(),mTransactionSession.getInvoice(),"Got the Wrong online pin max attempts reached error for MTP response");
                                mTransactionSession.setMaxOnlinePinRetryErrorReceived(true);
                            }

                            CommonErrors commonError = error.getCommonError();
                            // The contact-fallback flag stays on the session until
                            // clearErrorValueInTransactionSession resets it.
                            if (CommonErrors.RequestForContactTransaction == commonError) {
                                Logging.logPaymentFlowStepInfo(SDKCore.getLoggingGUID(),mTransactionSession.getInvoice(),"Got the error to fallback to contact transaction for MTP response");
                                mTransactionSession.setFallbackToAContactTransaction(true);
                            }

                            // handle failed transaction only if we received error from payment service
                            publicPaymentError = paymentErrorFromServiceError(error);
                            handleFailedTransactionAttempt(transactionRecord.getAuthCode(),publicPaymentError);
                        } else {
                            // Without error details, handleFailedTransactionAttempt is not called
                            // and a generic ServerError is reported.
                            Logging.logPaymentFlowStepInfo(SDKCore.getLoggingGUID(),mTransactionSession.getInvoice(),"got the failure response for MerchantTakePayment/Pay API call but no error code was present. Hence setting it as Service error");
                            publicPaymentError = new PPError<PaymentErrors>(PaymentErrors.ServerError, "unknown error");
                        }

                        // With a controller, its PostAuthorize message marks the invoice failed
                        // and ends the attempt; without one, the attempt ends directly.
                        emitPostAuthorizeCallout(true, publicPaymentError, responseHandler);
                    }
                }
            }

        };

        // The request follows what was captured under the lock: the card first, then the check-in
        // id, then cash or check by the invoice's payment method.
        InvoiceImpl invoice = mTransactionSession.getInvoice();
        if (cardDataCopy != null) {
            if (mTransactionSession.isChipTransaction()) {
                Logging.d(LOG_TAG, "doMerchantTakePayment: attempting chip payment");
            } else {
                Logging.d(LOG_TAG, "doMerchantTakePayment attempting swipe payment");
            }
            // Passes the authorize-only flag set by authorizePayment.
            paymentService.takePaymentWithCard(invoice, cardDataCopy, callback, mIsAuthPayment);
        } else if (checkedInClientCopy != null) {
            paymentService.takePaymentWithCheckinId(invoice, checkedInClientCopy.getCheckInId(), callback, mIsAuthPayment);
        } else if (invoice.getPaymentMethod() == PaymentMethod.CASH) {
            paymentService.takePaymentWithCash(invoice, callback);
        } else if (invoice.getPaymentMethod() == PaymentMethod.CHECK) {
            paymentService.takePaymentWithCheck(invoice, callback);
        } else {
            // With nothing to charge, the attempt ends with NoPaymentInfoPresent and the callback
            // is never used.
            asyncEndAuthorizeAttempt(new PPError<PaymentErrors>(PaymentErrors.NoPaymentInfoPresent,
                    "No payment information provided in order to take a payment."), responseHandler);
            Logging.e(LOG_TAG, "processPaymentWithBackend : Attempted payment with no card data nor checked-in client. Hence aborting it");
            return;
        }
    }

    // if the mtp request failed, the transaction record will be null
    // we have to construct transaction record from neutral error string
    private void prepareTransactionRecordFromErrorString(String errorString) {
        // Builds a transaction record from the text of a failed call. Each field starts after its
        // current delimiter, or the older one when the current one is absent. It runs to the first
        // '&', or when no '&' follows, to the first double quote and then the first comma.
        // Example: for 'TxnHandle: H1, AuthCode: A9' the handle becomes 'H1' and the auth code
        // 'A9'. The transaction id stays empty, as does any field whose delimiter is missing.
        String txnHandle = "", responseCode = "", authCode = "", transactionId = "";

        if (errorString != null) {
            String txnHandleDelimiter = "TxnHandle:";
            String deprecatedTxnHandleDelimiter = "txnHandle=";
            // A '&' anywhere later ends the value by itself, so a comma before it stays. Example:
            // 'txnHandle=H1, x&y' gives 'H1, x'.
            if (errorString.contains(txnHandleDelimiter) || errorString.contains(deprecatedTxnHandleDelimiter)) {
                int txnHandleIndex = 0;
                if (errorString.contains(txnHandleDelimiter)) {
                    txnHandleIndex = errorString.indexOf(txnHandleDelimiter) + txnHandleDelimiter.length();
                } else if (errorString.contains(deprecatedTxnHandleDelimiter)) {
                    txnHandleIndex = errorString.indexOf(deprecatedTxnHandleDelimiter) + deprecatedTxnHandleDelimiter.length();
                }

                txnHandle = errorString.substring(txnHandleIndex).trim();

                int ampIndex = txnHandle.indexOf("&");
                if (-1 != ampIndex) {
                    txnHandle = txnHandle.substring(0, ampIndex);
                } else {
                    int dquoteIndex = txnHandle.indexOf("\"");
                    if (-1 != dquoteIndex) {
                        txnHandle = txnHandle.substring(0, dquoteIndex);
                    }

                    int commaIndex = txnHandle.indexOf(",");
                    if (-1 != commaIndex) {
                        txnHandle = txnHandle.substring(0, commaIndex);
                    }
                }
            }

            String responseCodeDelimiter = "ResponseCode:";
            String deprecatedResponseCodeDelimiter = "responseCode=";
            if (errorString.contains(responseCodeDelimiter) || errorString.contains(deprecatedResponseCodeDelimiter)) {
                int ResponseCodeIndex = 0;
                if (errorString.contains(responseCodeDelimiter)) {
                    ResponseCodeIndex = errorString.indexOf(responseCodeDelimiter) + responseCodeDelimiter.length();
                } else if (errorString.contains(deprecatedResponseCodeDelimiter)) {
                    ResponseCodeIndex = errorString.indexOf(deprecatedResponseCodeDelimiter) + deprecatedResponseCodeDelimiter.length();
                }

                responseCode = errorString.substring(ResponseCodeIndex).trim();

                int ampIndex = responseCode.indexOf("&");
                if (-1 != ampIndex) {
                    responseCode = responseCode.substring(0, ampIndex);
                } else {
                    int dquoteIndex = responseCode.indexOf("\"");
                    if (-1 != dquoteIndex) {
                        responseCode = responseCode.substring(0, dquoteIndex);
                    }

                    int commaIndex = responseCode.indexOf(",");
                    if (-1 != commaIndex) {
                        responseCode = responseCode.substring(0, commaIndex);
                    }
                }
            }

            String authCodeDelimiter = "AuthCode:";
            String deprecatedAuthCodeDelimiter = "authCode=";
            if (errorString.contains(authCodeDelimiter) || errorString.contains(deprecatedAuthCodeDelimiter)) {
                int AuthCodeIndex = 0;
                if (errorString.contains(authCodeDelimiter)) {
                    AuthCodeIndex = errorString.indexOf(authCodeDelimiter) + authCodeDelimiter.length();
                } else if (errorString.contains(deprecatedAuthCodeDelimiter)) {
                    AuthCodeIndex = errorString.indexOf(deprecatedAuthCodeDelimiter) + deprecatedAuthCodeDelimiter.length();
                }

                authCode = errorString.substring(AuthCodeIndex).trim();

                int ampIndex = authCode.indexOf("&");
                if (-1 != ampIndex) {
                    authCode = authCode.substring(0, ampIndex);
                } else {
                    int dquoteIndex = authCode.indexOf("\"");
                    if (-1 != dquoteIndex) {
                        authCode = authCode.substring(0, dquoteIndex);
                    }

                    int commaIndex = authCode.indexOf(",");
                    if (-1 != commaIndex) {
                        authCode = authCode.substring(0, commaIndex);
                    }
                }
            }

            // A record is stored in both branches; with a null error string all its fields are
            // empty.
            mTransactionSession.setTransactionRecord(mTransactionSession.getInvoice().createTransactionRecord(transactionId, txnHandle, authCode, responseCode));
        } else {
            mTransactionSession.setTransactionRecord(mTransactionSession.getInvoice().createTransactionRecord(transactionId, txnHandle, authCode, responseCode));
        }
    }

    private void setTransactionFinalize() {
        Logging.i(LOG_TAG, "setTransactionFinalize");
        mCardReaderMgrImpl.setTransactionFinalize();
    }

    /**
     * The string must be hex; it is turned into bytes before the reader receives it.
     */
    private void sendAuthCodeToTerminal(String authCodeStringInHex) {
        Logging.i(LOG_TAG, "sendAuthCodeToTerminal authCode: "+authCodeStringInHex);
        byte[] authCode = StringUtil.hexStringToByteArray(authCodeStringInHex);
        mCardReaderMgrImpl.provideAuthorizationCodeToTerminal(authCode);
    }

    public TransactionSession getTransactionSession() {
        return mTransactionSession;
    }

    /**
     * Starts a refund session with no invoice for the given original record. Only an EMV refund
     * listens for a card and installs the initiation listener; any other refund cancels card
     * waiting. Unlike beginPayment, it leaves the state unchanged.
     */
    @Override
    public void beginRefund(TransactionRecord transaction, TransactionController c) {
        Logging.i(LOG_TAG, "beginRefund with transaction record");
        Logging.clearAPIStackTrace();
        Logging.addToAPIStackTrace("beginRefund: TransactionRecord");
        clearPaymentData();
        createTransactionSession(true, null, null);
        mTransactionSession.setTransactionController(c);
        mTransactionSession.setTransactionRecord(transaction);
        SDKCore.setLoggingGUID(UUID.randomUUID().toString());

        // get ready to listen to card data if the transaction is EMV
        if (transaction != null && TransactionUtils.isEmvRefund(transaction)) {
            listenForCardData(true);
            registerForTransactionInitiationEvents();
        } else {
            listenForCardData(false);
        }
    }

    /**
     * Starts a bare refund session. A controller must be set before processRefund, which launches
     * its screen from the controller's activity.
     */
    @Override
    public void beginRefund() {
        Logging.i(LOG_TAG, "beginRefund");
        Logging.clearAPIStackTrace();
        Logging.addToAPIStackTrace("beginRefund");
        clearPaymentData();
        createTransactionSession(true, null, null);
    }

    /**
     * Without a session and controller it does nothing and never calls the handler. Otherwise it
     * stores the handler and amount and opens SDKRefundActivity.
     */
    @Override
    public void processCashOrCheckRefund(BigDecimal amount, final DefaultResponseHandler<InvoiceStatus, PPError<PaymentErrors>> completionHandler) {
        Logging.i(LOG_TAG, "processCashOrCheckRefund amount: "+amount);
        Logging.addToAPIStackTrace("processCashOrCheckRefund");
        boolean isDataValid = mTransactionSession != null && mTransactionSession.getTransactionController() != null;

        if (isDataValid) {
            mTransactionSession.setCashorCheckRefundResponseListener(completionHandler);
            mTransactionSession.setRefundAmount(amount);
            mTransactionSession.getTransactionController().getCurrentActivity().startActivity(new Intent(mTransactionSession.getTransactionController().getCurrentActivity(), SDKRefundActivity.class));
        }
    }

    /**
     * Needs a refund session with a controller. The original record picks the screen: an EMV
     * record opens EMVRefundActivity, and any other or null record opens SDKRefundActivity. Reader
     * events are dropped after the launch.
     */
    @Override
    public void processRefund(BigDecimal amount, final DefaultResponseHandler<PaymentResponse, PPError<PaymentErrors>> completionHandler) {
        Logging.logPaymentFlowStepInfo(SDKCore.getLoggingGUID(),null,"processRefund API called. Amount: "+ amount);
        Logging.addToAPIStackTrace("processRefund: Amount");
        Merchant activeMerchant = PayPalHereSDK.getMerchantManager().getActiveMerchant();

        if (activeMerchant == null) {
            Logging.e(LOG_TAG, "processRefund: No Active Merchant");
            completionHandler.onError(new PPError<PaymentErrors>(PaymentErrors.NoActiveMerchant));
        } else {
            TransactionRecord transRecord = mTransactionSession.getTransactionRecord();
            mTransactionSession.setTransactionResponseListener(completionHandler);
            mTransactionSession.setRefundAmount(amount);
            mTransactionSession.setCurrency(activeMerchant.getMerchantCurrency());
            mTransactionSession.setSDKCurrency(com.paypal.merchant.sdk.domain.Currency.toCurrency(mTransactionSession.getCurrency()));

            Intent i = null;
            // launch EMV refund activity for EMV transactions,
            // o/w launch sdk refund activity
            if (transRecord!=null && TransactionUtils.isEmvRefund(transRecord)) {
                // launch emv refund activity
                Logging.logPaymentFlowStepInfo(SDKCore.getLoggingGUID(),null,"creating EMVRefundActivity");
                i = new Intent(mTransactionSession.getTransactionController().getCurrentActivity(), EMVRefundActivity.class);
            } else {
                Logging.logPaymentFlowStepInfo(SDKCore.getLoggingGUID(),null,"creating SDKRefundActivity");
                i = new Intent(mTransactionSession.getTransactionController().getCurrentActivity(), SDKRefundActivity.class);
            }
            mTransactionSession.getTransactionController().getCurrentActivity().startActivity(i);
            unRegisterForCardReaderEvents();
        }
    }

    /**
     * A missing response or id is a failure, mapped and reported on the main thread. Success calls
     * the handler on whichever thread runs the callback.
     */
    @Override
    public void doCashOrCheckRefund(String invoiceId, final DefaultResponseHandler<InvoiceStatus, PPError<PaymentErrors>> response) {
        Logging.d(LOG_TAG, "doCashOrCheckRefund entry");
        Logging.addToAPIStackTrace("doCashOrCheckRefund invoiceID: " + invoiceId);

        PaymentService paymentService = PaymentServiceImpl.getInstance();
        paymentService.doCashOrCheckRefund(invoiceId, new ServiceCallback<InvoiceStatus>() {
            @Override
            public void invoke(InvoiceStatus payResponse) {
                if (payResponse == null || payResponse.getInvoiceId() == null) {
                    Logging.e(LOG_TAG, "doCashOrCheckRefund failed");
                    doCashOrCheckRefundErrorResponse(getErrors(), response);
                } else {
                    Logging.d(LOG_TAG, "doCashOrCheckRefund success");
                    response.onSuccess(payResponse);
                }
            }
        });
    }

    /**
     * Refunds the session's record for the session's amount, which beginRefund and processRefund
     * set.
     */
    public void doRefund(final DefaultResponseHandler<TransactionRecord, PPError<PaymentErrors>> completionHandler) {
        Logging.i(LOG_TAG, "doRefund entry");
        Logging.addToAPIStackTrace("doRefund");
        doRefund(mTransactionSession.getTransactionRecord(), mTransactionSession.getAmount(), completionHandler);
    }

    /**
     * The record must not be null, and only its transaction id goes to the backend. A failure is
     * mapped and posted to the main thread. Success is delivered on whichever thread runs the
     * callback.
     */
    @Override
    public void doRefund(TransactionRecord record, BigDecimal amount, final DefaultResponseHandler<TransactionRecord, PPError<PaymentErrors>> response) {
        Logging.d(LOG_TAG, "doRefund with transaction record");
        Logging.addToAPIStackTrace("doRefund: TransactionRecord");
        PaymentService paymentService = PaymentServiceImpl.getInstance();
        Logging.logPaymentFlowStepInfo(SDKCore.getLoggingGUID(),null,"calling refund API");
        paymentService.doRefund(record.getTransactionId(), amount, new ServiceCallback<TransactionRecord>() {
            @Override
            public void invoke(TransactionRecord refundTransactionResponse) {
                Logging.logPaymentFlowStepInfo(SDKCore.getLoggingGUID(),null,"got the response from refund API. Success: "+isSuccess());
                if (refundTransactionResponse == null || refundTransactionResponse.getTransactionId() == null) {
                    Logging.e(LOG_TAG, "doRefund failed");
                    doRefundErrorResponse(getErrors(), response);
                } else {
                    Logging.d(LOG_TAG, "doRefund success");
                    response.onSuccess(refundTransactionResponse);
                }
            }
        });
    }

    /**
     * Posts the mapping of refund errors to the main Handler.
     */
    private void doRefundErrorResponse(List<ServiceError> errors, DefaultResponseHandler<TransactionRecord, PPError<PaymentErrors>> response) {
        Logging.e(LOG_TAG, "doRefundErrorResponse errors: "+errors);
        RefundFailedMessage errorMessage = new RefundFailedMessage(errors, response);
        mHandler.post(errorMessage);
    }

    /**
     * Same as doRefundErrorResponse, for a handler that expects an InvoiceStatus.
     */
    private void doCashOrCheckRefundErrorResponse(List<ServiceError> errors,
                                                  DefaultResponseHandler<InvoiceStatus, PPError<PaymentErrors>> response) {
        Logging.e(LOG_TAG, "doCashOrCheckRefundErrorResponse. Errors: "+errors);
        RefundCashOrCheckFailedMessage errorMessage = new RefundCashOrCheckFailedMessage(errors, response);
        mHandler.post(errorMessage);
    }

    /**
     * Maps the first service error of a refund. An unsupported operation becomes
     * NotYetImplemented. Anything else becomes Failure with the backend code and its details, or
     * its message when the details are empty. A null or empty list, or a null first entry, gives
     * Unknown.
     */
    private class RefundFailedMessage implements Runnable {

        private List<ServiceError> mErrors;
        private DefaultResponseHandler<TransactionRecord, PPError<PaymentErrors>> mResponse;

        public RefundFailedMessage(List<ServiceError> errors, DefaultResponseHandler<TransactionRecord, PPError<PaymentErrors>> response) {
            mErrors = errors;
            mResponse = response;
        }

        @Override
        public void run() {
            PPError<PaymentErrors> e;

            if (mErrors != null && mErrors.size() > 0) {
                ServiceError error = mErrors.get(0);

                if (error != null) {
                    CommonErrors commonerror = error.getCommonError();

                    if (commonerror == CommonErrors.UnSupportedOperationError) {
                        e = new PPError<TransactionManager.PaymentErrors>(PaymentErrors.NotYetImplemented, "Not yet implemented for your auth method");
                    } else {
                        String s = StringUtil.isNotEmpty(error.getDetails()) ? error.getDetails() : error.getMessage();
                        e = new PPError<TransactionManager.PaymentErrors>(PaymentErrors.Failure, error.getErrorCode(), s);
                    }

                    mResponse.onError(e);
                    return;
                }
            }

            e = new PPError<TransactionManager.PaymentErrors>(PaymentErrors.Unknown, "Refund failed.");
            mResponse.onError(e);
        }

    }

    /**
     * Same mapping as RefundFailedMessage, for the cash or check refund handler.
     */
    private class RefundCashOrCheckFailedMessage implements Runnable {

        private List<ServiceError> mErrors;
        private DefaultResponseHandler<InvoiceStatus, PPError<PaymentErrors>> mResponse;

        public RefundCashOrCheckFailedMessage(List<ServiceError> errors, DefaultResponseHandler<InvoiceStatus, PPError<PaymentErrors>> response) {
            mErrors = errors;
            mResponse = response;
        }

        @Override
        public void run() {
            PPError<PaymentErrors> e;

            if (mErrors != null && mErrors.size() > 0) {
                ServiceError error = mErrors.get(0);

                if (error != null) {
                    CommonErrors commonerror = error.getCommonError();

                    if (commonerror == CommonErrors.UnSupportedOperationError) {
                        e = new PPError<TransactionManager.PaymentErrors>(PaymentErrors.NotYetImplemented, "Not yet implemented for your auth method");
                    } else {
                        String s = StringUtil.isNotEmpty(error.getDetails()) ? error.getDetails() : error.getMessage();
                        e = new PPError<TransactionManager.PaymentErrors>(PaymentErrors.Failure, error.getErrorCode(), s);
                    }

                    mResponse.onError(e);
                    return;
                }
            }

            e = new PPError<TransactionManager.PaymentErrors>(PaymentErrors.Unknown, "Refund failed.");
            mResponse.onError(e);
        }

    }

    /**
     * The active record must not be null; its invoice and transaction ids identify the payment.
     * Success calls the handler directly with the service's Boolean, while failures are mapped on
     * the main thread.
     */
    @Override
    public void checkRefundEligibility(SecureCreditCard card,
                                       TransactionRecord activeRecord,
                                       final DefaultResponseHandler<Boolean, PPError<PaymentErrors>> response) {
        Logging.i(LOG_TAG, "checkRefundEligibility");
        Logging.addToAPIStackTrace("checkRefundEligibility");
        PaymentService paymentService = PaymentServiceImpl.getInstance();

        paymentService.doMerchantCheckRefundEligibility(card, activeRecord.getPayPalInvoiceId(), activeRecord.getTransactionId(), new ServiceCallback<Boolean>() {
            @Override
            public void invoke(Boolean isRefundEligible) {
                if (isSuccess()) {
                    Logging.d(LOG_TAG, "checkRefundEligibity Success");
                    response.onSuccess(isRefundEligible);
                } else {
                    Logging.e(LOG_TAG, "checkRefundEligibility failed");
                    refundEligibilityErrorResponse(getErrors(), response);
                }
            }
        });
    }

    private void refundEligibilityErrorResponse(
            List<ServiceError> errors,
            DefaultResponseHandler<Boolean, PPError<PaymentErrors>> response) {
        Logging.e(LOG_TAG, "refundEligibilityErrorResponse errors: "+errors);
        RefundEligibilityFailedMessage errorMessage = new RefundEligibilityFailedMessage(errors, response);
        mHandler.post(errorMessage);
    }

    /**
     * Same mapping as the refund messages, with its own fallback text.
     */
    private class RefundEligibilityFailedMessage implements Runnable {

        private List<ServiceError> mErrors;
        private DefaultResponseHandler<Boolean, PPError<PaymentErrors>> mResponse;

        public RefundEligibilityFailedMessage(List<ServiceError> errors,
                                              DefaultResponseHandler<Boolean, PPError<PaymentErrors>> response) {
            mErrors = errors;
            mResponse = response;
        }

        @Override
        public void run() {

            PPError<PaymentErrors> e;

            if (mErrors != null && mErrors.size() > 0) {
                ServiceError error = mErrors.get(0);

                if (error != null) {
                    CommonErrors commonerror = error.getCommonError();

                    if (commonerror == CommonErrors.UnSupportedOperationError) {
                        e = new PPError<TransactionManager.PaymentErrors>(PaymentErrors.NotYetImplemented, "Not yet implemented for your auth method.");
                    } else {
                        String s = StringUtil.isNotEmpty(error.getDetails()) ? error.getDetails() : error.getMessage();
                        e = new PPError<TransactionManager.PaymentErrors>(PaymentErrors.Failure, error.getErrorCode(), s);
                    }

                    mResponse.onError(e);
                    return;
                }
            }

            // fall through if no specific info availble
            e = new PPError<TransactionManager.PaymentErrors>(PaymentErrors.Unknown, "Refund eligibility check failed.");
            mResponse.onError(e);

        }
    }

    /**
     * Null and already registered observers are ignored, so each observer gets every event once.
     */
    @Override
    public void registerListener(TransactionListener observer) {
        Logging.i(LOG_TAG, "setListener");
        if (null != observer) {
            if (!mPaymentObservers.contains(observer)) {
                mPaymentObservers.add(observer);
            }
        }
    }

    @Override
    public void unregisterListener(TransactionListener observer) {
        Logging.i(LOG_TAG, "unregisterListener");
        if (null != observer) {
            if (mPaymentObservers.contains(observer)) {
                mPaymentObservers.remove(observer);
            }
        }
    }

    /**
     * Refused while a backend authorization, close-loop, finalize or void is under way. Otherwise
     * it clears all payment data and ends the session, which posts Idle. Success is a PPError
     * carrying the Success code, never null.
     */
    @Override
    public PPError<CancelPaymentErrors> cancelPayment() {
        Logging.i(LOG_TAG, "cancelPayment");
        Logging.addToAPIStackTrace("cancelPayment");
        synchronized (mStateLock) {
            if (!isCancelPaymentAllowed()) {
                Logging.e(LOG_TAG, "Cancelling payment at a bad state :" + mState);
                return new PPError<CancelPaymentErrors>(CancelPaymentErrors.IllegalState);
            }
        }
        clearPaymentData();
        markPaymentSessionEnded();
        return new PPError<CancelPaymentErrors>(CancelPaymentErrors.Success);
    }

    /**
     * Every other state allows a cancel, including AuthorizingPayment, WaitingForSignature and
     * NotDoingPayment.
     */
    public boolean isCancelPaymentAllowed() {
        return !(mState == TransactionManagerState.ProceedWithAuthorizingPayment)
                && !(mState == TransactionManagerState.ConfirmingAuthorization)
                && !(mState == TransactionManagerState.FinalizingPayment)
                && !(mState == TransactionManagerState.VoidingPayment);
    }

    /**
     * Posting rather than calling means observers always get events on the main thread, in the
     * order they were emitted.
     */
    private void emitPaymentEvent(PaymentEventType type) {
        Logging.d(LOG_TAG, " : emitPaymentEvent : " + type);
        PaymentEventMessage message = new PaymentEventMessage(type);
        mHandler.post(message);
    }

    private class PaymentEventMessage implements Runnable {

        PaymentEventType mType;

        public PaymentEventMessage(PaymentEventType type) {
            mType = type;
        }

        /**
         * Each run builds a fresh event and walks a snapshot of the observers.
         */
        @Override
        public void run() {
            MyPaymentEvent event = new MyPaymentEvent(mType);
            List<TransactionListener> observers = getTransactionListeners();

            for (TransactionListener obs : observers) {
                obs.onPaymentEvent(event);
            }
        }
    }

    @Override
    public void onPaymentReaderConnected(ReaderTypes readerType, ReaderConnectionTypes connectiontypes) {
        Logging.d(LOG_TAG, " :onPaymentReaderConnected : " + readerType);
        // no op here for now
    }

    @Override
    public void onActiveReaderChanged(ReaderTypes readerType) {
        // Not handling for now
    }

    @Override
    public void onMultipleCardReadersConnected(List<ReaderTypes> connectedReaders) {
        // Not handling for now
    }

    @Override
    public void onConnectedReaderNeedsSoftwareUpdate(boolean mandatory) {
        // Not handling for now
    }

    @Override
    public void onConnectedReaderSoftwareUpdateComplete() {
        // Not handling for now
    }

    /**
     * Re-arms the per-attempt notification and clears the contactless activation, so after a
     * reconnect the next read notifies the controller and contactless can start again.
     */
    @Override
    public void onPaymentReaderDisconnected(ReaderTypes readerType) {
        Logging.d(LOG_TAG, " :onPaymentReaderDisconnected");

        if (mTransactionSession != null) {
            mTransactionSession.setTransactionAttemptNotified(false);
            mTransactionSession.setReaderActivatedForContactLessTransaction(false);
        }
    }

    public boolean getIgnoreHardwareReaders() {
        synchronized (mStateLock) {
            return mIgnoreHardwareReaders;
        }
    }

    /**
     * Takes effect only while no payment is active; during a payment the call is ignored.
     * Registration changes only on a real change: false to true unregisters, true to false
     * registers, and repeating the current value does neither.
     */
    public void setIgnoreHardwareReaders(boolean toIgnore) {
        Logging.i(LOG_TAG, "setIgnoreHardwareReaders toIgnore: "+toIgnore);
        synchronized (mStateLock) {
            if (mState == TransactionManagerState.NotDoingPayment) { // ensure not in the middle of payment stuff
                boolean oldName = mIgnoreHardwareReaders;
                mIgnoreHardwareReaders = toIgnore;
                if (oldName == false && toIgnore) {
                    unregisterWithCardReaderConnectionListener();
                } else if (oldName && toIgnore == false) {
                    registerWithCardReaderConnectionListener();
                }
            }
        }
    }

    /**
     * Records a cancel, so the resulting event is TransactionCanceled, then voids whatever the
     * backend holds.
     */
    public void voidActivePayment() {
        Logging.i(LOG_TAG, "voidActivePayment");
        mCardReaderEvent = CardReaderEvents.RequestToCancel;
        voidFinalizePayment();
    }

    /**
     * Runs after the reader approves. A card that needs a signature moves to WaitingForSignature
     * and posts that event; any other card moves to NoSignatureRequired. Without a card nothing
     * changes.
     */
    private void setPreFinalizeStateForEmv() {
        Logging.i(LOG_TAG, "setPreFinalizeStateForEMV");
        if (mTransactionSession.getCreditCard() != null) {
            if (mTransactionSession.getCreditCard().isSignatureRequired()) {
                setState(TransactionManagerState.WaitingForSignature);
                emitPaymentEvent(PaymentEventType.WaitingForSignature);
            }else{
                setState(TransactionManagerState.NoSignatureRequired);
            }
        }
    }

    /**
     * The error must not be null; the mapper turns it into a public payment error.
     */
    private PPError<PaymentErrors> paymentErrorFromServiceError(ServiceError serviceError) {
        SDKAssert.assertNotNull(serviceError);
        return mErrorMapper.getError(serviceError);
    }

    /**
     * Java-serializes the record and Base64-encodes it with the default flags. A null record gives
     * null, and an IOException, which includes a record that cannot be serialized, also gives
     * null.
     */
    public String serializeTransactionRecord(TransactionRecord record) {
        Logging.i(LOG_TAG, "serializeTransactionRecord");
        String serializedTransactionRecord = null;

        if (record == null) {
            serializedTransactionRecord = null;
        } else {
            try {
                ByteArrayOutputStream pdfByteArrayReceipt = new ByteArrayOutputStream();
                ObjectOutputStream oos = new ObjectOutputStream(pdfByteArrayReceipt);
                oos.writeObject(record);
                oos.flush();
                oos.close();
                serializedTransactionRecord = new String(Base64.encode(pdfByteArrayReceipt.toByteArray(), Base64.DEFAULT));
            } catch (IOException ex) {
                Logging.e(LOG_TAG, "TransactionRecordSerialization : IO exception during serialization. Exception: ", ex);
            }
        }
        return serializedTransactionRecord;
    }

    /**
     * Reverses serializeTransactionRecord. The argument must not be null. I/O and class-lookup
     * errors are logged and give null, while text that is not valid Base64 makes the decoder
     * throw.
     */
    public TransactionRecord reconstructTransactionRecord(String serializedTransactionRecord) {
        Logging.i(LOG_TAG, "reconstructTransactionRecord");
        TransactionRecord transRecord = null;
        try {
            byte[] pdfByteArrayReceipt = Base64.decode(serializedTransactionRecord.getBytes(), Base64.DEFAULT);
            ByteArrayInputStream inBuffer = new ByteArrayInputStream(pdfByteArrayReceipt);
            ObjectInputStream ois = new ObjectInputStream(inBuffer);
            transRecord = (TransactionRecord) ois.readObject();
        } catch (IOException ex) {
            Logging.e(LOG_TAG, "TransactionRecordSerialization : IO exception during reconstruction. Exception: ", ex);
        } catch (ClassNotFoundException ex) {
            Logging.e(LOG_TAG, "TransactionRecordSerialization : ClassNotFoundException during reconstruction. Exception: " + ex);
        }
        return transRecord;
    }

    /**
     * Stops card listening and reader events, tells the reader manager the transaction is
     * finalizing, moves to FinalizingPayment, and finalizes on the backend with the optional
     * signature. Stored EMV data, unless the card is contactless MSD, selects the EMV finalize
     * with the Proceed action and marks the invoice authorized; otherwise the card finalize is
     * used. A missing record or id in the answer counts as failure.
     */
    @Override
    public void finalizePayment(final TransactionRecord r, final Bitmap signature, final DefaultResponseHandler<PaymentResponse, PPError<PaymentErrors>> response) {
        Logging.i(LOG_TAG, "Finalize payment entry");
        Logging.addToAPIStackTrace("finalizePayment");
        listenForCardData(false);
        unRegisterForCardReaderEvents();
        synchronized (mStateLock) {
            setTransactionFinalize();
            setState(TransactionManagerState.FinalizingPayment);
            String signaturePayload = null;
            if (null != signature) {
                signaturePayload = encodeBitmap(signature);
            }

            Logging.logPaymentFlowStepInfo(SDKCore.getLoggingGUID(),mTransactionSession.getInvoice(),"calling finalizePayment API with action as PROCEED");
            PaymentService paymentService = PaymentServiceImpl.getInstance();
            ServiceCallback<TransactionRecord> callback = new ServiceCallback<TransactionRecord>() {
                public void invoke(TransactionRecord trxnRecord) {
                    Logging.logPaymentFlowStepInfo(SDKCore.getLoggingGUID(),mTransactionSession.getInvoice(),"got the response finalizePayment API with action as PROCEED. isSuccess: "+isSuccess());
                    if (trxnRecord == null || trxnRecord.getTransactionId() == null) {
                        Logging.logPaymentFlowStepInfo(SDKCore.getLoggingGUID(),mTransactionSession.getInvoice(),"got the failure response finalizePayment API with action as PROCEED");
                        // A failed EMV finalize is voided at the backend, with RequestToCancel so
                        // the event reads TransactionCanceled, and the invoice is marked failed
                        // before the error is reported.
                        if (mIsEMVTransaction) {
                            mCardReaderEvent = CardReaderEvents.RequestToCancel;
                            voidFinalizePayment();
                            mTransactionSession.getInvoice().markAsFailed();
                        }
                        PPError<TransactionManager.PaymentErrors> publicPaymentError;
                        List<ServiceError> errors = getErrors();
                        if (errors != null && errors.size() > 0) {
                            ServiceError error = getErrors().get(0);
                            publicPaymentError = paymentErrorFromServiceError(error);
                        } else {
                            publicPaymentError = new PPError<PaymentErrors>(PaymentErrors.ServerError, "unknown error");
                        }

                        // Posts the error first, then ends the session.
                        asyncEndFinalizeAttempt(publicPaymentError, response);
                    } else {
                        Logging.logPaymentFlowStepInfo(SDKCore.getLoggingGUID(),mTransactionSession.getInvoice(),"got the successful response finalizePayment API with action as PROCEED");
                        mTransactionSession.getInvoice().markAsPaid(null);
                        asyncFinalizePaymentCompleteSuccess(trxnRecord, response);
                    }
                }
            };

            String emvData = mTransactionSession.getEMVDataForFinalize();
            if (StringUtil.isNotEmpty(emvData) && !mTransactionSession.isContactLessMSDTransaction()) {
                mIsEMVTransaction = true;
                mTransactionSession.getInvoice().markAsAuthorized();
                paymentService.finalizePaymentForEmv(r, emvData, signaturePayload, FinalizePaymentAction.Proceed.name(), callback);
            } else {
                paymentService.finalizePaymentForCard(r, signaturePayload, callback);
            }
        }
    }

    /**
     * These names are sent as the finalize action strings; for example Proceed.name() gives
     * 'Proceed'.
     */
    private enum FinalizePaymentAction {
        Proceed,
        Void,
        Sign
    }

    /**
     * Returns true after reporting the error when the record is missing or the recipient is empty;
     * false lets the receipt be sent.
     */
    private boolean endSendReceiptEarlyIfInvalid(TransactionRecord record, String emailOrPhoneNumber, DefaultResponseHandler<Boolean, PPError<SendReceiptErrors>> response) {
        boolean shouldExitEarly = true;
        if (null == record) {
            PPError<SendReceiptErrors> e = new PPError<SendReceiptErrors>(SendReceiptErrors.BadConfiguration, "Transaction record required.");
            response.onError(e);
            Logging.e(LOG_TAG, "endSendReceiptEarlyIfInvlid: transaction record is null. Hence can't send receipt");
        } else {
            PPError<SendReceiptErrors> emailOrPhoneError = validateEmailOrPhone(emailOrPhoneNumber);
            if (null != emailOrPhoneError) {
                response.onError(emailOrPhoneError);
                Logging.e(LOG_TAG, "endSendReceiptEarlyIfInvalid: invalid email or phone");
            } else {
                shouldExitEarly = false;
            }
        }
        return shouldExitEarly;
    }

    /**
     * Only emptiness is checked here; the sendReceipt variants decide afterwards whether the
     * recipient is treated as an email.
     */
    private PPError<SendReceiptErrors> validateEmailOrPhone(String emailOrPhoneNumber) {
        PPError<SendReceiptErrors> e = null;
        if (StringUtil.isEmpty(emailOrPhoneNumber)) {
            e = new PPError<SendReceiptErrors>(SendReceiptErrors.BadConfiguration, "Email address or Phone number required.");
        }
        return e;
    }

    private boolean isValidEmail(String emailOrPhone) {
        boolean result = StringUtil.isNotEmpty(emailOrPhone);

        if (result) {
            result = emailOrPhone.contains("@") && emailOrPhone.contains(".");
        }

        return result;
    }

    /**
     * If the record's buyer has an email or masked email, doEmail is true whatever the string
     * holds; otherwise the loose isValidEmail test decides. On failure, the first service error
     * becomes a Failure with its code and message, and no errors gives Unknown.
     */
    @Override
    public void sendReceipt(final TransactionRecord record, final String emailOrPhoneNumber, final SendReceiptTransactionType transactionType,
                            final DefaultResponseHandler<Boolean, PPError<SendReceiptErrors>> response) {
        Logging.logPaymentFlowStepInfo(SDKCore.getLoggingGUID(),record != null ? record.getInvoice() : null,"sendReceipt API called with TransactionRecord: "+record+" sendTo: "+emailOrPhoneNumber+" transactionType: "+transactionType);
        Logging.addToAPIStackTrace("sendReceipt: TransactionRecord");
        if (endSendReceiptEarlyIfInvalid(record, emailOrPhoneNumber, response)) {
            Logging.e(LOG_TAG, "endSendReceiptEarlyIfInvalid returned true. Hence can't send receipt");
        } else {
            Logging.d(LOG_TAG, "sendReceipt: invoice id : " + record.getPayPalInvoiceId());

            boolean doEmail = false;
            BuyerInfo buyerInfo = record.getBuyerInfo();

            if (null != buyerInfo && (StringUtil.isNotEmpty(buyerInfo.getMaskedEmail()) || StringUtil.isNotEmpty(buyerInfo.getEmail()))) {
                doEmail = true;
                Logging.d(LOG_TAG, "sendReceipt: email provided : " + emailOrPhoneNumber);
            } else if (isValidEmail(emailOrPhoneNumber)) {
                doEmail = true;
                Logging.d(LOG_TAG, "sendReceipt email provided: " + emailOrPhoneNumber);
            }

            PaymentService paymentService = PaymentServiceImpl.getInstance();

            ServiceCallback<Boolean> callback =
                    new ServiceCallback<Boolean>() {
                        @Override
                        public void invoke(Boolean respObj) {
                            Logging.logPaymentFlowStepInfo(SDKCore.getLoggingGUID(),record.getInvoice(),"got the response for sendReceipt API call. isSuccess: "+isSuccess());
                            if (isSuccess()) {
                                response.onSuccess(respObj);
                            } else {
                                List<ServiceError> errors = getErrors();
                                if (errors != null && errors.size() > 0) {
                                    ServiceError error = getErrors().get(0);
                                    PPError<SendReceiptErrors> e = new PPError<SendReceiptErrors>(SendReceiptErrors.Failure, error.getErrorCode(), error.getMessage());
                                    response.onError(e);
                                } else {
                                    PPError<SendReceiptErrors> e = new PPError<SendReceiptErrors>(SendReceiptErrors.Unknown, "Unknown error.");
                                    response.onError(e);
                                }
                            }
                        }
                    };

            String type = getSendReceiptTransactionTypeString(transactionType);

            paymentService.sendReceipt(record, emailOrPhoneNumber, doEmail, type, callback);
        }
    }

    /**
     * Maps the receipt type to the backend string, with SALE as the default, including for a null
     * type. Example: CancelledTransaction gives 'VOID'.
     */
    private String getSendReceiptTransactionTypeString(SendReceiptTransactionType transactionType) {
        String type = "SALE";

        if (TransactionManager.SendReceiptTransactionType.DeclinedTransaction == transactionType) {
            type = "DECLINE";
        } else if (TransactionManager.SendReceiptTransactionType.CancelledTransaction == transactionType) {
            type = "VOID";
        } else if (SendReceiptTransactionType.RefundTransaction == transactionType) {
            type = "REFUND";
        }

        return type;
    }

    /**
     * Invoice counterpart of the record check: a null invoice or an empty recipient is reported
     * and returns true.
     */
    private boolean endSendReceiptEarlyIfInvalid(final Invoice invoice, String emailOrPhoneNumber, DefaultResponseHandler<Boolean, PPError<SendReceiptErrors>> response) {
        boolean shouldExitEarly = true;
        Logging.i(LOG_TAG, "endSendReceiptEarlyIfInvalid");

        if (null == invoice) {
            PPError<SendReceiptErrors> e = new PPError<SendReceiptErrors>(SendReceiptErrors.BadConfiguration, "Invoice required.");
            response.onError(e);
            Logging.e(LOG_TAG, "endSendReceiptEarlyIfInvalid no invoice specified");
        } else {
            PPError<SendReceiptErrors> emailOrPhoneError = validateEmailOrPhone(emailOrPhoneNumber);
            if (null != emailOrPhoneError) {
                response.onError(emailOrPhoneError);
                Logging.e(LOG_TAG, "endSendReceiptEarlyIfInvalid validate email or phone failed. Hence we can't send receipt");
            } else {
                shouldExitEarly = false;
            }
        }
        return shouldExitEarly;
    }

    /**
     * Unlike the record variant, doEmail depends only on the platform's email pattern matching the
     * whole string.
     */
    @Override
    public void sendReceipt(final Invoice invoice, final String emailOrPhoneNumber, final SendReceiptTransactionType transactionType,
                            final DefaultResponseHandler<Boolean, PPError<SendReceiptErrors>> response) {
        Logging.logPaymentFlowStepInfo(SDKCore.getLoggingGUID(),invoice,"sendReceipt API called with invoice "+(invoice != null ? invoice.getId() : null)+" sendTo: "+emailOrPhoneNumber+" transactionType: "+transactionType);
        Logging.addToAPIStackTrace("sendReceipt: Invoice");
        if (endSendReceiptEarlyIfInvalid(invoice, emailOrPhoneNumber, response)) {
            Logging.e(LOG_TAG, "endSendReceiptEarlyIfInvalid returned true. Hence can't send receipt");
        } else {
            Logging.d(LOG_TAG, "sendReceipt: invoice id : " + invoice.getId());

            boolean doEmail = false;

            if (Patterns.EMAIL_ADDRESS.matcher(emailOrPhoneNumber).matches()) {
                doEmail = true;
                Logging.d(LOG_TAG, "sendReceipt: email provided : " + emailOrPhoneNumber);
            }

            PaymentService paymentService = PaymentServiceImpl.getInstance();

            ServiceCallback<Boolean> callback =
                    new ServiceCallback<Boolean>() {
                        @Override
                        public void invoke(Boolean respObj) {
                            Logging.logPaymentFlowStepInfo(SDKCore.getLoggingGUID(),invoice,"got the response for sendReceipt API call. isSuccess: "+isSuccess());
                            if (isSuccess()) {
                                Logging.d(LOG_TAG, "sendReceipt Success");
                                response.onSuccess(respObj);
                            } else {
                                Logging.e(LOG_TAG, "sendReceipt failure");
                                List<ServiceError> errors = getErrors();
                                if (errors != null && errors.size() > 0) {
                                    ServiceError error = getErrors().get(0);
                                    PPError<SendReceiptErrors> e = new PPError<SendReceiptErrors>(
                                            SendReceiptErrors.Failure,
                                            error.getErrorCode(),
                                            error.getMessage());
                                    response.onError(e);
                                } else {
                                    PPError<SendReceiptErrors> e = new PPError<SendReceiptErrors>(SendReceiptErrors.Unknown, "Unknown error.");
                                    response.onError(e);
                                }
                            }
                        }
                    };

            String type = getSendReceiptTransactionTypeString(transactionType);

            paymentService.sendReceipt(invoice, emailOrPhoneNumber, doEmail, type, callback);
        }
    }

    /**
     * Picks the event for a void. An explicit cancel gives TransactionCanceled and a decline gives
     * TransactionDeclined. With no reason, a missing record and no pending charge give
     * TransactionCanceled, and anything else TransactionDeclined. The reason is then cleared so a
     * later void starts fresh.
     */
    private void emitVoidPaymentEvent() {
        Logging.i(LOG_TAG, "emitVoidPaymentEvent");
        PaymentEventType paymentEventType = PaymentEventType.TransactionDeclined;

        if (mCardReaderEvent == CardReaderEvents.RequestToCancel) {
            paymentEventType = PaymentEventType.TransactionCanceled;
        } else if (mCardReaderEvent == CardReaderEvents.RequestToDecline) {
            paymentEventType = PaymentEventType.TransactionDeclined;
        } else if (mTransactionSession.getTransactionRecord() == null && !mIsMTPInProgress) {
            paymentEventType = PaymentEventType.TransactionCanceled;
        }

        if (paymentEventType != null) {
            emitPaymentEvent(paymentEventType);
            mCardReaderEvent = null;
        }
    }

    /**
     * Stops card listening and reader events first. With a record or a pending charge, it enters
     * VoidingPayment and posts TransactionCancelInProgress. A record is voided at once through the
     * EMV finalize with the Void action. With only a pending charge, doMerchantTakePayment sees
     * VoidingPayment when the charge answers and calls this again.
     */
    private void voidFinalizePayment() {
        Logging.i(LOG_TAG, "VOID Finalize Payment called");
        // Without a transaction record and with no MTP call in flight there is nothing to void on the backend.
        listenForCardData(false);
        unRegisterForCardReaderEvents();
        if (mTransactionSession.getTransactionRecord() == null && !mIsMTPInProgress) {
            emitVoidPaymentEvent();
        } else {
            setState(TransactionManagerState.VoidingPayment);
            emitVoidPaymentInProgressEvent();
            TransactionRecord transactionRecord = mTransactionSession.getTransactionRecord();

            if (transactionRecord == null) {
                Logging.d(LOG_TAG, "No trxn record found.");
            } else {
                Logging.logPaymentFlowStepInfo(SDKCore.getLoggingGUID(),mTransactionSession.getInvoice(),"calling finalizePayment API with action as VOID");
                PaymentService paymentService = PaymentServiceImpl.getInstance();
                ServiceCallback<TransactionRecord> callback = new ServiceCallback<TransactionRecord>() {
                    @Override
                    public void invoke(TransactionRecord refundTransactionResponse) {
                        Logging.logPaymentFlowStepInfo(SDKCore.getLoggingGUID(),mTransactionSession.getInvoice(),"got the response for finalizePayment API with action as VOID. Success: "+isSuccess());
                        // Success and failure are handled alike: the void event is posted and the
                        // session ends.
                        emitVoidPaymentEvent();
                        markPaymentSessionEnded();
                    }
                };

                paymentService.finalizePaymentForEmv(mTransactionSession.getTransactionRecord(), mTransactionSession.getEMVDataForFinalize(), null, FinalizePaymentAction.Void.name(), callback);
            }
        }
    }

    private void emitVoidPaymentInProgressEvent() {
        PaymentEventType paymentEventType = PaymentEventType.TransactionCancelInProgress;
        emitPaymentEvent(paymentEventType);
    }

    /**
     * post authorize callout with a transaction record
     */
    private void emitPostAuthorizeCallout(boolean authFailed, TransactionRecord record, DefaultResponseHandler<PaymentResponse, PPError<PaymentErrors>> responseHandler) {
        // With a controller, the result goes through its PostAuthorize callback on the main
        // thread, and this record form always ends in the success path there. Without a
        // controller, success is posted directly.
        Logging.i(LOG_TAG, "emitPostAuthorizeCallout : authfailed : " + authFailed + " Transaction record : " + record);

        if (mTransactionSession.getTransactionController() != null) {
            Logging.d(LOG_TAG, "mCustomTransactionController present");
            final InterceptEventMessage message = new InterceptEventMessage(authFailed, false, record, responseHandler);
            mHandler.post(message);
        } else {
            asyncAuthorizePaymentCompleteSuccess(record, responseHandler);
        }
    }

    /**
     * post authorize callout with a payment error
     */
    private void emitPostAuthorizeCallout(boolean authFailed, PPError<PaymentErrors> publicPaymentError, DefaultResponseHandler<PaymentResponse, PPError<PaymentErrors>> responseHandler) {
        // Failure form: with a controller, the PostAuthorize message marks the invoice failed
        // before ending the attempt; without one, the attempt ends directly.
        Logging.i(LOG_TAG, "emitPostAuthorizeCallout : authfailed : " + authFailed + " publicPaymentError : " + publicPaymentError);
        if (mTransactionSession.getTransactionController() != null) {
            Logging.d(LOG_TAG, "mCustomTransactionController present");
            final InterceptEventMessage message = new InterceptEventMessage(authFailed, publicPaymentError, responseHandler);
            mHandler.post(message);
        } else {
            asyncEndAuthorizeAttempt(publicPaymentError, responseHandler);
        }
    }

    /**
     * Starts or cancels waiting for card data on the card reader, if the card reader monitor is enabled.
     *
     * @param bool True to wait for card data, false to cancel waiting.
     */
    public void listenForCardData(boolean bool) {
        Logging.d(LOG_TAG, "listen for card swipes : " + bool + " cardReaderMonitorEnabled: " + mIsCardReaderMonitorEnabled);
        if(mIsCardReaderMonitorEnabled) {
            if (bool) {
                CardReaderManagerImpl.getInstance().waitForAuthorization();
            } else {
                CardReaderManagerImpl.getInstance().cancelWaitForAuthorization();
            }
        }
    }

    /**
     * Needs a positive amount and an active merchant currency; otherwise it logs and does nothing.
     * The amount is scaled by 100 and truncated to a long: 12.34 becomes 1234, and 12.345 also
     * becomes 1234. A sale also clears the wrong-online-PIN flag for the new attempt.
     */
    public void initiateEMVTransaction(BigDecimal amountToCharge, Currency transactionCurrency, TransactionManager.InitiateTransactionEnum initiateTransaction, boolean isContactlessTransaction) {
        Logging.i(LOG_TAG, "initiateEMVTransaction amount: "+amountToCharge);
        Logging.addToAPIStackTrace("initiateEMVTransaction: Amount: "+amountToCharge);
        if (isValidAmount(amountToCharge) && isValidMerchantCurrency(transactionCurrency)) {
            // convert to minor currency units
            amountToCharge = amountToCharge.multiply(BigDecimal.valueOf(100));
            long amount = amountToCharge.longValue();

            switch (initiateTransaction) {
                case Sale:
                    mCardReaderMgrImpl.initiateEmvSaleTransaction(amount, transactionCurrency, isContactlessTransaction);
                    // reset this flag to false
                    mTransactionSession.setWrongOnlineErrorReceived(false);
                    break;
                case Refund:
                    mCardReaderMgrImpl.initiateEmvRefundTransaction(amount, transactionCurrency, isContactlessTransaction);
                    break;
                default:
                    break;
            }
        } else {
            Logging.e(LOG_TAG, "initiateEMVTransaction : Invalid invoice amount or currency.");
        }
    }

    /**
     * Gates reader activation. An out-of-bounds amount resets the reader display and returns
     * false. For a chip-and-PIN reader, an inserted card is reported as an EMV_Chip choice, and a
     * pending mandatory update blocks; both return false. Otherwise that reader returns true, and
     * any other reader type returns false.
     */
    private boolean shouldReaderStartATransaction(BigDecimal amountEnteredAsString) {
        boolean result = false;
        if (MerchantUtil.isAmountTooLow(amountEnteredAsString) || MerchantUtil.isAmountTooHigh(amountEnteredAsString)) {
            Logging.e(LOG_TAG, "The entered amount was out of bounds.");
            // reset amount on reader
            updateAmountOnReader(amountEnteredAsString);
        } else if (mCardReaderMgrImpl.getActiveReaderType() == ReaderTypes.ChipAndPinReader) {
            // if the card is already inserted, no transaction is started here
            if (mCardReaderMgrImpl.isCardInsertedInMiuraReader()) {
                Logging.v(LOG_TAG, "The card is already inserted, hence, NOT starting a contact transaction.");
                notifyUserPaymentOptionSelected(PaymentOption.EMV_Chip);
            } else if (mCardReaderMgrImpl.isMandatoryUpdateRequired()) {
                // Bail.
            } else {
                result = true;
            }
        }
        return result;
    }

    /**
     * Merchants whose country code is GB or AU, in any letter case, never get tips. Otherwise it
     * needs a session whose controller returns a tip option that is neither null nor NONE.
     */
    public boolean shouldPromptForTips() {
        boolean result = false;

        // no tips for GB and AU merchants
        Merchant merchant = PayPalHereSDK.getMerchantManager().getActiveMerchant();
        if (merchant != null) {
            Country countryCode = merchant.getUserCountry();
            if (countryCode != null && countryCode.getCode() != null && (countryCode.getCode().equalsIgnoreCase("GB") || countryCode.getCode().equalsIgnoreCase("AU"))) {
                return result;
            }
        }

        // Prompt for tips only if option is not None
        if (mTransactionSession != null && mTransactionSession.getTransactionController() != null &&
                mTransactionSession.getTransactionController().shouldPromptForTips() != null &&
                mTransactionSession.getTransactionController().shouldPromptForTips() != TipPromptOptions.NONE) {
            result = true;
        }
        return result;
    }

    /**
     * Reads the session's grand total. It stops if shouldReaderStartATransaction refuses, runs the
     * tipping flow first when tips apply, and otherwise starts the card transaction at once.
     */
    public void activateReaderForPayment() {
        Logging.i(LOG_TAG, "activateReaderForPayment IN");
        Logging.addToAPIStackTrace("activateReaderForPayment");
        BigDecimal amountEnteredAsString = mTransactionSession.getInvoice().getGrandTotal();

        // Don't do anything else, if the amount is too low or if the card is already inserted.
        if (!shouldReaderStartATransaction(amountEnteredAsString)) {
            Logging.v(LOG_TAG, "If the amount is too low or if the card is already inserted, dont go any further with starting aa contactless trxn or even, displaying a insert or swipe dialog.");
        } else {
            // check if tip is enabled for the transaction. if yes then show the tip dialog
            // and initiate transaction
            if (shouldPromptForTips()) {
                Logging.d(LOG_TAG, "Tips are enabled.");
                startTippingFlow();
            } else {
                initiateTransaction(amountEnteredAsString);
            }
        }
    }

    /**
     * Needs a session with a controller; true only for the AMOUNT tip option.
     */
    public boolean isAmountBasedTippingEnabled(){
        return mTransactionSession.getTransactionController().shouldPromptForTips() == TipPromptOptions.AMOUNT;
    }

    /**
     * Any previous tip flow is dropped. The reader is deactivated before tipping starts, and the
     * completion callback starts the transaction with the grand total as it stands when the flow
     * finishes.
     */
    private void startTippingFlow(){
        if ( mTipFlowManager != null){
            mTipFlowManager = null;
        }

        boolean amountBasedTipping = isAmountBasedTippingEnabled();
        mTipFlowManager = new TipFlowManager(mEMVUITransactionController, mTransactionSession, amountBasedTipping, new TipFlowListener(){
            @Override
            public void onTipActionCompleted() {
                initiateTransaction(getActiveInvoice().getGrandTotal());
            }
        });
        deActivateReaderForPayment();
        mTipFlowManager.startTippingFlow();
    }

    /**
     * Whether the amount qualifies for contactless decides the mode. Contactless starts once per
     * activation: the session flag blocks a second start until deActivateReaderForPayment, a
     * timeout or a disconnect clears it. A refund first copies the invoice total into the refund
     * amount, and the reader is started with the session amount. A contact payment only shows the
     * insert-card dialog, which needs the EMV UI controller.
     */
    public void initiateTransaction(BigDecimal amountEnteredAsString) {
        mTipFlowManager = null;
        if (MerchantUtil.isThisAContactLessTransaction(amountEnteredAsString)) {
            if (!mTransactionSession.isReaderActivatedForContactLessTransaction()) {
                mTransactionSession.setCurrency(PayPalHereSDK.getMerchantManager().getActiveMerchant().getMerchantCurrency());
                mTransactionSession.setSDKCurrency(com.paypal.merchant.sdk.domain.Currency.toCurrency(mTransactionSession.getCurrency()));
                mTransactionSession.setReaderActivatedForContactLessTransaction(true);
                TransactionManager.InitiateTransactionEnum currentTransaction = getCurrentTransactionEnum();
                if (currentTransaction != null && currentTransaction.equals(TransactionManager.InitiateTransactionEnum.Refund)){
                    mTransactionSession.setRefundAmount(mTransactionSession.getInvoice().getGrandTotal());
                }
                // start contactless transaction (TAP)
                initiateEMVTransaction(mTransactionSession.getAmount(), mTransactionSession.getSDKCurrency(), currentTransaction, true);
            }
        } else {
            // start contact transaction (DIP)
            mEMVUITransactionController.showInsertCardDialogOnlyOnReader();
        }
    }

    /**
     * Clears the contactless activation, stops any reader transaction, and shows the session total
     * or the idle dialog. Without a session, only the flag step is skipped.
     */
    public void deActivateReaderForPayment() {
        Logging.i(LOG_TAG, "deActivateReaderForPayment");
        Logging.addToAPIStackTrace("deActivateReaderForPayment");
        if (null != mTransactionSession) {
            mTransactionSession.setReaderActivatedForContactLessTransaction(false);
        }
        mCardReaderMgrImpl.stopTransaction();
        resetCardReaderDisplay();
    }

    /**
     * Accepts only amounts that are still positive when multiplied by 100 as a double, so zero and
     * negative amounts fail.
     */
    private boolean isValidAmount(BigDecimal amount) {
        return (amount != BigDecimal.ZERO && (amount.doubleValue() * 100) > 0);
    }

    /**
     * Checks the active merchant: it must exist and have a currency that maps to an SDK Currency.
     */
    private boolean isValidMerchantCurrency(Currency currency) {
        return (SDKCore.getActiveMerchant() != null && SDKCore.getActiveMerchant().getMerchantCurrency() != null &&
                com.paypal.merchant.sdk.domain.Currency.toCurrency(SDKCore.getActiveMerchant().getMerchantCurrency()) != null);
    }

    /**
     * Authorize-only variant of processPayment. It sets the flag that doMerchantTakePayment reads,
     * then runs the normal flow with a null controller, which replaces any controller on the
     * session. A null handler is only logged.
     */
    public void authorizePayment(PaymentType paymentType, DefaultResponseHandler<PaymentResponse, PPError<PaymentErrors>> responseHandler) {
        Logging.i(LOG_TAG, "authorizePayment paymentType: " + paymentType);
        Logging.addToAPIStackTrace("authorizePayment: paymentType");
        if (responseHandler == null) {
            Logging.e(LOG_TAG, "authorizePayment: responseHandler is null while calling the authorizePayment.");
        } else {
            mIsAuthPayment = true;
            mTransactionSession.setPaymentType(paymentType);
            processPayment(mTransactionSession.getPaymentType(), null, responseHandler);
        }
    }

    /**
     * Needs NotDoingPayment or WaitingForSignature, and a record with an invoice and an
     * authorization id. The invoice is saved on the backend first, and only then is the invoice's
     * grand total captured. A failure at either step ends the session and is reported on the main
     * thread.
     */
    public void capturePayment(final TransactionRecord transactionRecord, final DefaultResponseHandler<PaymentResponse, PPError<PaymentErrors>> responseHandler) {
        Logging.i(LOG_TAG, "capturePayment invoked.");
        Logging.addToAPIStackTrace("capturePayment: TransactionRecord");
        if (responseHandler == null) {
            Logging.e(LOG_TAG, "capturePayment: responseHandler is null while calling the capturePayment.");
        } else if (endPaymentEarlyIfStateIsIncorrect(transactionRecord, responseHandler)) {
            Logging.d(LOG_TAG, "capturePayment: endCapturePaymentEarlyIfStateIsIncorrect returns true. Hence can't complete capture payment.");
        } else {
            InvoiceService invoiceService = InvoiceServiceImpl.getInstance();
            InvoiceImpl invoice = (InvoiceImpl) transactionRecord.getInvoice();
            invoiceService.updateInvoice(invoice, new ServiceCallback<InvoiceStatus>() {
                @Override
                public void invoke(InvoiceStatus invoiceStatus) {
                    Runnable message;
                    if (isSuccess() && invoiceStatus != null) {
                        Logging.d(LOG_TAG, "capturePayment: updateInvoice success");
                        performCapture(transactionRecord, responseHandler);
                    } else {
                        Logging.e(LOG_TAG, "capturePayment: updateInvoice failure");
                        message =
                                new FailedPaymentProcessMessage(getPaymentError(getErrors()), responseHandler);
                        mHandler.post(message);
                    }
                }
            });
        }
    }

    /**
     * Success reports the captured record and ends the session on the main thread; failure maps
     * the first service error.
     */
    private void performCapture(final TransactionRecord transactionRecord, final DefaultResponseHandler<PaymentResponse, PPError<PaymentErrors>> responseHandler) {
        Logging.i(LOG_TAG, "performCapture");
        PaymentService paymentService = PaymentServiceImpl.getInstance();
        paymentService.capturePayment(transactionRecord, transactionRecord.getInvoice().getGrandTotal(), true, new ServiceCallback<TransactionRecord>() {
            @Override
            public void invoke(TransactionRecord record) {
                Runnable message;
                if (isSuccess() && record != null) {
                    Logging.d(LOG_TAG, "performCapture: capturePayment response success.");
                    message = new SuccessfulPaymentProcessMessage(record, responseHandler);
                } else {
                    Logging.e(LOG_TAG, "performCapture: capturePayment response failure.");
                    message =
                            new FailedPaymentProcessMessage(getPaymentError(getErrors()), responseHandler);
                }
                mHandler.post(message);
            }
        });
    }

    /**
     * Same state and record checks as capture. The backend result is posted to the main thread,
     * and both outcomes end the session.
     */
    public void voidAuthorization(final TransactionRecord transactionRecord, final DefaultResponseHandler<PaymentResponse, PPError<PaymentErrors>> responseHandler) {
        Logging.d(LOG_TAG, "voidAuthorization");
        Logging.addToAPIStackTrace("voidAuthorization");
        if (responseHandler == null) {
            Logging.e(LOG_TAG, "voidAuthorization: responseHandler is null while calling the voidAuthorization.");
        } else if (endPaymentEarlyIfStateIsIncorrect(transactionRecord, responseHandler)) {
            Logging.e(LOG_TAG, "voidAuthorization: endVoidPaymentEarlyIfStateIsIncorrect returned true. Hence can't proceed further with void authorization.");
        } else {
            PaymentService paymentService = PaymentServiceImpl.getInstance();
            paymentService.voidAuthorization(transactionRecord, new ServiceCallback<TransactionRecord>() {
                @Override
                public void invoke(TransactionRecord record) {
                    Runnable message;
                    if (isSuccess() && record != null) {
                        Logging.d(LOG_TAG, "voidAuthorization response success");
                        message = new SuccessfulPaymentProcessMessage(record, responseHandler);
                    } else {
                        Logging.d(LOG_TAG, "voidAuthorization response failure");
                        message = new FailedPaymentProcessMessage(getPaymentError(getErrors()), responseHandler);
                    }
                    mHandler.post(message);
                }
            });
        }
    }

    /**
     * Returns true after ending the payment with BadConfiguration when the state is not
     * NotDoingPayment or WaitingForSignature, or when the record lacks an invoice or an
     * authorization id.
     */
    private boolean endPaymentEarlyIfStateIsIncorrect(final TransactionRecord transactionRecord, final DefaultResponseHandler<PaymentResponse, PPError<PaymentErrors>> response) {
        boolean shouldExitEarly = true;
        Logging.i(LOG_TAG, "endPaymentEarlyIfStateIsIncorrect");
        if (mState != TransactionManagerState.NotDoingPayment && mState != TransactionManagerState.WaitingForSignature) {
            uiThreadOnlyEndPayment(response, TransactionManager.PaymentErrors.BadConfiguration);
            Logging.e(LOG_TAG, "endPaymentEarlyIfStateIsIncorrect: Payment failing - Bad State.   Current State: " + mState.toString());
        } else if (!isValidTransactionRecord(transactionRecord)) {
            Logging.e(LOG_TAG, "endPaymentEarlyIfStateIsIncorrect: Invalid record while calling capturePayment. Hence bailing!");
            uiThreadOnlyEndPayment(response, TransactionManager.PaymentErrors.BadConfiguration, "Invalid transaction record.");
        } else {
            // All validations passed
            shouldExitEarly = false;
        }

        return shouldExitEarly;
    }

    private boolean isValidTransactionRecord(TransactionRecord record) {
        return record != null && record.getInvoice() != null && !StringUtil.isEmpty(record.getAuthorizationId());
    }

    /**
     * Tells the controller once per attempt how the card was presented, using the refund callback
     * for refund sessions. It is skipped when no payment is active or the attempt was already
     * notified. resetCardData, resetTransactionInitiation and a reader disconnect re-arm it.
     */
    private void notifyUserPaymentOptionSelected(PaymentOption option) {
        Logging.i(LOG_TAG, "notifyUserPaymentOptionSelected option: "+option);
        if (!mTransactionSession.isTransactionAttemptNotified() && mState != TransactionManagerState.NotDoingPayment) {
            mTransactionSession.setTransactionAttemptNotified(true);
            final TransactionController controller = mTransactionSession.getTransactionController();
            if (controller != null) {
                if (mTransactionSession.isRefund()) {
                    controller.onUserRefundOptionSelected(option);
                } else
                    controller.onUserPaymentOptionSelected(option);
            }
        }
    }

    public void setFallbackSwipeToTransactionSession(boolean fallbackSwipe){
        mTransactionSession.setFallbackSwipe(fallbackSwipe);
    }

    public void setEMVDataForFinalizeToTransactionSession(String emvDataForFinalize){
        mTransactionSession.setEMVDataForFinalize(emvDataForFinalize);
    }

    /**
     * Records a failed swipe charge and returns to waiting for another card in the same session.
     */
    public void onSwipeMTPFailure(){
        setEndResultToTransactionSession(TransactionSession.TransactionStatus.TransactionFail);
        resetTransactionInitiation();
    }

    public void onSwipeDecline(){
        setEndResultToTransactionSession(TransactionSession.TransactionStatus.TransactionDecline);
        resetTransactionInitiation();
    }

    /**
     * Restarts card listening, re-arms controller notification, assigns NeedPaymentType directly
     * and installs a new initiation listener, so the next read starts a fresh attempt.
     */
    private void resetTransactionInitiation(){
        listenForCardData(true);
        mTransactionSession.setTransactionAttemptNotified(false);
        mState = TransactionManagerState.NeedPaymentType;
        registerForTransactionInitiationEvents();
    }

    public void setEndResultToTransactionSession(TransactionSession.TransactionStatus result){
        mTransactionSession.setFinalTransactionResult(result);
    }

    public void setPayResponseToTransactionSession(PaymentResponse response){
        mTransactionSession.setPayResponse(response);
    }

    public void setCashCheckRefundResponseToTransactionSession(InvoiceStatus response){
        mTransactionSession.setCashorCheckRefunResponseStatus(response);
    }

    public void setResponseToTransactionSession(PaymentResponse response){
        mTransactionSession.setTransactionResponse(response);
    }

    public void setBitmapToTransactionSession(Bitmap bitmap){
        mTransactionSession.setBitmap(bitmap);
    }

    public void setCardDataToTransactionSession(SecureCreditCard card) {
        mTransactionSession.setCreditCard(card);
    }

    public void setIsOfflinePinToTransactionSession(boolean isOfflinePin){
        mTransactionSession.setIsOfflinePin(isOfflinePin);
    }

    public void clearErrorValueInTransactionSession(){
        mTransactionSession.setFallbackToAContactTransaction(false);
    }

    /**
     * While this flag is set, pausePayment will not pause.
     */
    public void setPinRequiredForContactlessToTransactionSession(boolean isPinRequired){
        mTransactionSession.setWaitingForContactlessPIN(isPinRequired);
    }

    // Maps the first service error to a payment error, or returns a generic server error.
    private PPError<PaymentErrors> getPaymentError(final List<ServiceError> serviceErrorStack) {
        PPError<PaymentErrors> publicPaymentError;
        if (serviceErrorStack != null && serviceErrorStack.size() > 0) {
            ServiceError serviceError = serviceErrorStack.get(0);
            publicPaymentError = paymentErrorFromServiceError(serviceError);
        } else {
            publicPaymentError = new PPError<PaymentErrors>(PaymentErrors.ServerError, "unknown error");
        }
        return publicPaymentError;
    }

    /**
     * Applies only to the two contactless data sources, chip and MSD: the amount the reader was
     * started with must equal the invoice's current total. Any other card, or no card, passes.
     */
    private boolean validateAmountForContactLessTransaction() {
        boolean result= true;
        SecureCreditCard card = mTransactionSession.getCreditCard();
        if (card!=null){
            if(SecureCreditCard.DataSourceType.MIURA_CONTACTLESS_CHIP.equals(card.getDataSourceType())
                    || SecureCreditCard.DataSourceType.MIURA_CONTACTLESS_MSD.equals(card.getDataSourceType())) {
                BigDecimal amount = mTransactionSession.getAmount();
                BigDecimal currentAmount = mTransactionSession.getInvoice().getGrandTotal();
                result = currentAmount.equals(amount);
            }
        }
        return result;
    }

    /**
     * Shows the timeout message and clears the contactless activation so it can restart. The
     * controller then chooses, given the EMV flow's activity. Retrying contactless restarts
     * activation, retrying without it shows the insert-card dialog, and any other choice is
     * reported as TransactionCanceled. It needs the EMV UI controller and a session controller.
     */
    public void handleContactlessListenerTimeout() {
        Logging.v(LOG_TAG, "handleContactlessListenerTimeout");
        mEMVUITransactionController.getDialogManager().showContactlessTimeoutMessageOnReader();
        mTransactionSession.setReaderActivatedForContactLessTransaction(false);

        mTransactionSession.getTransactionController().onContactlessReaderTimeout(mEMVUITransactionController.getTransactionFlow().getActivity(), new TransactionController.ContactlessReaderTimeoutOptionsHandler() {
            @Override
            public void onTimeout(TransactionController.ContactlessReaderTimeoutOptions option) {
                Logging.v(LOG_TAG, "handleContactlessListenerTimeout onTimeout option: "+option);
                switch (option) {
                    case RETRY_WITH_CONTACTLESS:
                        // retry contactless
                        activateReaderForPayment();
                        break;
                    case RETRY_WITHOUT_CONTACTLESS:
                        // retry without contactless - start insert card mode
                        mEMVUITransactionController.showInsertCardDialogOnlyOnReader();
                        break;
                    default:
                        mCardReaderEvent = CardReaderEvents.RequestToCancel;
                        emitVoidPaymentEvent();
                        break;
                }
            }
        });
    }

    /**
     * Needs a session; a refund session gives Refund, anything else Sale.
     */
    public InitiateTransactionEnum getCurrentTransactionEnum() {
        if (mTransactionSession.isRefund()) {    // Refund transaction
            return InitiateTransactionEnum.Refund;
        }

        return InitiateTransactionEnum.Sale;
    }

    // Do not finalize txn  for contactless transactions
    private boolean shouldSkipFinalizeTransaction(){
        return mTransactionSession.isContactLessMSDTransaction();
    }

    private class MyPaymentEvent implements PaymentEvent {

        PaymentEventType mEventType;

        public MyPaymentEvent(PaymentEventType eventType) {
            mEventType = eventType;
        }

        @Override
        public PaymentEventType getEventType() {
            return mEventType;
        }
    }

    /**
     * Result handed to the app. Receipts are never reported as sent, and only the authorization
     * success path sets the signature flag.
     */
    public class PaymentResponseImpl implements PaymentResponse {
        TransactionRecord mTransactionRecord;
        boolean mSigRequired;

        public PaymentResponseImpl(TransactionRecord record) {
            mTransactionRecord = record;
            mSigRequired = false;
        }

        public PaymentResponseImpl(TransactionRecord record, boolean sigRequired) {
            mTransactionRecord = record;
            mSigRequired = sigRequired;
        }

        public TransactionRecord getTransactionRecord() {
            return mTransactionRecord;
        }

        public boolean getIsSignatureRequiredToFinalize() {
            return mSigRequired;
        }

        public boolean isReceiptSent() {
            return false;
        }
    }

    /**
     * Ends the session, then reports the error. Here mHandler is the response handler, which
     * shadows the outer main-thread Handler.
     */
    private class FailedPaymentProcessMessage implements Runnable {
        private PPError<PaymentErrors> mError;
        private DefaultResponseHandler<PaymentResponse, PPError<PaymentErrors>> mHandler;

        public FailedPaymentProcessMessage(PPError<PaymentErrors> error, DefaultResponseHandler<PaymentResponse, PPError<PaymentErrors>> handler) {
            mError = error;
            mHandler = handler;
        }

        public void run() {
            Logging.e(LOG_TAG, "FailedPaymentProcessMessage : error : " + mError.getDetailedMessage());
            uiThreadOnlyEndPayment(mHandler, mError.getErrorCode(), mError.getDetailedMessage());
        }
    }

    /**
     * Reports success and then ends the session, so the Idle event follows the callback.
     */
    private class SuccessfulPaymentProcessMessage implements Runnable {
        private TransactionRecord mTransactionRecord;
        private DefaultResponseHandler<PaymentResponse, PPError<PaymentErrors>> mHandler;

        public SuccessfulPaymentProcessMessage(TransactionRecord record, DefaultResponseHandler<PaymentResponse, PPError<PaymentErrors>> handler) {
            mTransactionRecord = record;
            mHandler = handler;
        }

        public void run() {
            Logging.d(LOG_TAG, "SuccessfulPaymentProcessMessage : trxn id : " + mTransactionRecord.getTransactionId());
            PaymentResponse paymentResponse = new PaymentResponseImpl(mTransactionRecord);
            mHandler.onSuccess(paymentResponse);
            markPaymentSessionEnded();
        }
    }

    /**
     * Signature need is computed when this runs, from the session's current total. A chip-and-PIN
     * reader keeps the session open for finalizePayment, and other readers end it after the
     * callback.
     */
    private class SuccessfulAuthorizeMessage implements Runnable {

        private TransactionRecord mTransactionRecord;
        private ReaderTypes mType;
        private final DefaultResponseHandler<PaymentResponse, PPError<PaymentErrors>> mResponseHandler;

        public SuccessfulAuthorizeMessage(TransactionRecord record, ReaderTypes readerType, DefaultResponseHandler<PaymentResponse, PPError<PaymentErrors>> responseHandler) {
            mTransactionRecord = record;
            mType = readerType;
            mResponseHandler = responseHandler;
        }

        public void run() {
            PaymentResponse paymentResponse = new PaymentResponseImpl(mTransactionRecord, getIsSigRequired());
            mResponseHandler.onSuccess(paymentResponse);

            Logging.d(LOG_TAG, "Reader Type : " + mType);
            // If reader type is EMV, we do not end the transaction
            if (mType != ReaderTypes.ChipAndPinReader) {
                markPaymentSessionEnded();
            }
        }
    }

    private class SuccessfulFinalizeMessage implements Runnable {

        private TransactionRecord mTransactionRecord;
        DefaultResponseHandler<PaymentResponse, PPError<PaymentErrors>> responseHandler;

        public SuccessfulFinalizeMessage(TransactionRecord record, DefaultResponseHandler<PaymentResponse, PPError<PaymentErrors>> response) {
            mTransactionRecord = record;
            responseHandler = response;
        }

        public void run() {
            PaymentResponse paymentResponse = new PaymentResponseImpl(mTransactionRecord);
            responseHandler.onSuccess(paymentResponse);
            markPaymentSessionEnded();
        }
    }

    /**
     * Only delivers the error; the poster handles any state change.
     */
    private class FailedPaymentMessage implements Runnable {

        PPError<PaymentErrors> mPaymentError;
        DefaultResponseHandler<PaymentResponse, PPError<PaymentErrors>> localPaymentCompletionHandler;

        public FailedPaymentMessage(PPError<PaymentErrors> theError, DefaultResponseHandler<PaymentResponse, PPError<PaymentErrors>> responseClosure) {
            mPaymentError = theError;
            localPaymentCompletionHandler = responseClosure;
        }

        public void run() {
            if (localPaymentCompletionHandler != null) {
                localPaymentCompletionHandler.onError(mPaymentError);
            }
        }
    }

    /**
     * Runs a controller intercept on the main thread. At PreAuthorize, any non-null action other
     * than CONTINUE means the app handled the charge, so success is reported with no record and
     * the backend is skipped. CONTINUE or null puts the card back and takes the payment. At
     * PostAuthorize the controller is told, its answer is ignored, and success is reported or the
     * invoice is marked failed and the attempt ended.
     */
    private class InterceptEventMessage implements Runnable {
        InterceptEventType mType;
        TransactionController.TransactionControlAction mAction = TransactionController.TransactionControlAction.CONTINUE;
        private Invoice invoice;
        private SecureCreditCard card;
        private final DefaultResponseHandler<PaymentResponse, PPError<PaymentErrors>> responseHandler;
        PPError<PaymentErrors> publicPaymentError;
        private boolean didAuthFail = false;
        private TransactionRecord record;

        public InterceptEventMessage(Invoice inv, SecureCreditCard card, DefaultResponseHandler<PaymentResponse, PPError<PaymentErrors>> response) {
            this.mType = InterceptEventType.PreAuthorize;
            invoice = inv;
            this.card = card;
            this.responseHandler = response;
        }

        public InterceptEventMessage(boolean authFailed, PPError<PaymentErrors> publicPaymentError, DefaultResponseHandler<PaymentResponse, PPError<PaymentErrors>> responseHandler) {
            this.mType = InterceptEventType.PostAuthorize;
            this.didAuthFail = authFailed;
            this.publicPaymentError = publicPaymentError;
            this.responseHandler = responseHandler;
        }

        public InterceptEventMessage(boolean authfailed, boolean sigRequired, TransactionRecord record, DefaultResponseHandler<PaymentResponse, PPError<PaymentErrors>> responseHandler) {
            this.mType = InterceptEventType.PostAuthorize;
            this.record = record;
            this.responseHandler = responseHandler;
        }

        public void run() {
            switch (mType) {
                case PreAuthorize:
                    Logging.d(LOG_TAG, "InterceptEventMessage PreAuthorize");
                    PaymentService paymentService = PaymentServiceImpl.getInstance();
                    String cardPayload = paymentService.getCardPaymentPayload((InvoiceImpl) invoice, card, null);
                    mAction = mTransactionSession.getTransactionController().onPreAuthorize(this.invoice, cardPayload);

                    if (mAction != null && mAction != TransactionController.TransactionControlAction.CONTINUE) {
                        Logging.d(LOG_TAG, "InterceptEventMessage PreAuthorize handled by app");
                        asyncAuthorizePaymentCompleteSuccess(null, responseHandler);
                    } else {
                        Logging.d(LOG_TAG, "InterceptEventMessage PreAuthorize Continue");
                        mTransactionSession.setCreditCard(card);
                        doMerchantTakePayment(responseHandler);
                    }
                    break;
                case PostAuthorize:
                    Logging.d(LOG_TAG, "InterceptEventMessage PostAuthorize");
                    mTransactionSession.getTransactionController().onPostAuthorize(this.didAuthFail); // deliberately ignoring returns from PostAuthorize
                    if (!didAuthFail) {
                        asyncAuthorizePaymentCompleteSuccess(record, responseHandler);
                        Logging.d(LOG_TAG, "InterceptEventMessage PostAuthorize : record : " + record);
                    } else {
                        Logging.d(LOG_TAG, "InterceptEventMessage PostAuthorize failure : " + this.publicPaymentError);
                        mTransactionSession.getInvoice().markAsFailed();
                        asyncEndAuthorizeAttempt(this.publicPaymentError, responseHandler);
                    }
                    break;
            }
        }

        public TransactionRecord getTransactionRecord() {
            return record;
        }
    }

    public enum InterceptEventType {
        PreAuthorize,
        PostAuthorize
    }

    /**
     * Lifecycle states. setState, isProcessingAPayment and isCancelPaymentAllowed each group them
     * differently.
     */
    private enum TransactionManagerState {
        NotDoingPayment,
        NeedPaymentType,
        UserDecisionRequired,
        PaymentTypeAvailable,
        WaitingForAuthorizationFromSDKUI,
        AuthorizingPayment,
        ProceedWithAuthorizingPayment,
        ConfirmingAuthorization,   // also known as closeloop/waitingfordeviceresponse
        HandlingWrongOnlinePin, // closeloop and abort this transaction
        WaitingForSignature,
        NoSignatureRequired,
        FinalizingPayment,
        VoidingPayment
    }

    /**
     * Reader events before authorization: card inserts, battery replies, card reads, contactless
     * timeouts, and reader-side cancel or decline. mQueryBattery makes battery replies count only
     * when onCardInserted asked for them.
     */
    public class TransactionInitiationListener extends CardReaderEventListenerAdapter {

        private boolean mQueryBattery = false;

        /**
         * An inserted card stops any contactless activation and asks for the battery level. The
         * chip choice is reported from the battery reply.
         */
        @Override
        public void onCardInserted() {
            Logging.logPaymentFlowStepInfo(SDKCore.getLoggingGUID(),mTransactionSession.getInvoice(),"got card inserted event from terminal");
            mQueryBattery = true;
            if (mTransactionSession.isReaderActivatedForContactLessTransaction()) {
                mCardReaderMgrImpl.stopTransaction();
            }
            mCardReaderMgrImpl.getBatteryLevel();
            if (mEMVUITransactionController != null) {
                mEMVUITransactionController.clearDialog();
            }
        }

        /**
         * Below 20 the chip payment is not reported. A low-battery alert is shown, and a one-off
         * listener waits for the card to be removed before installing a new initiation listener.
         * Example: 19 shows the alert and 20 proceeds.
         */
        @Override
        public void onBatteryLevelReceived(int batteryLevel) {
            Logging.logPaymentFlowStepInfo(SDKCore.getLoggingGUID(),mTransactionSession.getInvoice(),"got battery level event from terminal. batteryLevel: "+batteryLevel);
            if (mQueryBattery) {
                mQueryBattery = false;
                //low battery handling for chip
                if (20 > batteryLevel) {
                    Logging.logPaymentFlowStepInfo(SDKCore.getLoggingGUID(),mTransactionSession.getInvoice(),"Battery level is less than the threshold value. Hence not proceeding with transaction");
                    mEMVUITransactionController.showLowBatteryAlertDialog();

                    // update card event listener here for card removal to start chip transaction again
                    mCardReaderEventSession.setListener(new CardReaderEventListenerAdapter() {
                        @Override
                        public void onCardRemoved() {
                            if (mEMVUITransactionController != null) {
                                mEMVUITransactionController.clearDialog();
                            }
                            registerForTransactionInitiationEvents();
                        }
                    });
                } else {
                    Logging.logPaymentFlowStepInfo(SDKCore.getLoggingGUID(),mTransactionSession.getInvoice(),"Battery level looks good. Going further with notifying the user about payment option selected");
                    notifyUserPaymentOptionSelected(PaymentOption.EMV_Chip);
                }
            }
        }

        /**
         * A charging reader counts as having enough power.
         */
        @Override
        public void onBatteryCharging() {
            if (mQueryBattery) {
                mQueryBattery = false;
                Logging.logPaymentFlowStepInfo(SDKCore.getLoggingGUID(), mTransactionSession.getInvoice(), "got battery charging event from terminal. Proceeding further with notifying the user about payment option selected");
                notifyUserPaymentOptionSelected(PaymentOption.EMV_Chip);
            }
        }

        @Override
        public void onBrokenChipCard(boolean canSwipe) {
            Logging.logPaymentFlowStepInfo(SDKCore.getLoggingGUID(),mTransactionSession.getInvoice(),"got broken chip event from terminal.");
            if (mEMVUITransactionController != null) {
                mEMVUITransactionController.showBrokenChipDialog(canSwipe);
            }
        }

        @Override
        public void onNotAllowedSwipe() {
            Logging.logPaymentFlowStepInfo(SDKCore.getLoggingGUID(),mTransactionSession.getInvoice(),"got swipe not allowed event from terminal.");
            if (mEMVUITransactionController != null) {
                mEMVUITransactionController.showSwipeNotAllowedDialog();
            }
        }

        @Override
        public void onTerminalHardwareError() {
            Logging.logPaymentFlowStepInfo(SDKCore.getLoggingGUID(),mTransactionSession.getInvoice(),"got terminal hardware error event from terminal.");
            if (mEMVUITransactionController != null) {
                mEMVUITransactionController.showTerminalHardwareErrorDialog();
            }
        }

        @Override
        public void onCardInsertRequested() {
            Logging.logPaymentFlowStepInfo(SDKCore.getLoggingGUID(),mTransactionSession.getInvoice(),"got card insert request event from terminal.");
            if (mEMVUITransactionController != null) {
                mEMVUITransactionController.showContactlessRetryDialog(false, true);
            }
        }

        @Override
        public void onCardInsertOrSwipeRequested() {
            Logging.logPaymentFlowStepInfo(SDKCore.getLoggingGUID(),mTransactionSession.getInvoice(),"got card insert or swipe request event from terminal.");
            if (mEMVUITransactionController != null) {
                mEMVUITransactionController.showContactlessRetryDialog(true, false);
            }
        }

        /**
         * Reports contactless as the chosen way and marks the PIN wait, which blocks pausePayment.
         */
        @Override
        public void onPinRequired() {
            Logging.logPaymentFlowStepInfo(SDKCore.getLoggingGUID(),mTransactionSession.getInvoice(),"got PIN required event from terminal. Notifying the user about payment option selected as contactless");
            notifyUserPaymentOptionSelected(PaymentOption.EMV_Contactless);
            // mark that the reader is waiting for a contactless PIN
            setPinRequiredForContactlessToTransactionSession(true);
        }

        /**
         * Stores the card under the lock, moves to PaymentTypeAvailable and posts
         * CardDataReceived. The data source maps to a payment option, and an unlisted source stays
         * Magstripe. A swipe that arrives while contactless is active stops that reader
         * transaction first.
         */
        @Override
        public void onSuccessfulCardRead(SecureCreditCard paymentCard) {
            Logging.logPaymentFlowStepInfo(SDKCore.getLoggingGUID(),mTransactionSession.getInvoice(),"got successful card read event from terminal.");
            synchronized (mStateLock) {
                mTransactionSession.setCreditCard(paymentCard);
                setState(TransactionManagerState.PaymentTypeAvailable);
                emitPaymentEvent(PaymentEventType.CardDataReceived);
            }

            // clear any open dialogs
            if(mEMVUITransactionController != null){
                mEMVUITransactionController.clearDialog();
            }

            // call transaction controller notification for payment option selected
            PaymentOption option = PaymentOption.Magstripe;

            SecureCreditCard.DataSourceType type = paymentCard.getDataSourceType();
            // if the option is swipe, then putting it as magstripe

            if (type.equals(SecureCreditCard.DataSourceType.MAGTEK)
                    || type.equals(SecureCreditCard.DataSourceType.ROAM)
                    || type.equals(SecureCreditCard.DataSourceType.MIURA_SWIPE)) {
                option = PaymentOption.Magstripe;
            } else if(type.equals(SecureCreditCard.DataSourceType.MIURA_CONTACTLESS_MSD)){
                option = PaymentOption.Magstripe_Contactless;
            } else if(type.equals(SecureCreditCard.DataSourceType.MIURA_CONTACTLESS_CHIP)){
                option = PaymentOption.EMV_Contactless;
            } else if(type.equals(SecureCreditCard.DataSourceType.MIURA_CHIP)){
                option = PaymentOption.EMV_Chip;
            } else if(type.equals(SecureCreditCard.DataSourceType.MIURA_FB_SWIPE)){
                option = PaymentOption.EMV_Fallback;
            }

            if((type.equals(SecureCreditCard.DataSourceType.MIURA_SWIPE) || type.equals(SecureCreditCard.DataSourceType.MIURA_FB_SWIPE))
                    && mTransactionSession.isReaderActivatedForContactLessTransaction()){
                // a swipe arrived while the reader was activated for contactless;
                // stop that transaction in order to move ahead with processing the payment
                mCardReaderMgrImpl.stopTransaction();
            }
            notifyUserPaymentOptionSelected(option);
        }

        @Override
        public void onCardRemoved() {
            Logging.logPaymentFlowStepInfo(SDKCore.getLoggingGUID(),mTransactionSession.getInvoice(),"got card removed event from terminal.");
            if(mEMVUITransactionController != null){
                mEMVUITransactionController.clearDialog();
            }
        }

        @Override
        public void onUnSuccessfulCardRead(PPError<CardReaderListener.CardErrors> ppError) {
            Logging.logPaymentFlowStepInfo(SDKCore.getLoggingGUID(),mTransactionSession.getInvoice(),"got unsuccessful card read event from terminal.");
        }

        @Override
        public void onContactlessListenerTimeout() {
            Logging.logPaymentFlowStepInfo(SDKCore.getLoggingGUID(),mTransactionSession.getInvoice(),"got contactless listener timeout event from terminal.");
            handleContactlessListenerTimeout();
        }

        /**
         * Lets the controller cancel with USER_CANCELLED_THROUGH_READER, then refreshes the reader
         * with the session amount. A zero or missing amount shows the idle dialog.
         */
        @Override
        public void onCancelRequest(boolean cardRemoved) {
            Logging.logPaymentFlowStepInfo(SDKCore.getLoggingGUID(),mTransactionSession.getInvoice(),"got cancel transaction event from terminal.");
            // just stop the transaction; this is not treated as a decline since the transaction is not being processed
            mCardReaderMgrImpl.stopTransaction();

            if (mTransactionSession != null && mTransactionSession.getTransactionController() != null) {
                TransactionController controller = mTransactionSession.getTransactionController();
                controller.onReadyToCancelTransaction(TransactionController.CancelTransactionReason.USER_CANCELLED_THROUGH_READER);
            }

            if (mEMVUITransactionController != null) {
                BigDecimal amount= BigDecimal.ZERO;
                if (mTransactionSession != null){
                    amount = mTransactionSession.getAmount();
                }
                updateAmountOnReader(amount);
            }
        }

        /**
         * At this stage a reader decline stops the reader and asks for the card to be inserted;
         * the payment does not end.
         */
        @Override
        public void onDeclineRequest(String emvData){
            Logging.logPaymentFlowStepInfo(SDKCore.getLoggingGUID(),mTransactionSession.getInvoice(),"got offline decline transaction event for contactless transaction from terminal. Falling back to card insert transaction");
            mCardReaderMgrImpl.stopTransaction();
            if (mEMVUITransactionController != null) {
                mEMVUITransactionController.showFallbackCardInsertDialog();
            }
        }
    }

    /**
     * Reader events during authorization: an approve, decline or cancel leads to the signature,
     * finalize or void path.
     */
    public class TransactionProgressListener extends CardReaderEventListenerAdapter {
        /**
         * Stores the reader's EMV data for finalizePayment, then sets the signature state.
         */
        @Override
        public void onApproveRequest(String emvData) {
            Logging.logPaymentFlowStepInfo(SDKCore.getLoggingGUID(),mTransactionSession.getInvoice(),"got the approve request from terminal");
            // Do not finalize transaction in case of contactless MSD as they can't close loop

            if (!shouldSkipFinalizeTransaction()) {
                setEMVDataForFinalizeToTransactionSession(emvData);
                setPreFinalizeStateForEmv(); // gives activity chance to prompt for signature
            }
        }

        /**
         * The decline reason makes the void report TransactionDeclined. Contactless MSD only posts
         * the event; other cards store the EMV data and void.
         */
        @Override
        public void onDeclineRequest(String emvData) {
            Logging.logPaymentFlowStepInfo(SDKCore.getLoggingGUID(),mTransactionSession.getInvoice(),"got the decline request from terminal");
            mCardReaderEvent = CardReaderEvents.RequestToDecline;

            // do not finalize transaction for contactless MSD as they can't close loop
            if (shouldSkipFinalizeTransaction()){
                emitVoidPaymentEvent();
            } else {
                setEMVDataForFinalizeToTransactionSession(emvData);
                voidFinalizePayment(); // decline can be handled just like a cancel
            }
        }

        /**
         * Records a cancel, so the void reports TransactionCanceled.
         */
        @Override
        public void onCancelRequest(boolean isCardRemovedToCancelTransaction) {
            Logging.logPaymentFlowStepInfo(SDKCore.getLoggingGUID(),mTransactionSession.getInvoice(),"got the cancel request from terminal");
            mCardReaderEvent = CardReaderEvents.RequestToCancel;
            voidFinalizePayment();
        }

        @Override
        public void onCardRemoved() {
            Logging.logPaymentFlowStepInfo(SDKCore.getLoggingGUID(),mTransactionSession.getInvoice(),"got card removed event from terminal");
        }
    }

    /**
     * Pushes each grand-total change to the reader while it is connected. processPaymentWithSDKUI
     * removes this listener, so the reader amount stops following the cart during payment.
     */
    private class InvoiceUpdateAdapter implements InvoiceImpl.InvoiceUpdateListener {
        public void onGrandTotalUpdated(InvoiceImpl invoice) {
            if (mCardReaderMgrImpl.isMiuraReaderConnected()) {
                updateAmountOnReader(invoice.getGrandTotal());
            }
        }
    }
}
