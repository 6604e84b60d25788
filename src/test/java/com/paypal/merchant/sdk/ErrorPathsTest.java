/*
 * Exercises failure paths of the SDK's merchant and payment calls against the server in sServer.
 * The cases are an unrecognised token, a refund above the amount paid, a payment while offline,
 * server refusals mapped to PaymentErrors categories, and an empty cart for a checked-in client.
 * Each asynchronous call is made in the double-brace initializer of an anonymous Reply, which
 * passes itself as the callback, and that Reply is then handed to await from SdkJobTest. Most
 * tests call signIn and beginPayment before processing a payment. Outcomes are read from the
 * Reply's value or error and from the server's ledger and log.
 */
package com.paypal.merchant.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.paypal.merchant.sdk.TransactionManager.PaymentErrors;
import com.paypal.merchant.sdk.TransactionManager.PaymentResponse;
import com.paypal.merchant.sdk.TransactionManager.PaymentType;
import com.paypal.merchant.sdk.domain.CheckedInClient;
import com.paypal.merchant.sdk.domain.Merchant;
import com.paypal.merchant.sdk.domain.PPError;
import com.paypal.merchant.sdk.domain.TransactionRecord;
import com.paypal.merchant.sdk.domain.credentials.OAuthCredentials;
import com.paypal.merchant.sdk.internal.SDKCore;
import com.paypal.merchant.sdk.internal.TransactionManagerImpl;
import com.paypal.merchant.sdk.internal.authentication.AccessControlManagerImpl;

