/*
 * Runs card reader jobs through the SDK's public managers the way an app would, with a simulated
 * `Reader` attached through a `ReaderLink` and the test server `sServer`. Every listener is a
 * dynamic proxy from `record`, which logs each callback as a "method arg..." line in `mEvents` and
 * keeps its latest arguments in `mArgs`. `awaitEvent` and `awaitTrue` poll those lines while
 * idling Robolectric's main looper, so callbacks posted to the main thread get to run. Reader
 * software is served by one `ReaderUpdates` for the whole class. After each test the link is
 * closed and the SDK forgets its readers.
 */
package com.paypal.merchant.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;

import com.paypal.merchant.sdk.CardReaderListener.ReaderTypes;
import com.paypal.merchant.sdk.TransactionManager.PaymentErrors;
import com.paypal.merchant.sdk.TransactionManager.PaymentResponse;
import com.paypal.merchant.sdk.domain.ChipAndPinDecisionEvent;
import com.paypal.merchant.sdk.domain.ChipAndPinStatusUpdateHandler;
import com.paypal.merchant.sdk.domain.Currency;
import com.paypal.merchant.sdk.domain.Invoice;
import com.paypal.merchant.sdk.domain.PPError;
import com.paypal.merchant.sdk.domain.SecureCreditCard;
import com.paypal.merchant.sdk.domain.TransactionRecord;
import com.paypal.merchant.sdk.internal.CardReaderKeyboardListener;
import com.paypal.merchant.sdk.internal.CardReaderManagerImpl;
import com.paypal.merchant.sdk.internal.SDKCore;
import com.paypal.merchant.sdk.internal.TransactionManagerImpl;
import com.paypal.merchant.sdk.internal.simulator.SimulatorNetworkService;
import com.paypal.merchant.sdk.readers.ReaderLink;
import com.paypal.merchant.sdk.readers.chipnpin.MiuraMetaData;
import com.paypal.merchant.sdk.readers.chipnpin.MiuraSupport.Bond;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import paymentserver.ReaderUpdates;
import readersim.Card;
import readersim.Reader;
import readersim.ReaderSimulator;

/**
 * The card reader jobs, run as an app runs them through the SDK, against the stand-in payment
 * server and the stand-in reader: over Robolectric's Bluetooth shadows, or through the reader
 * simulator that the SDK's automation mode reaches over HTTPS.
 */
public class ReaderJobsTest extends SdkJobTest {
    /**
     * Started in `addReaderUpdates` before any test and stopped in `stopReaderUpdates` after all
     * of them, so every test in the class uses this one instance.
     */
    private static ReaderUpdates sUpdates;
    /**
     * Built from `java.util.Currency` and passed to each `initiateEMVTransaction` call.
     */
    private static final Currency USD = Currency.toCurrency(java.util.Currency.getInstance("USD"));
    /**
     * Every callback of every recorded listener, as text, in arrival order. All reads and writes
     * synchronize on this list, and so do the writes to `mArgs`.
     */
    private final List<String> mEvents = new ArrayList<>();
    /**
     * Argument array of the latest call for each method name. A second call of the same method
     * overwrites the first, so a lookup always sees the most recent one.
     */
    private final Map<String, Object[]> mArgs = new HashMap<>();
    /**
     * Reply of this test's single `processPayment` call, filled lazily by `pay()`. JUnit makes a
     * new instance for each test, so it starts null in every test.
     */
    private Reply<PaymentResponse, PPError<PaymentErrors>> mPaid;
    /**
     * The current test's link, or null when the test never connected a reader.
     */
    private ReaderLink mLink;

    @BeforeClass
    public static void addReaderUpdates() throws Exception {
        // `start` returns the `ReaderUpdates` it was called on, so the running instance is what
        // gets stored.
        sUpdates = new ReaderUpdates(sServer).start();
        // Makes the SDK forget any reader it already knows, so the first connection of the class
        // starts from nothing.
        ReaderLink.forgetSdkReaders();
    }

