package com.bribedor.app.pos.mobile.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bribedor.app.pos.mobile.R;
import com.bribedor.app.view.BribedorTextView;

/**
 * Dialog of POS 
 */
public class BribedorDialog extends Dialog {

    /**
     * The setters only store values. onCreate reads them once, so configure the dialog before the
     * first show().
     */
    private ImageView mImDialogCancel;
    private ImageView mImDialogApply;
    private BribedorTextView mTvDialogTitle;
    private FrameLayout mFrDialogContent;
    private View mViewContent;
    private String mDialogTitle;

    public BribedorDialog(Context context) {
        super(context);
    }

    public BribedorDialog(Context context, int themeResId) {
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
    protected BribedorDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Set content show in dialog
     * @param mViewContent
     */
    public void setViewContent(View mViewContent) {
        this.mViewContent = mViewContent;
    }

    /**
     * Set dialog title
     * @param mDialogTitle
     */
    public void setDialogTitle(String mDialogTitle) {
        this.mDialogTitle = mDialogTitle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This must run before setContentView, or the window throws. It removes the default title
        // bar, so the layout's own title row is the only one.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bribedor_dialog);
        initDialog();
        initLayout();
        initDataLayout();
        addContentToDialog();
        actionClickCancel();
    }

    private void initDialog(){
        // This runs after setContentView. The window fills the screen, and the transparent
        // background lets the layout draw its own frame.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        getWindow().getAttributes().windowAnimations = R.style.dialogAnimation;
    }

    private void initLayout() {
        mImDialogCancel = (ImageView) findViewById(R.id.im_dialog_cancel);
        mTvDialogTitle = (BribedorTextView) findViewById(R.id.tv_dialog_title);
        mImDialogApply = (ImageView) findViewById(R.id.im_dialog_apply);
        mFrDialogContent = (FrameLayout) findViewById(R.id.fr_dialog_content);
    }

    private void initDataLayout(){
        // A null title shows as empty text.
        mTvDialogTitle.setText(mDialogTitle);
    }

    private void addContentToDialog(){
        // With no content view, the frame stays empty. A view that already has a parent makes
        // addView throw.
        if(mViewContent != null){
            mFrDialogContent.addView(mViewContent);
        }
    }

    private void actionClickCancel(){
        mImDialogCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is a plain dismiss, not a cancel, so an OnCancelListener is not called from
                // this button.
                BribedorDialog.this.dismiss();
            }
        });
    }
}