import java.math.BigDecimal;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ErrorPathsTest extends SdkJobTest {

    private TransactionManagerImpl payments() {
        // Casting to TransactionManagerImpl exposes beginPayment, processPayment, doRefund,
        // finalizePayment and the other calls used here.
        return (TransactionManagerImpl) PayPalHereSDK.getTransactionManager();
    }

    @Test
    public void anInvalidTokenFailsTheCallAndTellsTheAuthenticationListeners() {
        // A one-element array lets the anonymous listener count calls, because it can only capture
        // an effectively final local.
        final int[] told = new int[1];
        PayPalHereSDK.registerAuthenticationListener(new PayPalHereSDK.AuthenticationListener() {
            public void onInvalidToken() {
                told[0]++;
            }
        });
        // Credentials holding a token the server does not know make initializeMerchant fail with
        // MerchantErrors.Unknown, and the registered listener is told at least once.
        SDKCore.setCredentials(new OAuthCredentials("not-a-token"));
        Reply<Merchant, PPError<MerchantManager.MerchantErrors>> merchant = await(new Reply<Merchant, PPError<MerchantManager.MerchantErrors>>() {{
            AccessControlManagerImpl.getInstance().initializeMerchant(this);
        }});
        assertEquals(MerchantManager.MerchantErrors.Unknown, merchant.error.getErrorCode());
        assertTrue(told[0] > 0);
    }

    @Test
    public void aRefundAboveWhatWasPaidIsRefused() {
        signIn();
        payments().beginPayment(new BigDecimal("10.00"), null);
        final Reply<PaymentResponse, PPError<PaymentErrors>> paid = await(new Reply<PaymentResponse, PPError<PaymentErrors>>() {{
            payments().processPayment(keyedCard(PaymentJobsTest.VISA), null, this);
        }});
        final TransactionRecord record = paid.value.getTransactionRecord();
        Reply<TransactionRecord, PPError<PaymentErrors>> refund = await(new Reply<TransactionRecord, PPError<PaymentErrors>>() {{
            // 10.01 is one cent above the 10.00 paid, so the refund fails with
            // PaymentErrors.Failure and the ledger records nothing refunded.
            payments().doRefund(record, new BigDecimal("10.01"), this);
        }});
        assertEquals(PaymentErrors.Failure, refund.error.getErrorCode());
        assertEquals(BigDecimal.ZERO, sServer.ledger.transaction(record.getTransactionId()).refunded);
    }

    @Test
    public void aPaymentWhileTheNetworkIsDownFailsWithoutReachingTheServer() {
        signIn();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the shadow's active network info makes the device look offline before the cash
        // payment begins.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        payments().beginPayment(new BigDecimal("5.00"), null);
        Reply<PaymentResponse, PPError<PaymentErrors>> paid = await(new Reply<PaymentResponse, PPError<PaymentErrors>>() {{
            payments().processPayment(PaymentType.Cash, null, this);
        }});
        assertNull(paid.value);
        assertTrue(String.valueOf(paid.error), paid.error != null);
        // The server log is the assertion message. The merchant's "created invoice" entry must be
        // absent, which shows the request never reached the server.
        assertTrue(sServer.log().toString(), !sServer.log().toString().contains(mMerchant.email + " created invoice"));
    }

    @Test
    public void theServersRefusalsReachThePaymentCallerInTheirCategories() {
        signIn();
        payments().beginPayment(new BigDecimal("5.00"), null);
        // A keyed card other than PaymentJobsTest.VISA is declined and reported as
        // PaymentDeclined.
        payments().setCardData(keyedCard("4111111111111112"));
        assertEquals(PaymentErrors.PaymentDeclined, pay(PaymentType.UnencryptedCreditCard).error.getErrorCode());
        // Removing "check" from the merchant's payment types on the server turns the next cheque
        // payment into MerchantAccountLimited.
        mMerchant.paymentTypes.remove("check");
        payments().beginPayment(new BigDecimal("5.00"), null);
        assertEquals(PaymentErrors.MerchantAccountLimited, pay(PaymentType.Cheque).error.getErrorCode());

        payments().beginPayment(new BigDecimal("40.00"), null);
        payments().setCardData(keyedCard(PaymentJobsTest.VISA));
        // This 40.00 card payment succeeds, and its record is reused by the next two checks.
        final TransactionRecord unsigned = pay(PaymentType.UnencryptedCreditCard).value.getTransactionRecord();
        Reply<PaymentResponse, PPError<PaymentErrors>> finalized = await(new Reply<PaymentResponse, PPError<PaymentErrors>>() {{
            // Finalising with null in the signature position is refused with BadConfiguration.
            payments().finalizePayment(unsigned, null, this);
        }});
        assertEquals(PaymentErrors.BadConfiguration, finalized.error.getErrorCode());

        // Beginning a new payment on the invoice already paid by card makes a cash payment fail
        // with InvalidInvoiceDetail.
        payments().beginPayment(unsigned.getInvoice(), null);
        assertEquals(PaymentErrors.InvalidInvoiceDetail, pay(PaymentType.Cash).error.getErrorCode());
    }

    @Test
    public void aCheckedInCustomersPaymentOfAnEmptyCartIsRefusedAndNotSubmitted() {
        signIn();
        payments().beginPayment(BigDecimal.ZERO, null);
        // Unlike the other tests, this Reply is not awaited. The error is read right after
        // processPayment returns, so the empty-cart refusal is delivered during the call itself.
        Reply<PaymentResponse, PPError<PaymentErrors>> paid = new Reply<>();
        payments().processPayment(new CheckedInClient() {
            public String getCheckInId() {
                return "CI-1";
            }

            public CheckedInClient copy() {
                // Returns itself, since the client holds nothing but the fixed check-in id.
                return this;
            }
        }, null, paid);
        assertEquals(PaymentErrors.EmptyShoppingCart, paid.error.getErrorCode());
        // After the refusal no payment is left in progress, so a new one can begin.
        assertFalse(payments().isProcessingAPayment());
    }

    /**
     * Processes the active payment with the given type and null as the second argument, returning
     * the awaited Reply.
     */
    private Reply<PaymentResponse, PPError<PaymentErrors>> pay(final PaymentType type) {
        return await(new Reply<PaymentResponse, PPError<PaymentErrors>>() {{
            payments().processPayment(type, null, this);
        }});
    }
}