    @AfterClass
    public static void stopReaderUpdates() {
        sUpdates.stop();
    }

    @After
    public void dropTheReader() {
        // Null when the test failed or ended before any reader was linked.
        if (mLink != null) {
            mLink.close();
        }
        // Also runs when no link was made, so a reader the SDK stored during a failed connect
        // cannot leak into the next test.
        ReaderLink.forgetSdkReaders();
    }

    @Test
    public void findsAndConnectsAReaderAndReadsItsBattery() {
        signIn();
        // Creating the link makes the reader show up as a bonded Bluetooth device named "PayPal
        // 0001", which the loop below finds.
        mLink = new ReaderLink(new Reader("M010", "21400001", true), "PayPal 0001");
        CardReaderManager readers = PayPalHereSDK.getCardReaderManager();
        readers.registerCardReaderConnectionListener(record(CardReaderConnectionListener.class));
        readers.registerCardReaderBatteryListener(record(CardReaderBatteryListener.class));

        BluetoothDevice reader = null;
        // Keeps the last bonded device whose name starts with "PayPal". If none matches, `reader`
        // stays null.
        for (BluetoothDevice device : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
            reader = device.getName().startsWith("PayPal") ? device : reader;
        }
        readers.connectToDevice(reader, record(ChipAndPinStatusUpdateHandler.class));

        // A prefix match, because the logged status text goes on past the error code.
        awaitEvent("onCompleted null PPError{ConnectedAndReady");
        assertTrue(mEvents.toString(), mEvents.contains("onPaymentReaderConnected ChipAndPinReader Bluetooth"));
        // The available reader and its EMV device data are filled from the connected reader; the
        // OS version string joins the model, the "OS" component and version 1-0.
        assertEquals(ReaderTypes.ChipAndPinReader, readers.getAvailableReaders().get(0).getReaderType());
        MiuraMetaData metaData = (MiuraMetaData) readers.getEMVDeviceData();
        assertEquals("21400001", metaData.getSerialNumber());
        assertEquals("M010-OS-1-0", metaData.getOSVersion());

        // The level comes back on the battery listener registered above, not as a return value, so
        // the test waits for its event.
        readers.getBatteryLevel();
        awaitEvent("onBatteryEvent PPError{OnBattery, null, 80");

        // the reader drops its link while the app is away; the app coming back connects it again
        mLink.drop();
        // `drop` ends the link from the reader's side; the connection listener reports the
        // disconnect.
        awaitEvent("onPaymentReaderDisconnected ChipAndPinReader");
        ((CardReaderManagerImpl) readers).autoConnectToDevice();
        // The count is 2 because the first connect's ConnectedAndReady line is still in `mEvents`;
        // only a second one proves the reconnect.
        awaitEvent("onCompleted null PPError{ConnectedAndReady", 15000, 2);
    }

    @Test
    public void showsTextOnTheReadersDisplay() {
        final Reader reader = connectReader();
        ((CardReaderManagerImpl) PayPalHereSDK.getCardReaderManager()).displayTextOnTerminal("Thank you\nfor shopping", false);
        // Polled, because the text reaches the reader over the link asynchronously.
        awaitTrue(() -> reader.display().equals("Thank you\nfor shopping"));
    }

    @Test
    public void takesATipEnteredOnTheReader() {
        Reader reader = connectReader();
        CardReaderManagerImpl readers = (CardReaderManagerImpl) PayPalHereSDK.getCardReaderManager();
        readers.registerKeyboardListener(record(CardReaderKeyboardListener.class));
        readers.listenForTipEntry(true);
        // Waits until command D205 has crossed the link, so the reader's reply below follows the
        // SDK's request.
        awaitTrue(() -> mLink.commands().contains("D205"));

        // `enterNumber` builds the reader's frames for the keyed digits, and `send` delivers them
        // to the SDK as if the reader had sent them.
        mLink.send(reader.enterNumber("250"));

        awaitEvent("onNumericDataReceived 250");
    }

