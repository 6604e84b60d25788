/*
 * Tests the reader screens: a chip payment with a signature, the connect screen, and the software
 * update screen's success, cancel, low-battery and download-failure paths. A simulated `Reader` is
 * attached through a `ReaderLink`. `connect` attaches it without screens and reports how the
 * connection ended. `startUpdate` builds on `connect` and asks for the update with the screens,
 * then the tests drive the dialogs with the `ScreenTest` helpers. The reader software server is
 * shared by the class, and each test's link is closed and forgotten afterwards.
 */
package com.paypal.merchant.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;

import com.paypal.merchant.sdk.CardReaderManager.ChipAndPinConnectionStatus;
import com.paypal.merchant.sdk.CardReaderManager.ChipAndPinSoftwareUpdateStatus;
import com.paypal.merchant.sdk.CardReaderManager.ChipAndPinStatusResponse;
import com.paypal.merchant.sdk.TransactionManager.PaymentErrors;
import com.paypal.merchant.sdk.TransactionManager.PaymentResponse;
import com.paypal.merchant.sdk.TransactionManager.PaymentType;
import com.paypal.merchant.sdk.domain.ChipAndPinStatusUpdateHandler;
import com.paypal.merchant.sdk.domain.Invoice;
import com.paypal.merchant.sdk.domain.PPError;
import com.paypal.merchant.sdk.internal.ui.emv.EMVDeviceConnectActivity;
import com.paypal.merchant.sdk.internal.ui.emv.EMVDeviceUpdateActivity;
import com.paypal.merchant.sdk.internal.ui.emv.EMVPaymentActivity;
import com.paypal.merchant.sdk.internal.ui.receipts.receiptoptions.ReceiptOptionsActivity;
import com.paypal.merchant.sdk.internal.ui.signature.SignatureActivity;
import com.paypal.merchant.sdk.readers.ReaderLink;

import java.math.BigDecimal;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import paymentserver.ReaderUpdates;
import readersim.Card;
import readersim.Reader;

/** The reader screens, with the stand-in reader at the far end of the Bluetooth link. */
public class ScreenReaderTest extends ScreenTest {
    /**
     * Started in `releaseAnUpdateOfM000Readers` and stopped after all tests. One test stops and
     * restarts it in between.
     */
    private static ReaderUpdates sUpdates;
    private ReaderLink mLink;

    @BeforeClass
    public static void releaseAnUpdateOfM000Readers() throws Exception {
        sUpdates = new ReaderUpdates(sServer).start();
        // Released before any test, so every M000 reader in this class is out of date when it
        // connects, while the M010 readers are not.
        sUpdates.release("M000", "OS", "1-1", 3000);
        ReaderLink.forgetSdkReaders();
    }

    @AfterClass
    public static void stopReaderUpdates() {
        sUpdates.stop();
    }

    @After
    public void dropTheReader() {
        if (mLink != null) {
            mLink.close();
        }
        ReaderLink.forgetSdkReaders();
    }

    @Test
    public void takesAChipPaymentWithASignatureThenNoReceipt() {
        Reader reader = new Reader("M010", "21400006", true);
        // `connect` returns the name of the completion status, here the ready state.
        assertEquals("ConnectedAndReady", connect(reader));
        Invoice invoice = payments().beginPayment(new BigDecimal("30.00"), mTill);
        Reply<PaymentResponse, PPError<PaymentErrors>> paid = new Reply<>();
        payments().processPaymentWithSDKUI(PaymentType.CardReader, paid);

        EMVPaymentActivity screen = started(EMVPaymentActivity.class);
        assertEquals("Follow the instructions on the card reader", text(screen, R.id.sdk_tx_status));
        // Inserting the card starts the chip flow, which leads to the signature screen.
        mLink.send(reader.insertCard(Card.forName("Card-Testcase-1")));
        SignatureActivity signature = started(SignatureActivity.class);
        sign(signature);
        signature.findViewById(R.id.sdk_signature_done).performClick();

        ReceiptOptionsActivity receipt = started(ReceiptOptionsActivity.class);
        assertEquals("PAYMENT COMPLETE", text(receipt, R.id.payment_complete_title));
        click(receipt, "NO RECEIPT");
        assertNull(String.valueOf(paid.error), paid.error);
        assertEquals("Paid", sServer.ledger.invoice(invoice.getId()).status);
        // The server stores that the transaction was signed.
        assertTrue(sServer.ledger.transaction(paid.value.getTransactionRecord().getTransactionId()).signed);
    }

