/*
 * Exercises the payment flows of TransactionManagerImpl against the test server. These cover cash
 * and cheque payments with receipts by email and text, and an itemised invoice with tax,
 * discounts, shipping and tip. They also cover keyed card payments finalised with a signature,
 * authorisation followed by capture or void, partial and full refunds, and cash refunds by
 * invoice. The last case serialises a transaction record, restores it and refunds it. Each payment
 * here starts with beginPayment, which sets the active invoice, and the record from the payment
 * then drives the finalise, capture, void or refund call. Outcomes are checked against the
 * server's Ledger entries for the invoice and the transaction.
 */
package com.paypal.merchant.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.paypal.merchant.sdk.TransactionManager.PaymentErrors;
import com.paypal.merchant.sdk.TransactionManager.PaymentResponse;
import com.paypal.merchant.sdk.TransactionManager.PaymentType;
import com.paypal.merchant.sdk.domain.Invoice;
import com.paypal.merchant.sdk.domain.PPError;
import com.paypal.merchant.sdk.domain.TransactionRecord;
import com.paypal.merchant.sdk.domain.shopping.Discount;
import com.paypal.merchant.sdk.domain.shopping.Tip;
import com.paypal.merchant.sdk.internal.SendReceiptErrors;
import com.paypal.merchant.sdk.internal.TransactionManagerImpl;
import com.paypal.merchant.sdk.internal.domain.BuyerInfoImpl;
import com.paypal.merchant.sdk.internal.domain.InvoiceImpl;
import com.paypal.merchant.sdk.internal.domain.InvoiceItemImpl;
import com.paypal.merchant.sdk.internal.domain.InvoiceStatus;
import com.paypal.merchant.sdk.internal.domain.shopping.ShippingImpl;
import com.paypal.merchant.sdk.internal.domain.shopping.TaxRateImpl;

import java.math.BigDecimal;

import org.junit.Test;

import paymentserver.Ledger;

public class PaymentJobsTest extends SdkJobTest {
    /**
     * Package-private so that ErrorPathsTest keys the same accepted card. Its last four digits
     * come back on restored records.
     */
    static final String VISA = "4111111111111111";

    private TransactionManagerImpl payments() {
        return (TransactionManagerImpl) PayPalHereSDK.getTransactionManager();
    }

    private Reply<PaymentResponse, PPError<PaymentErrors>> pay(final PaymentType type) {
        return await(new Reply<PaymentResponse, PPError<PaymentErrors>>() {{
            payments().processPayment(type, null, this);
        }});
    }

    /**
     * Begins a payment for the amount and processes it with the keyed VISA card. It fails the test
     * on any error and returns the transaction record.
     */
    private TransactionRecord payByCard(String amount) {
        payments().beginPayment(new BigDecimal(amount), null);
        Reply<PaymentResponse, PPError<PaymentErrors>> paid = await(new Reply<PaymentResponse, PPError<PaymentErrors>>() {{
            payments().processPayment(keyedCard(VISA), null, this);
        }});
        assertNull(String.valueOf(paid.error), paid.error);
        return paid.value.getTransactionRecord();
    }

    /**
     * The value is parsed afresh from the string on each getValue call, so "0.25" always yields a
     * new BigDecimal.
     */
    private static Discount discount(final Discount.Type type, final String value) {
        return new Discount() {
            public Type getType() {
                return type;
            }

            public BigDecimal getValue() {
                return new BigDecimal(value);
            }
        };
    }