    @Test
    public void updatesTheReadersSoftwareAndLoadsItsKeys() {
        // Published before the reader connects, so the M000 reader is already out of date when the
        // connect below runs.
        sUpdates.release("M000", "OS", "1-1", 3000);
        signIn();
        Reader reader = new Reader("M000", "21400003", false);
        mLink = new ReaderLink(reader, "PayPal 0003");
        CardReaderManager readers = PayPalHereSDK.getCardReaderManager();
        readers.connectToDevice(mLink.device(), record(ChipAndPinStatusUpdateHandler.class));
        // With a newer OS released, the connect ends with this status instead of
        // ConnectedAndReady.
        awaitEvent("onCompleted null PPError{ErrorSoftwareUpdateRequired");

        // A fresh recorded handler, whose events go to the same `mEvents` list as the connect's.
        readers.initiateSoftwareUpdate(mLink.device(), record(ChipAndPinStatusUpdateHandler.class));

        // the reader restarts after the install, and the SDK waits 15 s before it reconnects
        awaitEvent("onCompleted null PPError{UpdatedAndReady", 60000);
        // The restart shows up as a status update before the completion awaited above.
        assertTrue(mEvents.toString(), mEvents.contains("onStatusUpdated null PPError{RestartingTerminal, null, null, null}"));
        assertEquals("1-1", reader.version("OS"));
        // Read from the simulated reader itself, not from the SDK, so it checks what actually
        // reached the device.
        assertEquals(0x06, reader.keyStatus());
        assertEquals("M000-OS-1-1", ((MiuraMetaData) readers.getEMVDeviceData()).getOSVersion());
    }

    @Test
    public void takesASwipedCardPayment() {
        Reader reader = connectReader();
        PayPalHereSDK.getCardReaderManager().registerCardReaderListener(record(CardReaderListener.class));
        Invoice invoice = payments().beginPayment(new BigDecimal("12.00"), null);

        // There is no `initiateEMVTransaction` before the swipe; the swipe alone leads to
        // `onCardReadSuccess`.
        mLink.send(reader.swipe(Card.forName("Card-Testcase-6")));
        awaitEvent("onCardReadSuccess");

        // Both `pay()` calls return the same cached reply, so only one payment request goes out.
        assertNull(String.valueOf(pay().error), pay().error);
        assertEquals("Paid", sServer.ledger.invoice(invoice.getId()).status);
        TransactionRecord record = pay().value.getTransactionRecord();
        // Serializing the record and rebuilding it must keep the card's last four digits.
        assertEquals(record.getSecureCreditCard().getLastFourDigits(), payments().reconstructTransactionRecord(
                payments().serializeTransactionRecord(record)).getSecureCreditCard().getLastFourDigits());
    }

