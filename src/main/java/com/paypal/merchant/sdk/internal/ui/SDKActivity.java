/*
 * Base activity for the SDK screens. onCreate asks isSessionValid whether setup can go ahead and,
 * if so, calls initComponents; otherwise it logs and calls the Application's onLowMemory instead.
 * Subclasses override the validity check and the init hooks, and their own onCreate code runs
 * after this setup.
 */
package com.paypal.merchant.sdk.internal.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;

import com.paypal.merchant.sdk.internal.util.Logging;

public class SDKActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        Logging.d(logTag(), "onCreate IN");
        if (isSessionValid()) {
            initComponents();
        } else {
            Logging.e("PPHSDK","LOW MEMORY IN SDK UI. Calling Application.onLowMemory()");
            getApplication().onLowMemory();
        }
    }

    protected boolean isSessionValid() {
        return true;
    }

    // base method, does nothing. Initalize member vars here instead of onCreate
    public void initComponents() {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        Logging.d(logTag(), "onConfigurationChanged IN");
        super.onConfigurationChanged(newConfig);
    }

    // base method, does nothing
    public void initLayout() {
    }

    /**
     * The tag is the runtime subclass's simple name, so log lines show the concrete activity.
     */
    private String logTag() {
        return this.getClass().getSimpleName();
    }
}
