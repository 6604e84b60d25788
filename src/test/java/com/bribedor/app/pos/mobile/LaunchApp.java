/*
 * Launches the app the way a device would, without asserting anything. It resolves the launcher
 * activity from the manifest, starts it through PosTestSupport and hands each screen to show.
 * Optionally it then follows the intents each screen starts through the demo sign-in, store
 * selection and the POS. show prints each screen's visible texts depth-first and tries to save a
 * PNG of its decor view. The server and activity lifecycle match DemoHostTest: one server per
 * class, activities destroyed after each test.
 */
package com.bribedor.app.pos.mobile;

import static com.bribedor.app.pos.mobile.PosTestSupport.idle;
import static com.bribedor.app.pos.mobile.PosTestSupport.nextStarted;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the app as its host does: the stand-in server, then the manifest's launcher activity.
 * Prints the texts of each screen and writes a screenshot of it to target/screens/. With
 * -Dlaunch.demo=true it goes on through the demo sign-in, the store choice and the POS.
 * Not a test of its own (no "Test" in its name): run it with -Dtest=LaunchApp.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @BeforeClass
    public static void startStandIn() throws Exception {
        PosTestSupport.startStandIn(true);
        // The typed domain is plain HTTP on a free port. The demo host is served over HTTPS by the
        // same server.
        System.out.println("stand-in: " + PosTestSupport.typedDomain() + " and https://demo-store.example");
    }

    @AfterClass
    public static void stopStandIn() {
        PosTestSupport.stopStandIn();
    }

    @After
    public void destroyActivities() {
        PosTestSupport.destroyActivities();
    }

    /**
     * The launcher class is found by name from the package manager's launch intent, so a manifest
     * change is followed without editing this code.
     */
    @Test
    public void launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity screen = PosTestSupport.start(
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher);
        show("login", screen);
        // Boolean.getBoolean reads a system property and is true only when its value is "true",
        // ignoring case.
        if (Boolean.getBoolean("launch.demo")) {
            screen.findViewById(R.id.tv_demo).performClick();
            // Each step takes the intent the current screen started, after up to 15 seconds of
            // looper polling, and starts that class with it.
            Intent next = nextStarted(screen);
            screen = PosTestSupport.start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
            show("select-store", screen);
            screen.findViewById(R.id.btn_start).performClick();
            next = nextStarted(screen);
            screen = PosTestSupport.start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
            // Extra looper run so that work queued by the POS screen, such as server answers,
            // shows before the texts are printed.
            idle();
            show("pos", screen);
        }
    }

    private static void show(String name, Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName() + " shows:");
        printTexts(root);
        // Relative path, resolved against the working directory the tests run in.
        File file = new File("target/screens/" + name + ".png");
        try {
            file.getParentFile().mkdirs();
            // A decor view that was never given a size makes createBitmap throw
            // IllegalArgumentException, a RuntimeException caught below.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("   screenshot: " + file.getAbsolutePath());
        } catch (RuntimeException | LinkageError e) {
            System.out.println("   no screenshot (" + e + ")");
        }
    }

    private static void printTexts(View view) {
        // isShown also checks every ancestor, so a hidden container skips its whole subtree.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Prefers the text, then the hint in parentheses, and prints nothing when both are
            // empty or absent.
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : text.getHint() != null ? "(" + text.getHint() + ")" : "";
            if (!shown.isEmpty()) {
                System.out.println("   " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