    @Test
    public void takesAChipPaymentWithApplicationSelectionThroughTheSimulator() throws Exception {
        Reader reader = connectReader();
        ReaderSimulator simulator = new ReaderSimulator(reader);
        // The simulator wraps the already connected reader and listens for HTTPS on port 443 with
        // the given keystore.
        simulator.start(443, new File(ReaderSimulator.KEYSTORE_FILE), ReaderSimulator.KEYSTORE_PASSWORD);
        try {
            // Switched on after the Bluetooth connect, so the connection went over the link and
            // only the later card events go through the simulator.
            SDKCore.setMiuraSimulationForAutomationTesting();
            CardReaderManager readers = PayPalHereSDK.getCardReaderManager();
            readers.registerCardReaderListener(record(CardReaderListener.class));
            Invoice invoice = payments().beginPayment(new BigDecimal("30.00"), null);

            SimulatorNetworkService.getInstance(Bond.getInstance(SDKCore.getContext())).sendCardInsertedEvent("Card-Testcase-2");
            awaitEvent("onCardReaderEvent PPError{CardInserted");
            payments().initiateEMVTransaction(invoice.getGrandTotal(), USD, TransactionManager.InitiateTransactionEnum.Sale, false);
            awaitEvent("onSelectPaymentDecision");
            // The first argument of `onSelectPaymentDecision` is the list of choices. Index 1
            // picks the second, so the test card must offer at least two.
            List<?> applications = (List<?>) mArgs.get("onSelectPaymentDecision")[0];
            readers.providePaymentDecision((ChipAndPinDecisionEvent) applications.get(1));
            awaitEvent("onCardReadSuccess");

            final Reply<PaymentResponse, PPError<PaymentErrors>> paid = pay();
            assertNull(String.valueOf(paid.error), paid.error);
            awaitEvent("onCardReaderEvent PPError{RequestToApprove");
            // Double-brace initializer: the anonymous `Reply`'s instance block starts the call
            // with the reply itself as callback, and `await` waits until it is answered.
            Reply<PaymentResponse, PPError<PaymentErrors>> finalized = await(new Reply<PaymentResponse, PPError<PaymentErrors>>() {{
                payments().finalizePayment(paid.value.getTransactionRecord(), null, this);
            }});
            assertNull(String.valueOf(finalized.error), finalized.error);
            assertEquals("Paid", sServer.ledger.invoice(invoice.getId()).status);
        } finally {
            // Runs even when an assertion fails, so port 443 is free again for later tests.
            simulator.stop();
        }
    }

    @Test
    public void takesAContactlessPayment() {
        Reader reader = connectReader();
        PayPalHereSDK.getCardReaderManager().registerCardReaderListener(record(CardReaderListener.class));
        Invoice invoice = payments().beginPayment(new BigDecimal("8.00"), null);
        payments().initiateEMVTransaction(invoice.getGrandTotal(), USD, TransactionManager.InitiateTransactionEnum.Sale, true);
        // The tap is sent only after command DED1 has reached the reader.
        awaitTrue(() -> mLink.commands().contains("DED1"));

        mLink.send(reader.tap(Card.forName("Card-Testcase-4")));
        awaitEvent("onCardReadSuccess");

        assertNull(String.valueOf(pay().error), pay().error);
        awaitEvent("onCardReaderEvent PPError{RequestToApprove");
        assertEquals("Paid", sServer.ledger.invoice(invoice.getId()).status);
    }

    @Test
    public void refundsACardPaymentThroughTheReader() {
        Reader reader = connectReader();
        PayPalHereSDK.getCardReaderManager().registerCardReaderListener(record(CardReaderListener.class));
        payments().beginPayment(new BigDecimal("20.00"), null);
        mLink.send(reader.swipe(Card.forName("Card-Testcase-6")));
        awaitEvent("onCardReadSuccess");
        assertNull(String.valueOf(pay().error), pay().error);
        final TransactionRecord payment = pay().value.getTransactionRecord();

        payments().beginRefund(payment, null);
        // A refund goes through the reader like a sale, with the refund type and the same amount
        // as the payment.
        payments().initiateEMVTransaction(new BigDecimal("20.00"), USD, TransactionManager.InitiateTransactionEnum.Refund, false);
        mLink.send(reader.insertCard(Card.forName("Card-Testcase-1")));
        // Count 2 because the earlier swipe already logged one `onCardReadSuccess`.
        awaitEvent("onCardReadSuccess", 15000, 2);
        // `mArgs` now holds the second call's arguments, i.e. the card inserted for the refund.
        final SecureCreditCard card = (SecureCreditCard) mArgs.get("onCardReadSuccess")[0];
        Reply<Boolean, PPError<PaymentErrors>> eligible = await(new Reply<Boolean, PPError<PaymentErrors>>() {{
            payments().checkRefundEligibility(card, payment, this);
        }});
        assertTrue(String.valueOf(eligible.error), eligible.value);
        Reply<TransactionRecord, PPError<PaymentErrors>> refunded = await(new Reply<TransactionRecord, PPError<PaymentErrors>>() {{
            payments().doRefund(payment, new BigDecimal("20.00"), this);
        }});
        assertNull(String.valueOf(refunded.error), refunded.error);
        // The server records this as a transaction state, lowercase "refunded", unlike the invoice
        // status "Paid" checked elsewhere.
        assertEquals("refunded", sServer.ledger.transaction(payment.getTransactionId()).state);
    }