    @Test
    public void connectsAReaderWithTheConnectScreen() {
        signIn();
        mLink = new ReaderLink(new Reader("M010", "21400001", true), "PayPal 0001");
        Reply<BluetoothDevice, PPError<ChipAndPinConnectionStatus>> connected = new Reply<>();
        // Passing `mHost` gives the screen-based connect, which opens `EMVDeviceConnectActivity`
        // and answers `connected`.
        PayPalHereSDK.getCardReaderManager().connectToDevice(mHost, mLink.device(), connected);

        EMVDeviceConnectActivity screen = started(EMVDeviceConnectActivity.class);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Connecting to PayPal 0001", shadowOf(progress).getTitle().toString());
        // `mDone` is set once the reply is answered.
        until(15000, () -> connected.mDone);
        assertEquals(mLink.device(), connected.value);
        assertTrue(screen.isFinishing());
        assertFalse(progress.isShowing());

        // once the screen is gone, the reader's later disconnect is no connection error
        new Instrumentation().callActivityOnDestroy(screen);
        mLink.close();
        // The device data goes back to null once the SDK sees the link is gone.
        until(() -> PayPalHereSDK.getCardReaderManager().getEMVDeviceData() == null);
        // Runs any callbacks the disconnect posted, so the null check below sees their effect.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(connected.error);
    }

