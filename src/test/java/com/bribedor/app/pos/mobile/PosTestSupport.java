package com.bribedor.app.pos.mobile;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.bribedor.app.pos.mobile.activity.LoginActivity;
import com.bribedor.app.pos.mobile.activity.MainActivity;
import com.bribedor.app.pos.mobile.activity.SelectStoreActivity;
import com.bribedor.app.pos.mobile.manager.BribedorManager;
import com.bribedor.standin.StandInServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Runs the app against the stand-in server: HTTP on a free port for typed domains, HTTPS on 443
 * for the demo button's host (the JVM maps it to 127.0.0.1 and trusts the stand-in's key).
 */
public final class PosTestSupport {
    private static StandInServer sServer;
    private static int sHttpPort;
    private static final List<ActivityController<?>> sActivities = new ArrayList<>();

    private PosTestSupport() {
    }

    public static void startStandIn(boolean demoHost) throws Exception {
        sServer = new StandInServer(new File(StandInServer.DATA_FILE));
        sHttpPort = sServer.listenHttp(0);
        if (demoHost) {
            sServer.listenHttps(443, new File(StandInServer.KEYSTORE_FILE), StandInServer.KEYSTORE_PASSWORD);
        }
    }

    public static void stopStandIn() {
        sServer.stop();
    }

    /** The stand-in started last, to read what it keeps in memory (e.g. placed orders). */
    public static StandInServer server() {
        return sServer;
    }

    public static String typedDomain() {
        return "http://127.0.0.1:" + sHttpPort;
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        sActivities.add(controller);
        idle();
        return controller.get();
    }

    /** Destroys the activities started, so that nothing of them stays on the event bus. */
    public static void destroyActivities() {
        for (ActivityController<?> controller : sActivities) {
            controller.pause().stop().destroy();
        }
        sActivities.clear();
        // the order manager lives as long as the process: no test starts with another's orders
        BribedorManager.getIntance().getListMultiOrder().clear();
    }

    public static LoginActivity launch() {
        Context context = RuntimeEnvironment.getApplication();
        return start(LoginActivity.class, context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    public static void signIn(LoginActivity login, String domain, String user, String password) {
        ((EditText) login.findViewById(R.id.edt_domain)).setText(domain);
        ((EditText) login.findViewById(R.id.edt_username)).setText(user);
        ((EditText) login.findViewById(R.id.edt_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
    }

    /** The demo button, up to the activity that sign-in starts. */
    public static Intent signInDemo(final LoginActivity login) {
        login.findViewById(R.id.tv_demo).performClick();
        return nextStarted(login);
    }

    /** Demo sign-in from the form, the first store, and the POS opened on its new order. */
    public static MainActivity openPos(LoginActivity login) {
        Intent selectStore = signInDemo(login);
        SelectStoreActivity stores = start(SelectStoreActivity.class, selectStore);
        stores.findViewById(R.id.btn_start).performClick();
        return start(MainActivity.class, nextStarted(stores));
    }

    public static Intent nextStarted(final Activity activity) {
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Runs the main looper until the condition holds (answers of the server arrive there). */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        fail("timed out waiting");
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for a dialog that is showing and returns its message. */
    public static String dialogMessage() {
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertNotNull(message);
        return message.getText().toString();
    }

    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    public static void clickRow(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, row);
        row.itemView.performClick();
        idle();
    }
}
