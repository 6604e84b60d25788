/*
 * Sets the SDK up as an app would, against a payment server that each test class starts once:
 * before each test the SDK is initialised on the server's list and a new merchant and token are
 * made. signIn turns that token into OAuth credentials and waits for the SDK to load the merchant.
 * Asynchronous answers land in Reply, and await runs the main looper until one arrives, failing
 * after 10 s. keyedCard and AppController give the card and transaction controller that an app
 * would pass in.
 */
package com.paypal.merchant.sdk;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;

import com.paypal.merchant.sdk.domain.DefaultResponseHandler;
import com.paypal.merchant.sdk.domain.Invoice;
import com.paypal.merchant.sdk.domain.Merchant;
import com.paypal.merchant.sdk.domain.PPError;
import com.paypal.merchant.sdk.domain.SDKReceiptScreenOptions;
import com.paypal.merchant.sdk.domain.SecureCreditCard;
import com.paypal.merchant.sdk.domain.credentials.OAuthCredentials;
import com.paypal.merchant.sdk.internal.SDKCore;
import com.paypal.merchant.sdk.internal.authentication.AccessControlManagerImpl;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import paymentserver.PaymentServer;

/**
 * Runs the SDK the way an app does, against the stand-in payment server that each test class
 * starts: init on the server's settings, then one new merchant and its token per test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkJobTest {
    /**
     * Static, so all tests of a class share one server and must tell their data apart by merchant
     * or invoice.
     */
    protected static PaymentServer sServer;
    protected PaymentServer.Merchant mMerchant;
    protected PaymentServer.Token mToken;

    /** Collects the one answer of a handler. */
    public static class Reply<T, E> implements DefaultResponseHandler<T, E> {
        public T value;
        public E error;
        /**
         * Set by either callback and polled by await; value or error alone can't mark completion,
         * since either may be null.
         */
        boolean mDone;
        /**
         * Taken when the Reply is built, so the 10 s limit counts from creation: a Reply awaited 4
         * s after it was made has 6 s left.
         */
        final long mStart = System.currentTimeMillis();

        @Override
        public void onSuccess(T value) {
            this.value = value;
            mDone = true;
        }

        @Override
        public void onError(E error) {
            this.error = error;
            mDone = true;
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        sServer = new PaymentServer().start(0);
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop();
    }

    @Before
    public void initialiseTheSdk() {
        // The server list is given before init, which then names PaymentServer.SERVER_NAME as the
        // server to use.
        SDKCore.setOptionalServerList(sServer.serverListJson());
        SDKCore.init(RuntimeEnvironment.getApplication(), PaymentServer.SERVER_NAME);
        // nanoTime makes each owner address unique, so every test gets its own merchant on the
        // shared server.
        mMerchant = sServer.addMerchant("owner" + System.nanoTime() + "@shop.example", "Corner Shop", "US", "USD");
        mToken = sServer.issueToken(mMerchant, 3600);
    }

    /** Sets the merchant's credentials and makes it the SDK's active merchant. */
    protected Merchant signIn() {
        // Credentials must be in place before initializeMerchant, which answers through reply.
        SDKCore.setCredentials(new OAuthCredentials(mToken.accessToken, mToken.refreshUrl(), mToken.expiresIn()));
        Reply<Merchant, PPError<MerchantManager.MerchantErrors>> reply = new Reply<>();
        AccessControlManagerImpl.getInstance().initializeMerchant(reply);
        await(reply);
        assertNotNull(String.valueOf(reply.error), reply.value);
        return reply.value;
    }

    /** A card keyed in by hand: number, expiry (MMYY) and CVV. */
    protected static SecureCreditCard keyedCard(final String number) {
        // Every answer is fixed and copy returns the same object; getDataSourceType gives null,
        // the one method swipedCard's proxy replaces with MAGTEK.
        return new SecureCreditCard() {
            public SecureCreditCard copy() {
                return this;
            }

            public DataSourceType getDataSourceType() {
                return null;
            }

            public EncryptionMode getEncryptionMode() {
                return EncryptionMode.Unencrypted;
            }

            public JSONObject getSecureData() {
                return null;
            }

            public String getRawCardNumber() {
                return number;
            }

            public String getExpiryDate() {
                // MMYY, so the card expires 12/39.
                return "1239";
            }

            public String getCVVNumber() {
                return "123";
            }

            public String getPostalCode() {
                return "95131";
            }

            public String getLastFourDigits() {
                // A number shorter than four characters makes substring throw
                // StringIndexOutOfBoundsException.
                return number.substring(number.length() - 4);
            }

            public boolean isSignatureRequired() {
                // Each keyed card asks for a signature, so payments with it take the signature
                // step.
                return true;
            }
        };
    }

    /** Runs the main looper until the handler has answered. */
    protected static <T, E> Reply<T, E> await(Reply<T, E> reply) {
        // Loops until a callback has run; idleFor fails the test once the 10 s from mStart have
        // passed.
        while (!reply.mDone) {
            idleFor(reply);
        }
        return reply;
    }

    /** Runs the main looper once and waits a little; fails once a reply has waited 10 s. */
    protected static void idleFor(Reply<?, ?> reply) {
        // Idling runs callbacks posted to the main thread; the short sleep after it lets
        // background work such as server calls move on between passes.
        shadowOf(Looper.getMainLooper()).idle();
        if (System.currentTimeMillis() > reply.mStart + 10000) {
            fail("no answer within 10 s");
        }
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            // An interrupt becomes a test failure instead of being dropped.
            throw new AssertionError(e);
        }
    }

    /** The app's side of a payment: its screen, if any; it takes every step as offered. */
    public static class AppController implements TransactionController {
        private final Activity mScreen;

        public AppController(Activity screen) {
            mScreen = screen;
        }

        public Activity getCurrentActivity() {
            return mScreen;
        }

        public TransactionControlAction onPreAuthorize(Invoice invoice, String cardPayload) {
            // CONTINUE lets every authorization go ahead unchanged.
            return TransactionControlAction.CONTINUE;
        }

        public void onPostAuthorize(boolean didFail) {
        }

        public void onUserPaymentOptionSelected(PaymentOption option) {
        }

        public void onUserRefundOptionSelected(PaymentOption option) {
        }

        public void onReadyToCancelTransaction(CancelTransactionReason reason) {
        }

        public void onContactlessReaderTimeout(Activity activity, ContactlessReaderTimeoutOptionsHandler handler) {
        }

        public void onTokenExpired(Activity activity, TokenExpirationHandler handler) {
            // An expired token never stops a payment: the handler is told at once to carry on.
            handler.continueTransaction();
        }

        public Bitmap provideSignatureBitmap() {
            return null;
        }

        public TipPromptOptions shouldPromptForTips() {
            // NONE means the SDK is not asked to prompt for a tip.
            return TipPromptOptions.NONE;
        }

        public SDKReceiptScreenOptions getReceiptScreenOptions() {
            return null;
        }
    }
}
