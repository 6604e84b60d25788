package com.paypal.merchant.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.paypal.merchant.sdk.domain.SecureCreditCard;
import com.paypal.merchant.sdk.internal.TransactionManagerImpl;
import com.paypal.merchant.sdk.internal.ui.dialogs.SDKUIAlertDialogPresenter;
import com.paypal.merchant.sdk.internal.ui.signature.SignatureActivity;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Runs the SDK's own screens from the calls an app makes: the app's screen starts them, and each
 * screen the SDK starts next is built from its intent.
 */
public abstract class ScreenTest extends SdkJobTest {
    protected Activity mHost;
    protected AppController mTill;

    @Before
    public void openTheAppsScreen() {
        mHost = Robolectric.buildActivity(Activity.class).setup().get();
        mTill = new AppController(mHost);
    }

    /** The SDK keeps its dialog across tests: close it while its screen still exists. */
    @After
    public void closeTheDialog() {
        SDKUIAlertDialogPresenter.getDialogPresenter().closeDialog();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static TransactionManagerImpl payments() {
        return (TransactionManagerImpl) PayPalHereSDK.getTransactionManager();
    }

    /** A card as an audio-jack swiper reads it: the keyed card's data, from a MAGTEK reader. */
    protected static SecureCreditCard swipedCard(String number) {
        SecureCreditCard keyed = keyedCard(number);
        return (SecureCreditCard) Proxy.newProxyInstance(SecureCreditCard.class.getClassLoader(), new Class<?>[]{SecureCreditCard.class},
                (proxy, method, args) -> method.getName().equals("getDataSourceType") ? SecureCreditCard.DataSourceType.MAGTEK
                        : method.getName().equals("copy") ? proxy : method.invoke(keyed, args));
    }

    /** Waits for the next screen that the SDK starts, checks its class and builds it from the intent. */
    protected static <A extends Activity> A started(Class<A> type) {
        Intent[] intent = new Intent[1];
        until(() -> (intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(type.getName(), intent[0].getComponent().getClassName());
        A screen = Robolectric.buildActivity(type, intent[0]).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    protected static void until(BooleanSupplier condition) {
        until(10000, condition);
    }

    protected static void until(long millis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                fail("timed out; last dialog: " + dialogText());
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** Clicks the view of the screen that shows that text. */
    protected static void click(Activity screen, String label) {
        ArrayList<View> found = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        assertEquals(label, 1, found.size());
        found.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Draws a stroke on the signature pad. */
    protected static void sign(SignatureActivity signature) {
        View pad = ((ViewGroup) signature.findViewById(R.id.sdk_signature_pad)).getChildAt(0);
        long now = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 60, 30, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 90, MotionEvent.ACTION_UP, 60, 30, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The dialog in front, "title / message", or null when none is showing. */
    protected static String dialogText() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        View root = dialog.getWindow().getDecorView();
        return shown(root, R.id.sdk_dlg_title) + " / " + shown(root, R.id.sdk_dlg_message);
    }

    private static String shown(View root, int id) {
        View view = root.findViewById(id);
        return view == null || view.getVisibility() != View.VISIBLE ? "" : text(root, id);
    }

    /** Waits for a dialog with that text. */
    protected static void awaitDialog(String text) {
        until(() -> text.equals(dialogText()));
    }

    /** Presses a button (R.id.sdk_dlg_positive or sdk_dlg_negative) of the dialog in front. */
    protected static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView().findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