    private static TransactionManagerImpl payments() {
        // Cast so the tests can call the job methods through the implementation type.
        return (TransactionManagerImpl) PayPalHereSDK.getTransactionManager();
    }

    private Reply<PaymentResponse, PPError<PaymentErrors>> pay() {
        // Only the first call sends a payment; later calls in the same test reuse its reply.
        if (mPaid == null) {
            mPaid = await(new Reply<PaymentResponse, PPError<PaymentErrors>>() {{
                payments().processPayment(TransactionManager.PaymentType.CardReader, null, this);
            }});
        }
        return mPaid;
    }

    /** Connects a reader with the card data keys loaded, as the first job does. */
    private Reader connectReader() {
        signIn();
        mLink = new ReaderLink(new Reader("M010", "21400001", true), "PayPal 0001");
        // Connects `mLink.device()` directly instead of searching the bonded devices.
        PayPalHereSDK.getCardReaderManager().connectToDevice(mLink.device(), record(ChipAndPinStatusUpdateHandler.class));
        awaitEvent("onCompleted null PPError{ConnectedAndReady");
        return mLink.reader();
    }

    /** A listener that writes each call as "method arg arg..." to the events. */
    @SuppressWarnings("unchecked")
    private <T> T record(Class<T> type) {
        // A proxy for the one given interface, whose handler logs the calls instead of acting on
        // them.
        return (T) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                // `Object` methods are not logged: `equals` compares identity with the proxy, and
                // `hashCode` or `toString` run on the test instance, so the SDK can keep and
                // compare listeners.
                return method.getName().equals("equals") ? proxy == args[0] : method.invoke(this, args);
            }
            StringBuilder event = new StringBuilder(method.getName());
            // `args` is null for methods without parameters.
            for (Object arg : args == null ? new Object[0] : args) {
                // Arrays are printed element by element, so their contents can be matched as text.
                event.append(' ').append(arg instanceof Object[] ? Arrays.toString((Object[]) arg) : arg);
            }
            synchronized (mEvents) {
                mEvents.add(event.toString());
                mArgs.put(method.getName(), args);
            }
            // Every logged method answers null. A recorded method with a primitive return type
            // would make the proxy throw `NullPointerException`.
            return null;
        });
    }

    private void awaitEvent(String start) {
        awaitEvent(start, 15000);
    }

    private void awaitEvent(String start, long millis) {
        awaitEvent(start, millis, 1);
    }

    /** Waits until that many events begin with the text. */
    private void awaitEvent(String start, long millis, int count) {
        // Counts matches on each poll. For example, with count 2 and one earlier match already
        // logged, it keeps waiting until a second matching line arrives.
        awaitTrue(millis, () -> {
            synchronized (mEvents) {
                int found = 0;
                for (String event : mEvents) {
                    found += event.startsWith(start) ? 1 : 0;
                }
                return found >= count;
            }
        });
    }

    /** Runs the main looper until the condition holds. */
    private void awaitTrue(BooleanSupplier condition) {
        awaitTrue(15000, condition);
    }

    private void awaitTrue(long millis, BooleanSupplier condition) {
        // The condition is checked before each looper idle, so a condition that already holds
        // returns at once without running the looper.
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                // `fail` throws `AssertionError`, which ends the loop and prints every event so
                // far.
                fail("timed out; events: " + mEvents);
            }
            try {
                // The short sleep gives the link, simulator and server threads time to run between
                // looper passes.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
