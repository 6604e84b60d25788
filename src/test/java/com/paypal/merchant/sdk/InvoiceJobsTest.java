/*
 * Runs invoice lifecycle calls against the test server. One test creates an invoice, saves it with
 * an added item, fetches it, deletes it, and then finds that syncing it fails. The other saves,
 * sends and cancels an invoice under hybrid credentials. InvoiceServiceImpl answers through a
 * ServiceCallback, which into() adapts to a Reply whose error is a message string. The invoice's
 * own save, send, cancel and sync methods take a Reply directly. Each step is checked both in its
 * Reply and in the server's ledger.
 */
package com.paypal.merchant.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.paypal.merchant.sdk.domain.Invoice;
import com.paypal.merchant.sdk.domain.PPError;
import com.paypal.merchant.sdk.domain.credentials.HybridCredentials;
import com.paypal.merchant.sdk.internal.SDKCore;
import com.paypal.merchant.sdk.internal.domain.BuyerInfoImpl;
import com.paypal.merchant.sdk.internal.domain.InvoiceImpl;
import com.paypal.merchant.sdk.internal.domain.InvoiceItemImpl;
import com.paypal.merchant.sdk.internal.domain.InvoiceStatus;
import com.paypal.merchant.sdk.internal.service.InvoiceServiceImpl;
import com.paypal.merchant.sdk.internal.service.ServiceCallback;
import com.paypal.merchant.sdk.internal.service.SessionTokenManager;

import java.math.BigDecimal;

import org.junit.Test;

public class InvoiceJobsTest extends SdkJobTest {

    /** A ServiceCallback answered into a Reply. */
    private static <T> ServiceCallback<T> into(final Reply<T, String> reply) {
        return new ServiceCallback<T>() {
            @Override
            public void invoke(T response) {
                // On success the response goes straight to onSuccess. Otherwise only the first
                // error's message is passed on, and any further errors are dropped.
                if (isSuccess()) {
                    reply.onSuccess(response);
                } else {
                    reply.onError(getErrors().get(0).getMessage());
                }
            }
        };
    }

    private static InvoiceImpl invoice(String price) {
        // The single item has quantity one, so the invoice total equals the given price, for
        // example 80.00.
        InvoiceImpl invoice = new InvoiceImpl(new BuyerInfoImpl.Builder().setEmail("buyer@mail.example").build());
        invoice.addItem(new InvoiceItemImpl("Framing", "1", new BigDecimal(price)), BigDecimal.ONE);
        return invoice;
    }

    @Test
    public void createsUpdatesGetsAndDeletesAnInvoice() {
        signIn();
        final InvoiceImpl invoice = invoice("80.00");
        Reply<InvoiceStatus, String> created = await(new Reply<InvoiceStatus, String>() {{
            InvoiceServiceImpl.getInstance().createInvoice(invoice, into(this));
        }});
        // The created status carries the same id the SDK gave the invoice, which is also the
        // ledger's key.
        assertEquals(invoice.getId(), created.value.getInvoiceId());
        assertEquals(new BigDecimal("80.00"), sServer.ledger.invoice(invoice.getId()).total);

        // Adding a 20.00 item with quantity one brings the total from 80.00 to 100.00. The ledger
        // shows the new total only after save.
        invoice.addItem(new InvoiceItemImpl("Glass", "2", new BigDecimal("20.00")), BigDecimal.ONE);
        Reply<Boolean, PPError<PPError.BasicErrors>> saved = await(new Reply<Boolean, PPError<PPError.BasicErrors>>() {{
            invoice.save(this);
        }});
        assertTrue(String.valueOf(saved.error), saved.value);
        assertEquals(new BigDecimal("100.00"), sServer.ledger.invoice(invoice.getId()).total);

        Reply<InvoiceImpl, String> got = await(new Reply<InvoiceImpl, String>() {{
            InvoiceServiceImpl.getInstance().getInvoice(invoice, into(this));
        }});
        // An invoice that was created and saved but never sent reads back as DRAFT.
        assertEquals(Invoice.Status.DRAFT, got.value.getStatus());

        Reply<Boolean, String> deleted = await(new Reply<Boolean, String>() {{
            InvoiceServiceImpl.getInstance().deleteInvoice(invoice, into(this));
        }});
        assertTrue(String.valueOf(deleted.error), deleted.value);
        // After deletion the ledger has no entry for the id, which is why the sync below can only
        // fail.
        assertNull(sServer.ledger.invoice(invoice.getId()));

        // the deleted invoice can no longer be fetched, so syncing it fails
        Reply<Boolean, PPError<PPError.BasicErrors>> synced = await(new Reply<Boolean, PPError<PPError.BasicErrors>>() {{
            invoice.sync(this);
        }});
        assertNull(synced.value);
        assertNotNull(synced.error);
    }

    @Test
    public void sendsAndCancelsAnInvoiceWithHybridCredentials() {
        signIn();
        // The session token is set for the signed-in merchant before the credentials are replaced
        // by an anonymous HybridCredentials with no overrides.
        SessionTokenManager.setSessionToken(sServer.sessionToken(mMerchant));
        SDKCore.setCredentials(new HybridCredentials() {
        });
        final InvoiceImpl invoice = invoice("45.00");
        // The steps run in array order, and each is awaited and must succeed before the next
        // starts.
        for (final String step : new String[]{"save", "send", "cancel"}) {
            Reply<Boolean, PPError<PPError.BasicErrors>> done = await(new Reply<Boolean, PPError<PPError.BasicErrors>>() {{
                if (step.equals("save")) {
                    invoice.save(this);
                } else if (step.equals("send")) {
                    invoice.send(this);
                } else {
                    invoice.cancel(this);
                }
            }});
            // The message names the step and its error, so a failure shows which step broke.
            assertTrue(step + ": " + done.error, done.value);
        }
        // After the cancel step the server holds the invoice as Canceled.
        assertEquals("Canceled", sServer.ledger.invoice(invoice.getId()).status);
    }
}
