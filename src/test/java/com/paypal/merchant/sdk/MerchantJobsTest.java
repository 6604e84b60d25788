/*
 * Covers SDK setup and merchant-level calls against the test server. These are initialisation and
 * server choice, credentials from a composite token, token refresh, and merchant preferences. They
 * also include location check-in with customer listing and check-out, device compatibility with
 * the feature map, and tracking events from the receipt screen. Credentials are placed in SDKCore,
 * and AccessControlManagerImpl.initializeMerchant then loads the merchant that becomes the
 * MerchantManager's active merchant. Asynchronous calls use the double-brace Reply pattern with
 * await from SdkJobTest. Results are checked against both the SDK objects and the server's record
 * in mMerchant.
 */
package com.paypal.merchant.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;

import com.paypal.merchant.sdk.domain.CheckedInClient;
import com.paypal.merchant.sdk.domain.Merchant;
import com.paypal.merchant.sdk.domain.PPError;
import com.paypal.merchant.sdk.domain.credentials.Credentials;
import com.paypal.merchant.sdk.domain.credentials.OAuthCredentials;
import com.paypal.merchant.sdk.internal.SDKCore;
import com.paypal.merchant.sdk.internal.SDKFeatureMap;
import com.paypal.merchant.sdk.internal.TransactionManagerImpl;
import com.paypal.merchant.sdk.internal.authentication.AccessControlManagerImpl;
import com.paypal.merchant.sdk.internal.compatibility.DeviceCompatibilityServiceImpl;
import com.paypal.merchant.sdk.internal.domain.MerchantPreferences;
import com.paypal.merchant.sdk.internal.MerchantManagerImpl;
import com.paypal.merchant.sdk.internal.service.AllServers;
import com.paypal.merchant.sdk.internal.ui.receipts.receiptoptions.ReceiptOptionsActivity;
import com.paypal.merchant.sdk.tracking.TrackingListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import paymentserver.PaymentServer;

public class MerchantJobsTest extends SdkJobTest {

    @Test
    public void initialisesTheSdkAndChoosesTheServer() {
        assertNotNull(SDKCore.getInstallationGUID());
        assertEquals(PaymentServer.SERVER_NAME, SDKCore.getCurrentServerName());
        // The API name is resolved to the current server's URL followed by /MobileAcquiring/ and
        // that name.
        assertEquals(sServer.url() + "/MobileAcquiring/MerchantTakePayment", AllServers.getUrlForApi("MerchantTakePayment"));
        assertNotNull(PayPalHereSDK.getMerchantManager());
        assertEquals(SDKCore.getVersionString(), PayPalHereSDK.getVersionInfo());
    }

    @Test
    public void setsTheCompositeTokenAndInitialisesTheMerchant() {
        // The nanoTime suffix keeps this merchant's email apart from any other merchant added to
        // the same server.
        mMerchant = sServer.addMerchant("owner" + System.nanoTime() + "@shop.example", "Corner Shop", "GB", "GBP");
        mToken = sServer.issueToken(mMerchant, 3600);
        Reply<Merchant, PPError<MerchantManager.MerchantErrors>> bad = new Reply<>();
        // The composite string is parsed into Credentials, and any parse error would land in bad,
        // which must stay empty. The credentials take effect only when set on the next line.
        Credentials credentials = SDKCore.setCredentialsFromCompositeStrFromMidtierServer(mToken.sdkToken(), bad);
        assertNull(bad.error);
        SDKCore.setCredentials(credentials);
        Reply<Merchant, PPError<MerchantManager.MerchantErrors>> merchant = await(new Reply<Merchant, PPError<MerchantManager.MerchantErrors>>() {{
            AccessControlManagerImpl.getInstance().initializeMerchant(this);
        }});
        assertEquals(mMerchant.email, merchant.value.getEmail());
        // Initialising the merchant also makes it the MerchantManager's active merchant.
        assertEquals(merchant.value, PayPalHereSDK.getMerchantManager().getActiveMerchant());
        assertEquals("Corner Shop", merchant.value.getBusinessName());

        // the retail profile becomes the active merchant
        Reply<Merchant, PPError<PPError.BasicErrors>> retail = await(new Reply<Merchant, PPError<PPError.BasicErrors>>() {{
            ((MerchantManagerImpl) PayPalHereSDK.getMerchantManager()).loadMerchantInfo(this);
        }});
        assertEquals("GBP", retail.value.getMerchantCurrency().getCurrencyCode());
        // The phone number reads back as "44", the merchant's stored phone and "MOBILE" joined
        // without separators.
        assertEquals("44" + mMerchant.phone + "MOBILE", retail.value.getPhoneNumber());
        assertEquals(retail.value, PayPalHereSDK.getMerchantManager().getActiveMerchant());
    }

