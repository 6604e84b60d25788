package com.bribedor.app.lib.listener;

import android.content.Context;
import android.widget.Toast;

/**
 * Base of the screen listeners: holds the context and reports errors.
 */
public abstract class AbstractListener {
    protected Context mContext;

    public void setContext(Context context) {
        mContext = context;
    }

    public void showErrorMsg(String strMsg) {
        if (mContext != null) {
            Toast.makeText(mContext, strMsg, Toast.LENGTH_LONG).show();
        }
    }
}