    @Test
    public void takesACashPaymentAndSendsItsReceiptByEmailAndText() {
        signIn();
        Invoice invoice = payments().beginPayment(new BigDecimal("12.50"), null);
        final Reply<PaymentResponse, PPError<PaymentErrors>> paid = pay(PaymentType.Cash);
        assertNull(String.valueOf(paid.error), paid.error);
        // A cash payment leaves its invoice MarkedAsPaid, with a ledger transaction for the full
        // 12.50.
        assertEquals("MarkedAsPaid", sServer.ledger.invoice(invoice.getId()).status);
        assertEquals(new BigDecimal("12.50"), sServer.ledger.transaction(paid.value.getTransactionRecord().getTransactionId()).amount);

        Reply<Boolean, PPError<SendReceiptErrors>> mailed = await(new Reply<Boolean, PPError<SendReceiptErrors>>() {{
            // A receipt can be sent from the transaction record, here to an email address, or from
            // its invoice, here to a phone number. The ledger keeps receipts in the order they
            // were sent.
            payments().sendReceipt(paid.value.getTransactionRecord(), "buyer@mail.example", null, this);
        }});
        assertTrue(String.valueOf(mailed.error), mailed.value);
        final Invoice same = paid.value.getTransactionRecord().getInvoice();
        Reply<Boolean, PPError<SendReceiptErrors>> texted = await(new Reply<Boolean, PPError<SendReceiptErrors>>() {{
            payments().sendReceipt(same, "4085550123", null, this);
        }});
        assertTrue(String.valueOf(texted.error), texted.value);
        assertEquals("buyer@mail.example", sServer.ledger.receipts().get(0).email);
        assertEquals("4085550123", sServer.ledger.receipts().get(1).phoneNumber);
    }

    @Test
    public void beginsAPaymentForAnInvoiceAndTakesACheque() {
        signIn();
        InvoiceImpl invoice = new InvoiceImpl(new BuyerInfoImpl.Builder().build());
        TaxRateImpl sales = new TaxRateImpl("Sales", new BigDecimal("0.08"));
        // Coffee comes to 3.50 times 2 = 7.00 and the cake to 4.00 less a quarter = 3.00, before
        // the 0.30 total discount, the 5.00 shipping and the 2.00 tip.
        invoice.addItem(new InvoiceItemImpl("Coffee", "1", new BigDecimal("3.50"), sales), new BigDecimal("2"));
        InvoiceItemImpl cake = new InvoiceItemImpl("Cake", "2", new BigDecimal("4.00"), sales);
        // a quarter off the cake (a line's percent is a fraction); each taxed line bears its share of the 0.30 off
        cake.setLineItemDiscount(discount(Discount.Type.PercentOff, "0.25"));
        invoice.addItem(cake, BigDecimal.ONE);
        invoice.setDiscount(discount(Discount.Type.TotalOff, "0.30"));
        invoice.setShipping(new ShippingImpl(new BigDecimal("5.00")));
        invoice.setTip(new Tip(Tip.Type.AMOUNT, new BigDecimal("2.00")));
        payments().beginPayment(invoice, null);
        // beginPayment with an invoice makes that same object the active invoice.
        assertEquals(invoice, payments().getActiveInvoice());

        Reply<PaymentResponse, PPError<PaymentErrors>> paid = pay(PaymentType.Cheque);
        assertNull(String.valueOf(paid.error), paid.error);
        Ledger.Invoice onServer = sServer.ledger.invoice(invoice.getId());
        assertEquals("MarkedAsPaid", onServer.status);
        // the two items and the tip as a gratuity line
        assertEquals(3, ((java.util.List<?>) ((java.util.Map<?, ?>) onServer.json.get("itemList")).get("item")).size());
        // Both the ledger transaction and the server's invoice total must equal the SDK's own
        // grand total, so client and server must agree on every rounding.
        assertEquals(invoice.getGrandTotal(), sServer.ledger.transaction(paid.value.getTransactionRecord().getTransactionId()).amount);
        assertEquals(invoice.getGrandTotal(), onServer.total);
    }