    @Test
    public void refreshesAnExpiredTokenOnTheNextCall() {
        // A token issued with 0 is already expired. Its refresh URL lets initializeMerchant obtain
        // a new token and still succeed.
        PaymentServer.Token expired = sServer.issueToken(mMerchant, 0);
        SDKCore.setCredentials(new OAuthCredentials(expired.accessToken, expired.refreshUrl(), "0"));
        Reply<Merchant, PPError<MerchantManager.MerchantErrors>> merchant = await(new Reply<Merchant, PPError<MerchantManager.MerchantErrors>>() {{
            AccessControlManagerImpl.getInstance().initializeMerchant(this);
        }});
        assertNotNull(String.valueOf(merchant.error), merchant.value);
        String token = ((OAuthCredentials) SDKCore.getCredentials()).getToken();
        // The stored credentials now hold a token different from the expired one, and they count
        // as valid.
        assertNotEquals(expired.accessToken, token);
        assertTrue(AccessControlManagerImpl.getInstance().isHavingValidCredentials());
    }

    @Test
    public void refreshesTheTokenEachTimeTheServerRefusesIt() {
        // Two passes, each with a fresh refused token, show that the refresh succeeds on every
        // refusal and not just the first.
        for (int i = 0; i < 2; i++) {
            PaymentServer.Token refused = sServer.issueToken(mMerchant, 0);
            SDKCore.setCredentials(new OAuthCredentials(refused.accessToken, refused.refreshUrl(), "3600"));
            Reply<Merchant, PPError<MerchantManager.MerchantErrors>> merchant = await(new Reply<Merchant, PPError<MerchantManager.MerchantErrors>>() {{
                AccessControlManagerImpl.getInstance().initializeMerchant(this);
            }});
            assertNotNull(String.valueOf(merchant.error), merchant.value);
        }
    }

    @Test
    public void getsAndSavesTheMerchantPreferences() {
        // The statement name is set on the server record before sign-in, so getMerchantPreferences
        // has a value to read back.
        mMerchant.statementName = "CORNER SHOP";
        final Merchant merchant = signIn();
        Reply<MerchantPreferences, PPError<PPError.BasicErrors>> read = await(new Reply<MerchantPreferences, PPError<PPError.BasicErrors>>() {{
            merchant.getMerchantPreferences(this);
        }});
        assertEquals("CORNER SHOP", read.value.getCCStatementName());
        Reply<Boolean, PPError<PPError.BasicErrors>> saved = await(new Reply<Boolean, PPError<PPError.BasicErrors>>() {{
            // The anonymous preferences supply only a statement name and a VAT ID. After saving,
            // both appear on the server's merchant record.
            merchant.saveMerchantPreferences(new MerchantPreferences() {
                public String getCCStatementName() {
                    return "CORNER SHOP SJ";
                }

                public String getVATID() {
                    return "US-123";
                }
            }, this);
        }});
        assertTrue(String.valueOf(saved.error), saved.value);
        assertEquals("CORNER SHOP SJ", mMerchant.statementName);
        assertEquals("US-123", mMerchant.vatId);
    }

