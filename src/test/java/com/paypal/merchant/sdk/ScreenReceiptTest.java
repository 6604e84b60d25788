/*
 * Drives the SDK's receipt screens after a cash payment of 12.50 made through the SDK's own UI:
 * each test reaches the receipt options screen, opens the send screen by its button label, fills
 * its fields and presses send or backs out. Outcomes are checked on the options screen finishing
 * or not, on the payment answer collected in mPaid, and on the receipts the server's ledger
 * recorded for this invoice. payCash must run first because it sets mInvoice, which receipts()
 * filters on. After each send screen closes, returnTo has to run so the options screen sees the
 * send screen's result code.
 */
package com.paypal.merchant.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.paypal.merchant.sdk.TransactionManager.PaymentErrors;
import com.paypal.merchant.sdk.TransactionManager.PaymentResponse;
import com.paypal.merchant.sdk.TransactionManager.PaymentType;
import com.paypal.merchant.sdk.domain.Invoice;
import com.paypal.merchant.sdk.domain.PPError;
import com.paypal.merchant.sdk.internal.ui.receipts.receiptoptions.ReceiptOptionsActivity;
import com.paypal.merchant.sdk.internal.ui.receipts.sendreceipt.SendReceiptActivity;
import com.paypal.merchant.sdk.internal.ui.swipe.SwipePaymentActivity;

import java.math.BigDecimal;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import paymentserver.Ledger;

public class ScreenReceiptTest extends ScreenTest {
    /**
     * Collects the one answer to processPaymentWithSDKUI; the tests read it only after the receipt
     * step has ended.
     */
    private final Reply<PaymentResponse, PPError<PaymentErrors>> mPaid = new Reply<>();
    /**
     * Set by payCash so receipts() can pick this test's receipts out of a ledger that every test
     * of the class shares.
     */
    private Invoice mInvoice;

    @Test
    public void sendsAnEmailReceiptFromTheReceiptOptions() {
        ReceiptOptionsActivity options = payCash();
        SendReceiptActivity send = open(options, "Email receipt");
        type(send, R.id.send_location, "buyer@mail.example");
        send.findViewById(R.id.ab_right_button).performClick();

        returnTo(options, send);
        assertTrue(options.isFinishing());
        // The error's text is the failure message, so a missing receipt flag shows why the payment
        // failed.
        assertTrue(String.valueOf(mPaid.error), mPaid.value.isReceiptSent());
        assertEquals("buyer@mail.example", receipts().get(0).email);
    }

    @Test
    public void sendsATextReceiptWithTheMerchantsCountryCode() {
        ReceiptOptionsActivity options = payCash();
        SendReceiptActivity send = open(options, "Text receipt");
        // The merchant made in SdkJobTest is in "US", which gives "+1" as the default country
        // code.
        assertEquals("+1", text(send, R.id.country_code));
        type(send, R.id.send_location, "4085550123");
        send.findViewById(R.id.ab_right_button).performClick();

        returnTo(options, send);
        assertTrue(mPaid.value.isReceiptSent());
        assertEquals("4085550123", receipts().get(0).phoneNumber);
    }

    @Test
    public void refusesABadAddressOrNumberAndGoesBackToTheOptions() {
        ReceiptOptionsActivity options = payCash();
        SendReceiptActivity send = open(options, "Email receipt");
        type(send, R.id.send_location, "buyer@");
        // "buyer@" has no domain, so the send button stays disabled; the keyboard's send action is
        // used instead to reach the error toast.
        assertFalse(send.findViewById(R.id.ab_right_button).isEnabled());
        ((EditText) send.findViewById(R.id.send_location)).onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertEquals("Invalid email address", ShadowToast.getTextOfLatestToast());
        send.onBackPressed();
        returnTo(options, send);
        // Backing out of a refused address leaves the options screen open, so another choice can
        // still be made.
        assertFalse(options.isFinishing());

        send = open(options, "Text receipt");
        // With a blank country code, pressing send animates both fields, keeps the screen open and
        // records no receipt.
        type(send, R.id.country_code, "");
        ((EditText) send.findViewById(R.id.send_location)).onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertNotNull(send.findViewById(R.id.country_code).getAnimation());
        assertNotNull(send.findViewById(R.id.send_location).getAnimation());
        assertFalse(send.isFinishing());
        assertTrue(receipts().isEmpty());

        // Choosing no receipt still completes the payment without error, with isReceiptSent false.
        click(options, "NO RECEIPT");
        assertNull(mPaid.error);
        assertFalse(mPaid.value.isReceiptSent());
    }

    /** A cash payment with the SDK's screens, up to its receipt options. */
    private ReceiptOptionsActivity payCash() {
        signIn();
        mInvoice = payments().beginPayment(new BigDecimal("12.50"), mTill);
        payments().processPaymentWithSDKUI(PaymentType.Cash, mPaid);
        // The swipe screen is started first; started() takes intents in order, so it must be taken
        // before the receipt options screen.
        started(SwipePaymentActivity.class);
        ReceiptOptionsActivity options = started(ReceiptOptionsActivity.class);
        assertEquals("PAYMENT COMPLETE", text(options, R.id.payment_complete_title));
        return options;
    }

    private List<Ledger.Receipt> receipts() {
        // The filter is needed because sServer lives for the whole class.
        return sServer.ledger.receipts().stream().filter(r -> r.invoiceId.equals(mInvoice.getId())).collect(Collectors.toList());
    }

    private static SendReceiptActivity open(ReceiptOptionsActivity options, String button) {
        click(options, button);
        SendReceiptActivity send = started(SendReceiptActivity.class);
        // The send screen's title repeats the button's label, which shows the right kind of
        // receipt was opened.
        assertEquals(button, text(send, R.id.ab_title));
        return send;
    }

    private static void type(SendReceiptActivity send, int field, String text) {
        ((EditText) send.findViewById(field)).setText(text);
    }

    /** Waits for the send screen to close and gives its result to the options screen. */
    private static void returnTo(ReceiptOptionsActivity options, SendReceiptActivity send) {
        // Sending runs through the server, so the main looper is run until the screen finishes,
        // for up to 10 s.
        until(send::isFinishing);
        // Passing the send screen's own intent lets Robolectric find the request the options
        // screen started it with; no result data is given, only the code.
        shadowOf(options).receiveResult(send.getIntent(), shadowOf(send).getResultCode(), null);
    }
}
