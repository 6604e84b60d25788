/*
 * Drives the login screen end to end under Robolectric. Each test launches a LoginActivity through
 * PosTestSupport and submits a domain, a user and a password. It then checks the dialog that
 * follows, the stored configuration, and whether another activity was started. The class hooks
 * call startStandIn once before all tests and stopStandIn once after them. Every test's activities
 * are destroyed when it ends, so each test's launch() begins with no screen left over from another
 * test.
 */
package com.bribedor.app.pos.mobile;

import static com.bribedor.app.pos.mobile.PosTestSupport.dialogMessage;
import static com.bribedor.app.pos.mobile.PosTestSupport.launch;
import static com.bribedor.app.pos.mobile.PosTestSupport.signIn;
import static com.bribedor.app.pos.mobile.PosTestSupport.typedDomain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.bribedor.app.pos.mobile.activity.LoginActivity;
import com.bribedor.app.util.ConfigUtil;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Jobs 1 and 3 (a typed domain), and a wrong password.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @BeforeClass
    public static void startStandIn() throws Exception {
        // Runs once for the whole class. The false argument is passed to
        // PosTestSupport.startStandIn as it stands.
        PosTestSupport.startStandIn(false);
    }

    @AfterClass
    public static void stopStandIn() {
        PosTestSupport.stopStandIn();
    }

    @After
    public void destroyActivities() {
        PosTestSupport.destroyActivities();
    }

    @Test
    public void signInEndsOnTheActiveKeyRefusal() {
        LoginActivity login = launch();
        // Correct credentials do not lead to a new screen. The flow ends on the active-key refusal
        // dialog, with the staff stored and the active-key check flag cleared.
        signIn(login, typedDomain(), "cashier", "till-2-pass");

        assertEquals(login.getString(R.string.err_active_key), dialogMessage());
        assertFalse(ConfigUtil.isCheckActiveKey());
        assertEquals("Carl Cashier", ConfigUtil.getStaff().getStaffName());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void theFormRemembersDomainAndUser() {
        signIn(launch(), typedDomain(), "cashier", "till-2-pass");
        // Reads the first sign-in's dialog before the form is launched again. Its text is not
        // checked here.
        dialogMessage();

        LoginActivity again = launch();
        // The relaunched form refills the domain with a trailing slash added, refills the
        // username, and leaves the password empty.
        assertEquals(typedDomain() + "/", ((EditText) again.findViewById(R.id.edt_domain)).getText().toString());
        assertEquals("cashier", ((EditText) again.findViewById(R.id.edt_username)).getText().toString());
        assertEquals("", ((EditText) again.findViewById(R.id.edt_password)).getText().toString());
    }

    @Test
    public void aWrongPasswordIsRefused() {
        LoginActivity login = launch();
        signIn(login, typedDomain(), "cashier", "wrong");

        assertEquals(login.getString(R.string.login_error_incorrect_password), dialogMessage());
        // A refused password keeps the user on the login screen, so no activity is started.
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
