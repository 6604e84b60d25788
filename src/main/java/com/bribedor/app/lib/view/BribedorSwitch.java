/*
 * SwitchCompat that remembers its listener so setCheckedSilent can detach it, change the state and
 * reattach it, letting code set the switch without the listener reacting.
 */
package com.bribedor.app.lib.view;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * Switch that can also be set without notifying its listener.
 */
public class BribedorSwitch extends SwitchCompat {
    private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener;

    public BribedorSwitch(Context context) {
        super(context);
    }

    public BribedorSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BribedorSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        // Kept here because CompoundButton has no public getter for this listener.
        mOnCheckedChangeListener = listener;
        super.setOnCheckedChangeListener(listener);
    }

    public void setCheckedSilent(boolean checked) {
        // Order matters: clearing first keeps setChecked from calling the listener, and restoring
        // afterwards keeps later user toggles reported.
        super.setOnCheckedChangeListener(null);
        setChecked(checked);
        super.setOnCheckedChangeListener(mOnCheckedChangeListener);
    }
}