    @Test
    public void connectingAnOutdatedReaderUpdatesItWithTheUpdateScreen() {
        signIn();
        Reader reader = new Reader("M000", "21400002", true);
        mLink = new ReaderLink(reader, "PayPal 0002");
        Reply<BluetoothDevice, PPError<ChipAndPinConnectionStatus>> connected = new Reply<>();
        PayPalHereSDK.getCardReaderManager().connectToDevice(mHost, mLink.device(), connected);

        EMVDeviceConnectActivity screen = started(EMVDeviceConnectActivity.class);
        // The reader is out of date, so the connect screen opens the update screen.
        EMVDeviceUpdateActivity update = started(EMVDeviceUpdateActivity.class);
        // The long wait covers the download, the install and the reader's restart before
        // reconnecting.
        until(60000, () -> "Update complete / Software update was successful".equals(dialogText()));
        assertEquals("1-1", reader.version("OS"));
        // Closing the success dialog finishes the update, and the connect reply then gets the
        // device.
        press(R.id.sdk_dlg_positive);
        assertTrue(update.isFinishing());
        assertEquals(mLink.device(), connected.value);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theUpdateScreenStartedWithoutAReaderShowsTheFailureAndEnds() {
        Reply<Boolean, PPError<ChipAndPinSoftwareUpdateStatus>> updated = new Reply<>();
        EMVDeviceUpdateActivity.setResponseListener(updated);
        // With no reader connected, setting up the activity is enough to fail the update and
        // finish the screen.
        EMVDeviceUpdateActivity update = Robolectric.buildActivity(EMVDeviceUpdateActivity.class).setup().get();
        assertEquals(ChipAndPinSoftwareUpdateStatus.SoftwareUpdateFailedReaderDisconnected, updated.error.getErrorCode());
        assertTrue(update.isFinishing());
    }

    @Test
    public void stoppingAnUpdateCancelsIt() {
        Reply<Boolean, PPError<ChipAndPinSoftwareUpdateStatus>> updated = startUpdate(new Reader("M000", "21400003", true));
        EMVDeviceUpdateActivity update = started(EMVDeviceUpdateActivity.class);
        // Back asks for confirmation first; only the positive answer cancels the update.
        update.onBackPressed();
        awaitDialog("Software update / Stop the software update?");
        press(R.id.sdk_dlg_positive);
        assertEquals(ChipAndPinSoftwareUpdateStatus.SoftwareUpdateCancelled, updated.error.getErrorCode());
        assertTrue(update.isFinishing());
    }

    @Test
    public void aReaderLowOnBatteryIsNotUpdated() {
        Reader reader = new Reader("M000", "21400004", true) {
            @Override
            public synchronized byte[] receive(byte[] bytes) {
                // Every reply from the reader has its battery level rewritten to 15 percent.
                return withBattery(super.receive(bytes), 15);
            }
        };
        Reply<Boolean, PPError<ChipAndPinSoftwareUpdateStatus>> updated = startUpdate(reader);
        EMVDeviceUpdateActivity update = started(EMVDeviceUpdateActivity.class);
        awaitDialog("Update failed / Reader battery is too low to update");
        press(R.id.sdk_dlg_positive);
        assertEquals(ChipAndPinSoftwareUpdateStatus.SoftwareUpdateFailedLowBattery, updated.error.getErrorCode());
        assertTrue(update.isFinishing());
        // The reader keeps version 1-0, so nothing was installed.
        assertEquals("1-0", reader.version("OS"));
    }

    @Test
    public void anUpdateThatCannotDownloadFailsAgainOnItsRetry() throws Exception {
        Reply<Boolean, PPError<ChipAndPinSoftwareUpdateStatus>> updated = startUpdate(new Reader("M000", "21400005", true));
        // With the update server stopped, the download cannot succeed, on the first attempt or on
        // the retry.
        sUpdates.stop();
        try {
            EMVDeviceUpdateActivity update = started(EMVDeviceUpdateActivity.class);
            until(30000, () -> "Update failed / Software update failed".equals(dialogText()));
            // Positive retries the update, which fails again with the same dialog.
            press(R.id.sdk_dlg_positive);
            until(30000, () -> "Update failed / Software update failed".equals(dialogText()));
            press(R.id.sdk_dlg_negative);
            assertEquals(ChipAndPinSoftwareUpdateStatus.SoftwareUpdateFailedWithCause, updated.error.getErrorCode());
            assertTrue(update.isFinishing());
        } finally {
            // Restarted even when the test fails, so later tests can download updates again.
            sUpdates.start();
        }
    }

    /** Connects an outdated reader without the screens, then asks for its update with them. */
    private Reply<Boolean, PPError<ChipAndPinSoftwareUpdateStatus>> startUpdate(Reader reader) {
        // The connect must end with an ErrorSoftwareUpdate status, such as
        // ErrorSoftwareUpdateRequired, before the update is asked for.
        assertTrue(connect(reader).startsWith("ErrorSoftwareUpdate"));
        Reply<Boolean, PPError<ChipAndPinSoftwareUpdateStatus>> updated = new Reply<>();
        PayPalHereSDK.getCardReaderManager().initiateSoftwareUpdate(mHost, mLink.device(), updated);
        return updated;
    }

    /** Connects the reader without the screens; returns how the connection ended. */
    private String connect(Reader reader) {
        signIn();
        // Every link made here uses the device name "PayPal 0003".
        mLink = new ReaderLink(reader, "PayPal 0003");
        String[] completed = new String[1];
        PayPalHereSDK.getCardReaderManager().connectToDevice(mLink.device(),
                new ChipAndPinStatusUpdateHandler<ChipAndPinStatusResponse, PPError<ChipAndPinConnectionStatus>>() {
                    public void onInitiated(ChipAndPinStatusResponse response, PPError<ChipAndPinConnectionStatus> status) {
                    }

                    public void onStatusUpdated(ChipAndPinStatusResponse response, PPError<ChipAndPinConnectionStatus> status) {
                    }

                    public void onCompleted(ChipAndPinStatusResponse response, PPError<ChipAndPinConnectionStatus> status) {
                        // Stays null until the connection completes; `until` below polls for it.
                        completed[0] = status.getErrorCode().name();
                    }
                });
        until(15000, () -> completed[0] != null);
        return completed[0];
    }

    /** The reader's frames with the battery level (tag DFA20A) of a battery reply set to percent. */
    private static byte[] withBattery(byte[] frames, int percent) {
        // Each frame has a length byte at offset 2, its payload starts at offset 3, and one check
        // byte follows the payload. For example, a frame at 0 with length 10 has its payload at
        // 3..12, its check byte at 13, and the next frame at 14 (0 + 4 + 10).
        for (int frame = 0; frame + 3 < frames.length; frame += 4 + (frames[frame + 2] & 0xFF)) {
            int end = frame + 3 + (frames[frame + 2] & 0xFF);
            // `i + 4 < end` keeps the value byte inside this frame's payload.
            for (int i = frame + 3; i + 4 < end; i++) {
                // Matches the tag bytes, then a length byte of 1, so `i + 4` is the single-byte
                // battery value.
                if ((frames[i] & 0xFF) == 0xDF && (frames[i + 1] & 0xFF) == 0xA2 && frames[i + 2] == 0x0A && frames[i + 3] == 1) {
                    frames[i + 4] = (byte) percent;
                    // The check byte over `frame..end` is recomputed with `Reader.lrc`, so the
                    // edited frame stays consistent.
                    frames[end] = (byte) Reader.lrc(frames, frame, end);
                }
            }
        }
        return frames;
    }
}
