/*
 * Tests the screen-based payment and refund flows from `ScreenTest`. It starts a job with a
 * `mTill` UI call, steps through the activities it opens with `started`, and ends on the receipt
 * screen. It then checks the error or value in the `Reply` and the invoice or transaction state
 * kept by `sServer.ledger`. It also covers a declined card's retry dialog, activities reopened
 * after a cancelled payment, and paying for a checked-in customer.
 */
package com.paypal.merchant.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import com.paypal.merchant.sdk.TransactionManager.PaymentErrors;
import com.paypal.merchant.sdk.TransactionManager.PaymentResponse;
import com.paypal.merchant.sdk.TransactionManager.PaymentType;
import com.paypal.merchant.sdk.domain.CheckedInClient;
import com.paypal.merchant.sdk.domain.Invoice;
import com.paypal.merchant.sdk.domain.Merchant;
import com.paypal.merchant.sdk.domain.PPError;
import com.paypal.merchant.sdk.domain.TransactionRecord;
import com.paypal.merchant.sdk.internal.SDKCore;
import com.paypal.merchant.sdk.internal.ui.SDKRefundActivity;
import com.paypal.merchant.sdk.internal.ui.checkin.CheckinPaymentActivity;
import com.paypal.merchant.sdk.internal.ui.receipts.receiptoptions.ReceiptOptionsActivity;
import com.paypal.merchant.sdk.internal.ui.swipe.SwipePaymentActivity;

import java.math.BigDecimal;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ScreenPaymentTest extends ScreenTest {

    @Test
    public void aDeclinedCardOffersARetryAndCancellingFailsThePayment() {
        signIn();
        payments().beginPayment(new BigDecimal("15.00"), mTill);
        // The server refuses this card: each attempt logs a refused MerchantTakePayment and
        // returns detail code 580040.
        payments().setCardData(swipedCard("4111111111111112"));
        Reply<PaymentResponse, PPError<PaymentErrors>> paid = new Reply<>();
        payments().processPaymentWithSDKUI(PaymentType.CardReader, paid);

        SwipePaymentActivity screen = started(SwipePaymentActivity.class);
        awaitDialog("Payment failed / Try again?");
        // Positive sends the payment again, which is refused again, so the same dialog returns.
        press(R.id.sdk_dlg_positive);
        awaitDialog("Payment failed / Try again?");
        press(R.id.sdk_dlg_negative);
        assertTrue(screen.isFinishing());
        assertEquals("580040", paid.error.getDetailErrorCode());
        // Two refused requests: the first attempt plus the one retry.
        assertEquals(2, sServer.log().stream().filter(line -> line.startsWith("refused POST /MobileAcquiring/MerchantTakePayment")).count());
    }

    @Test
    public void refundsACardPaymentWithTheRefundScreen() {
        signIn();
        payments().beginPayment(new BigDecimal("20.00"), null);
        // The card payment is taken without screens, so only the refund below goes through the UI.
        final TransactionRecord card = await(new Reply<PaymentResponse, PPError<PaymentErrors>>() {{
            payments().processPayment(swipedCard(PaymentJobsTest.VISA), null, this);
        }}).value.getTransactionRecord();

        payments().beginRefund(card, mTill);
        Reply<PaymentResponse, PPError<PaymentErrors>> refunded = new Reply<>();
        payments().processRefund(new BigDecimal("20.00"), refunded);
        started(SDKRefundActivity.class);
        // The refund screen hands over to the receipt screen, whose title shows the refund is
        // complete.
        ReceiptOptionsActivity receipt = started(ReceiptOptionsActivity.class);
        assertEquals("REFUND COMPLETE", text(receipt, R.id.payment_complete_title));
        // Choosing no receipt ends the flow and answers the reply.
        click(receipt, "NO RECEIPT");
        assertNull(String.valueOf(refunded.error), refunded.error);
        assertEquals("refunded", sServer.ledger.transaction(card.getTransactionId()).state);
    }

    @Test
    public void transactionScreensRestoredAfterThePaymentWasCancelledClose() {
        signIn();
        payments().beginPayment(new BigDecimal("5.00"), mTill);
        payments().cancelPayment();
        // After `cancelPayment`, each of these activities finishes as soon as it is built, since
        // there is no payment left for it to show.
        assertTrue(Robolectric.buildActivity(SDKRefundActivity.class).setup().get().isFinishing());
        assertTrue(Robolectric.buildActivity(SwipePaymentActivity.class).setup().get().isFinishing());
    }

    @Test
    public void takesACheckedInCustomersPaymentWithItsScreen() throws Exception {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(37.33);
        here.setLongitude(-121.89);
        // the SDK keeps its location service from the first test's context: tell it the place
        ((LocationListener) SDKCore.getLocationService()).onLocationChanged(here);
        signIn();
        final MerchantManager merchants = PayPalHereSDK.getMerchantManager();
        Reply<Merchant, PPError<MerchantManager.MerchantErrors>> in = await(new Reply<Merchant, PPError<MerchantManager.MerchantErrors>>() {{
            merchants.checkinMerchant("Open", this);
        }});
        assertNull(String.valueOf(in.error), in.error);
        Merchant open = in.value;
        // The server checks a customer in at the location the merchant check-in returned.
        sServer.checkInCustomer(open.getCheckedInMerchant().getLocationId(), "Ann Buyer");
        // The first client in the list is the customer checked in just above.
        CheckedInClient client = await(new Reply<List<CheckedInClient>, PPError<MerchantManager.MerchantErrors>>() {{
            merchants.getCheckedInClientsList(this);
        }}).value.get(0);

        Invoice invoice = payments().beginPayment(new BigDecimal("9.00"), mTill);
        Reply<PaymentResponse, PPError<PaymentErrors>> paid = new Reply<>();
        // Pays the checked-in client through `CheckinPaymentActivity`, which is followed by the
        // receipt screen.
        payments().processCheckinPaymentWithSDKUI(client, mTill, paid);
        started(CheckinPaymentActivity.class);
        ReceiptOptionsActivity receipt = started(ReceiptOptionsActivity.class);
        assertEquals("PAYMENT COMPLETE", text(receipt, R.id.payment_complete_title));
        click(receipt, "NO RECEIPT");
        assertNull(String.valueOf(paid.error), paid.error);
        assertEquals("Paid", sServer.ledger.invoice(invoice.getId()).status);
    }
}
