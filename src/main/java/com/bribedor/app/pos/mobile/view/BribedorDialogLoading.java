package com.bribedor.app.pos.mobile.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.bribedor.app.pos.mobile.R;

/**
 * Full screen loading dialog
 */
public class BribedorDialogLoading extends Dialog {

    /**
     * This is a full-screen overlay with no buttons. It stays until dismiss() is called, or until
     * back press cancels it unless setCancelable(false) is used.
     */
    private RelativeLayout mRlLoading;

    public BribedorDialogLoading(Context context) {
        super(context);
    }

    public BribedorDialogLoading(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Creates a dialog window that uses the default dialog theme.
     * <p>
     * The supplied {@code context} is used to obtain the window manager and
     * base theme used to present the dialog.
     *
     * @param context the context in which the dialog should run
     * @param cancelable whether the dialog can be canceled
     * @param cancelListener the listener to call when the dialog is canceled
     */
    protected BribedorDialogLoading(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bribedor_dialog_loading);
        initDialog();
        initLayout();
        initControlLayout();
    }

    private void initDialog(){
        // The window fills the screen with a transparent background, so the layout alone decides
        // what covers the content behind.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        // Dimming is off, so the screen behind stays at full brightness under the overlay.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    private void initLayout() {
        mRlLoading = (RelativeLayout) findViewById(R.id.rl_loading);
    }

    private void initControlLayout() {
        // A null listener still makes the view clickable, so taps on the overlay are consumed and
        // do nothing.
        mRlLoading.setOnClickListener(null);

    }
}