    @Test
    public void checksInListsTheCustomersAndChecksOut() throws Exception {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(37.33);
        here.setLongitude(-121.89);
        signIn();
        // the SDK's location service hears the device's position
        ((LocationListener) SDKCore.getLocationService()).onLocationChanged(here);
        final MerchantManager merchants = PayPalHereSDK.getMerchantManager();
        Reply<Merchant, PPError<MerchantManager.MerchantErrors>> in = await(new Reply<Merchant, PPError<MerchantManager.MerchantErrors>>() {{
            merchants.checkinMerchant("Open till six", this);
        }});
        assertNull(String.valueOf(in.error), in.error);
        String locationId = in.value.getCheckedInMerchant().getLocationId();
        assertEquals("37.33", mMerchant.locations.get(0).latitude);

        // The server checks a customer in at the location id returned by check-in. The client list
        // must then hold exactly that one check-in.
        String checkinId = sServer.checkInCustomer(locationId, "Ann Buyer").checkinId;
        Reply<List<CheckedInClient>, PPError<MerchantManager.MerchantErrors>> clients = await(new Reply<List<CheckedInClient>, PPError<MerchantManager.MerchantErrors>>() {{
            merchants.getCheckedInClientsList(this);
        }});
        assertEquals(1, clients.value.size());
        assertEquals(checkinId, clients.value.get(0).getCheckInId());

        Reply<Merchant, PPError<MerchantManager.MerchantErrors>> out = await(new Reply<Merchant, PPError<MerchantManager.MerchantErrors>>() {{
            merchants.checkoutMerchant(this);
        }});
        assertNull(String.valueOf(out.error), out.error);
        // Check-out marks the server's first location CLOSED.
        assertEquals("CLOSED", mMerchant.locations.get(0).status);
    }

    @Test
    public void fetchesTheDeviceCompatibilityAndTheFeatureMap() {
        sServer.addSupportedDevice(Build.MANUFACTURER, Build.MODEL, true, false, true);
        sServer.setFeatureMap("{\"VERSION\":\"2.0\",\"GLOBAL\":{\"fhlem\":[]},\"ANDROID\":{\"minSDKVersion\":\"1.6.0\"},"
                + "\"US\":{\"CONTACTLESS_LIMIT\":\"100\"}}");
        // Clearing the credentials and calling init again makes the SDK fetch compatibility and
        // the feature map anew.
        SDKCore.setCredentials(null);
        SDKCore.init(RuntimeEnvironment.getApplication(), PaymentServer.SERVER_NAME);
        // until the server answers, the SDK works from its bundled map
        assertEquals("0", SDKFeatureMap.getInstance().getMinSDKVersion());
        await(new Reply<Boolean, Void>() {{
            // This Reply only carries the wait. The loop calls idleFor with it until the device is
            // in the compatibility list and the minimum SDK version reads "1.6.0", then reports
            // success.
            while (!DeviceCompatibilityServiceImpl.getInstance().getSwiperCompatibility().isDeviceFoundInList()
                    || !"1.6.0".equals(SDKFeatureMap.getInstance().getMinSDKVersion())) {
                idleFor(this);
            }
            onSuccess(true);
        }});
        // The swiper flags read back from the device entry added above.
        assertTrue(DeviceCompatibilityServiceImpl.getInstance().getSwiperCompatibility().isMagtekSupported());
        assertTrue(DeviceCompatibilityServiceImpl.getInstance().getSwiperCompatibility().isRoamG4XSupported());
        assertEquals("1.6.0", SDKFeatureMap.getInstance().getMinSDKVersion());
        signIn();
        // Once signed in, a device compatibility model is available.
        assertNotNull(SDKCore.getDeviceCompatibilityModel());
    }

    @Test
    public void aTrackingListenerHearsTheReceiptScreen() {
        final List<String> heard = new ArrayList<>();
        // Page views and links go into one list, so the order asserted below covers both kinds of
        // event.
        SDKCore.addTrackingListener(new TrackingListener() {
            public void onPageView(String pageName, Map<String, String> additionalInfo) {
                heard.add(pageName);
            }

            public void onLink(String linkName) {
                heard.add(linkName);
            }
        });
        signIn();
        final TransactionManagerImpl payments = (TransactionManagerImpl) PayPalHereSDK.getTransactionManager();
        payments.beginPayment(new BigDecimal("3.00"), null);
        await(new Reply<TransactionManager.PaymentResponse, PPError<TransactionManager.PaymentErrors>>() {{
            payments.processPayment(TransactionManager.PaymentType.Cash, new AppController(null), this);
        }});
        // Building the receipt screen after the cash payment and clicking its email button yields
        // the second event.
        ReceiptOptionsActivity receipt = Robolectric.buildActivity(ReceiptOptionsActivity.class).setup().get();
        receipt.findViewById(R.id.id_email_button).performClick();
        // Exactly two events arrive: the payment-complete page view first, then the event from the
        // email button. The message shows the whole list.
        assertEquals(heard.toString(), 2, heard.size());
        assertEquals("Transaction:PaymentComplete", heard.get(0));
        assertEquals("Receipt:EmailReceiptOptions", heard.get(1));
    }
}