    @Test
    public void takesAKeyedCardPaymentAndFinalizesItWithASignature() {
        signIn();
        TransactionRecord record = payByCard("40.00");
        assertEquals("Paid", sServer.ledger.invoice(record.getInvoice().getId()).status);

        final TransactionRecord paid = record;
        Reply<PaymentResponse, PPError<PaymentErrors>> finalized = await(new Reply<PaymentResponse, PPError<PaymentErrors>>() {{
            // The signature is a 20 by 10 ARGB_8888 bitmap. After finalising, the ledger marks the
            // transaction signed.
            payments().finalizePayment(paid, Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888), this);
        }});
        assertNull(String.valueOf(finalized.error), finalized.error);
        assertTrue(sServer.ledger.transaction(record.getTransactionId()).signed);
    }

    @Test
    public void authorizesThenCapturesOrVoids() {
        signIn();
        // The first pass captures the authorisation and the second voids it, each on a fresh 30.00
        // payment.
        for (final boolean capture : new boolean[]{true, false}) {
            payments().beginPayment(new BigDecimal("30.00"), null);
            payments().setCardData(keyedCard(VISA));
            final Reply<PaymentResponse, PPError<PaymentErrors>> authorized = await(new Reply<PaymentResponse, PPError<PaymentErrors>>() {{
                payments().authorizePayment(PaymentType.UnencryptedCreditCard, this);
            }});
            assertNull(String.valueOf(authorized.error), authorized.error);
            final TransactionRecord record = authorized.value.getTransactionRecord();
            // The authorisation is found by the record's authorisation id. This same ledger object
            // is read again after capture or void, so its state and its invoice's status must
            // change in place.
            Ledger.Transaction authorization = sServer.ledger.transaction(record.getAuthorizationId());
            assertEquals("authorized", authorization.state);

            Reply<PaymentResponse, PPError<PaymentErrors>> done = await(new Reply<PaymentResponse, PPError<PaymentErrors>>() {{
                if (capture) {
                    payments().capturePayment(record, this);
                } else {
                    payments().voidAuthorization(record, this);
                }
            }});
            assertNull(String.valueOf(done.error), done.error);
            assertEquals(capture ? "captured" : "voided", authorization.state);
            assertEquals(capture ? "Paid" : "Canceled", authorization.invoice.status);
        }
    }

    @Test
    public void refundsCardPaymentsInPartAndWholeAndCashByItsInvoice() {
        signIn();
        final TransactionRecord card = payByCard("20.00");
        Reply<Boolean, PPError<PaymentErrors>> eligible = await(new Reply<Boolean, PPError<PaymentErrors>>() {{
            // Eligibility is checked with the same keyed card that made the payment.
            payments().checkRefundEligibility(keyedCard(VISA), card, this);
        }});
        assertTrue(String.valueOf(eligible.error), eligible.value);
        // Refunds of 5.00 and then 15.00 return the whole 20.00 in two parts. After them the
        // transaction is "refunded" and its invoice "Refunded".
        for (final String amount : new String[]{"5.00", "15.00"}) {
            Reply<TransactionRecord, PPError<PaymentErrors>> refunded = await(new Reply<TransactionRecord, PPError<PaymentErrors>>() {{
                payments().doRefund(card, new BigDecimal(amount), this);
            }});
            assertNotNull(String.valueOf(refunded.error), refunded.value);
        }
        assertEquals("refunded", sServer.ledger.transaction(card.getTransactionId()).state);
        assertEquals("Refunded", sServer.ledger.invoice(card.getInvoice().getId()).status);

        final Invoice cash = payments().beginPayment(new BigDecimal("8.00"), null);
        assertNull(pay(PaymentType.Cash).error);
        Reply<InvoiceStatus, PPError<PaymentErrors>> marked = await(new Reply<InvoiceStatus, PPError<PaymentErrors>>() {{
            // A cash refund is made by invoice id alone and answers with that invoice's status.
            payments().doCashOrCheckRefund(cash.getId(), this);
        }});
        assertEquals(cash.getId(), marked.value.getInvoiceId());
        assertEquals("Refunded", sServer.ledger.invoice(cash.getId()).status);
    }

    @Test
    public void keepsACardPaymentsRecordAndRefundsItOnceRestored() {
        signIn();
        TransactionRecord paid = payByCard("20.00");
        // The record is serialised and rebuilt from that form, and the copy must keep the
        // transaction and invoice ids.
        final TransactionRecord kept = payments().reconstructTransactionRecord(payments().serializeTransactionRecord(paid));
        assertEquals(paid.getTransactionId(), kept.getTransactionId());
        assertEquals(paid.getInvoice().getId(), kept.getInvoice().getId());
        // Recalculating the restored invoice must give back the 20.00 that was paid.
        kept.getInvoice().recalculate();
        assertEquals(new BigDecimal("20.00"), kept.getInvoice().getGrandTotal());
        assertEquals("1111", kept.getSecureCreditCard().getLastFourDigits());

        Reply<TransactionRecord, PPError<PaymentErrors>> refunded = await(new Reply<TransactionRecord, PPError<PaymentErrors>>() {{
            // The restored record alone is enough to refund the full 20.00 on the server.
            payments().doRefund(kept, new BigDecimal("20.00"), this);
        }});
        assertNotNull(String.valueOf(refunded.error), refunded.value);
        assertEquals("refunded", sServer.ledger.transaction(paid.getTransactionId()).state);
    }
}
