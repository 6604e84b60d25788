/*
 * Tests the SDK's error dialogs: how server errors are mapped to payment error codes and shown,
 * and how the screen-based payment flow turns a too-small amount or a missing network into a
 * dialog and then an error reply. It uses the `ScreenTest` helpers `mHost`, `mTill`, `started`,
 * `awaitDialog`, `dialogText`, `press` and `until`, and the test server `sServer`.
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
import com.paypal.merchant.sdk.domain.PPError;
import com.paypal.merchant.sdk.internal.LibraryErrors;
import com.paypal.merchant.sdk.internal.errormapper.TransactionManagerErrorMapper;
import com.paypal.merchant.sdk.internal.exception.ServiceError;
import com.paypal.merchant.sdk.internal.ui.dialogs.SDKUIAlertDialogPresenter.SDKDialogListenerAdapter;
import com.paypal.merchant.sdk.internal.ui.dialogs.SDKUIDialogView;
import com.paypal.merchant.sdk.internal.ui.swipe.SwipePaymentActivity;

import java.math.BigDecimal;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ScreenDialogTest extends ScreenTest {

    @Test
    public void showsTheMappedMessageOfAServerErrorUntilItsButtonIsPressed() {
        // The API error 580046 is first turned into a library error by `mapApiErrors`, and the
        // mapper then gives the payment error that is asserted next.
        PPError<PaymentErrors> error = TransactionManagerErrorMapper.getInstance()
                .getError(LibraryErrors.mapApiErrors(new ServiceError("580046", "Duplicate invoice number", "")));
        assertEquals(PaymentErrors.InvalidInvoiceDetail, error.getErrorCode());
        // A one-element array, so the anonymous listener can count presses while the local
        // variable stays effectively final.
        final int[] pressed = new int[1];
        new SDKUIDialogView().showServerErrorMessage(mHost, error, new SDKDialogListenerAdapter() {
            @Override
            public void onPositiveButtonClick() {
                pressed[0]++;
            }
        });
        awaitDialog("Payment failed / Invoice number already exists");
        press(R.id.sdk_dlg_positive);
        // The positive button closes the dialog, and the listener ran exactly once.
        assertNull(dialogText());
        assertEquals(1, pressed[0]);

        // Built directly with the `PayError` category instead of going through `mapApiErrors`.
        PPError<PaymentErrors> declined = TransactionManagerErrorMapper.getInstance()
                .getError(new ServiceError("x", "declined", "", LibraryErrors.CommonErrors.PayError));
        assertEquals(PaymentErrors.PaymentDeclined, declined.getErrorCode());
        // With a null listener the dialog is still shown.
        new SDKUIDialogView().showServerErrorMessage(mHost, declined, null);
        awaitDialog("Payment failed / Something went wrong");
    }

    @Test
    public void anAmountBelowTheCardMinimumIsRefusedWithADialog() {
        signIn();
        // 0.50 is below the card minimum shown in the dialog, $1.00.
        payments().beginPayment(new BigDecimal("0.50"), mTill);
        payments().setCardData(swipedCard(PaymentJobsTest.VISA));
        Reply<PaymentResponse, PPError<PaymentErrors>> paid = new Reply<>();
        payments().processPaymentWithSDKUI(PaymentType.CardReader, paid);

        SwipePaymentActivity screen = started(SwipePaymentActivity.class);
        until(() -> dialogText() != null && dialogText().startsWith("Amount too low / The minimum amount is "));
        assertTrue(dialogText().endsWith("$1.00"));
        // The reply is still open while the dialog is up; the error comes only after the button
        // press.
        assertFalse(paid.mDone);
        press(R.id.sdk_dlg_positive);
        assertEquals(PaymentErrors.AmountTooLow, paid.error.getErrorCode());
        assertTrue(screen.isFinishing());
        // The amount is refused on the device: the server log has no MerchantTakePayment request.
        assertFalse(sServer.log().toString(), sServer.log().toString().contains("MerchantTakePayment"));
    }

    @Test
    public void aPaymentWithoutNetworkOffersARetryAndCancelling() {
        signIn();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        payments().beginPayment(new BigDecimal("5.00"), mTill);
        // Network is removed after `beginPayment`, so only the payment step meets the missing
        // connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Reply<PaymentResponse, PPError<PaymentErrors>> paid = new Reply<>();
        payments().processPaymentWithSDKUI(PaymentType.Cash, paid);

        SwipePaymentActivity screen = started(SwipePaymentActivity.class);
        awaitDialog("No network / Try again?");
        // Positive retries, but the network is still gone, so the same dialog comes back.
        press(R.id.sdk_dlg_positive);
        awaitDialog("No network / Try again?");
        // Negative cancels, which ends the payment with the no-network error.
        press(R.id.sdk_dlg_negative);
        assertEquals(PaymentErrors.TransactionCancelledBecauseOfNoNetwork, paid.error.getErrorCode());
        assertTrue(screen.isFinishing());
    }
}
