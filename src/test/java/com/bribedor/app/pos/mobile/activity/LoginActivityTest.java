/*
 * Checks that the app's launch intent opens LoginActivity. It also checks that submitting the form
 * with an empty domain marks only the domain field as required and sends nothing. The form stays
 * visible and the progress bar stays gone.
 */
package com.bribedor.app.pos.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.bribedor.app.pos.mobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void launcherOpensLoginFormAndAnEmptyDomainIsRefusedWithoutSending() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The intent comes from the package manager, so this fails if the launcher entry names
        // another activity.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());

        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        EditText domain = (EditText) activity.findViewById(R.id.edt_domain);
        domain.setText("");
        ((EditText) activity.findViewById(R.id.edt_username)).setText("cashier");
        ((EditText) activity.findViewById(R.id.edt_password)).setText("secret");

        activity.findViewById(R.id.btn_login).performClick();
        // Idling the main looper runs any work the click posted, so the assertions below see the
        // state after validation.
        shadowOf(Looper.getMainLooper()).idle();

        // getError returns a CharSequence, so String.valueOf turns it into a String for
        // comparison. It gives "null" if no error was set.
        assertEquals(activity.getString(R.string.err_field_required), String.valueOf(domain.getError()));
        // Only the empty field gets an error; the filled username is left untouched.
        assertNull(((EditText) activity.findViewById(R.id.edt_username)).getError());
        // nothing was sent: the form stays and the progress bar never shows
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_login_form).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.probar_loading).getVisibility());
    }
}
