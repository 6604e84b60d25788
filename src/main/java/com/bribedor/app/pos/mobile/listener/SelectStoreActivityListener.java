/*
 * Turns the start button on the store-selection screen into a move to the main screen.
 */
package com.bribedor.app.pos.mobile.listener;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.bribedor.app.lib.listener.AbstractListener;
import com.bribedor.app.pos.mobile.activity.MainActivity;

public class SelectStoreActivityListener extends AbstractListener {
    public View.OnClickListener getOnClickStart(final Activity mActivity) {
        View.OnClickListener onClickStart = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //navigaton to main activity
                navigationToMainActivity(mActivity);
            }
        };
        return onClickStart;
    }

    /**
     * finish closes the selection activity after starting the main one, so Back from the main
     * screen does not return to store selection.
     */
    private void navigationToMainActivity(Activity mActivity) {
        Intent intent = new Intent(mContext, MainActivity.class);
        mActivity.startActivity(intent);
        mActivity.finish();
    }
}
