package com.bribedor.app.lib.context;

import android.app.Activity;

/**
 * Holds the activity the services and controllers work for.
 */
public class BribedorContext {
    private Activity mActivity;

    public Activity getActivity() {
        return mActivity;
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }
}
