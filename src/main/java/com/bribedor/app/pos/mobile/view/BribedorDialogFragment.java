/*
 * Wraps a content fragment supplied by the caller in a dialog window that has a title, a cancel
 * area and an apply icon. Setters store the title, icons, height mode, apply action, listeners and
 * content; nothing reads them until the dialog is shown. At that point onCreateDialog styles the
 * window, and onCreateView inflates bribedor_dialog_ll_fragment, nests the content through the
 * child fragment manager and wires the clicks. Dismiss and cancel are forwarded to the optional
 * listeners only after the base class has handled them.
 */
package com.bribedor.app.pos.mobile.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bribedor.app.pos.mobile.R;
import com.bribedor.app.pos.mobile.fragment.AbstractFragment;
import com.bribedor.app.view.BribedorTextView;

/**
 * Dialog Fragment of POS
 */
public class BribedorDialogFragment extends DialogFragment {

    /**
     * Public fields, null before onCreateView and replaced whenever the view is rebuilt, so a
     * reference kept across a rebuild points at views no longer shown.
     */
    public ImageView mImDialogCancel;
    public ImageView mImDialogApply;
    private BribedorTextView mTvDialogTitle;
    private AbstractFragment mFragmentContent;
    private String mDialogTitle;
    private boolean mDialogFullHeight;
    private View.OnClickListener mOnClickApply;
    /**
     * -1 keeps the icon defined in the layout; initDataLayout applies only values other than -1 as
     * drawable resources.
     */
    private int mIconCancel = -1;
    private int mIconApply = -1;
    private DialogInterface.OnDismissListener mOnDismissListener;
    private DialogInterface.OnCancelListener mOnCancelListener;
    private View mRootView;
    /**
     * The whole cancel container, not only its image, carries the dismiss click.
     */
    private RelativeLayout mRlDialogCancel;

    public void setFragmentContent(AbstractFragment mFragmentContent) {
        this.mFragmentContent = mFragmentContent;
    }

    public void setDialogTitle(String mDialogTitle) {
        this.mDialogTitle = mDialogTitle;
    }

    /**
     * Used once while the dialog window is created, so a value set after show leaves the current
     * window's height unchanged.
     */
    public void setDialogFullHeight(boolean mDialogFullHeight) {
        this.mDialogFullHeight = mDialogFullHeight;
    }

    public void setOnClickApply(View.OnClickListener mOnClickApply) {
        this.mOnClickApply = mOnClickApply;
    }

    public void setIconApply(int mIconApply) {
        this.mIconApply = mIconApply;
    }

    public void setIconCancel(int mIconCancel) {
        this.mIconCancel = mIconCancel;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener mOnDismissListener) {
        this.mOnDismissListener = mOnDismissListener;
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener mOnCancelListener) {
        this.mOnCancelListener = mOnCancelListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog mDialog = new Dialog(getActivity());
        // Feature requests have to come before setContentView; Android refuses them once content
        // has been added.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.bribedor_dialog_ll_fragment);
        initDialog(mDialog);
        return mDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view returned here becomes the dialog's content, replacing the layout set in
        // onCreateDialog, so the fields found below belong to the visible views.
        mRootView = inflater.inflate(R.layout.bribedor_dialog_ll_fragment, container, false);
        initLayout(mRootView);
        initDataLayout();
        initControlLayout();
        return mRootView;
    }

    private void initLayout(View view) {
        mRlDialogCancel = (RelativeLayout) view.findViewById(R.id.rl_dialog_cancel);
        mImDialogCancel = (ImageView) view.findViewById(R.id.im_dialog_cancel);
        mTvDialogTitle = (BribedorTextView) view.findViewById(R.id.tv_dialog_title);
        mImDialogApply = (ImageView) view.findViewById(R.id.im_dialog_apply);
    }

    private void initDataLayout() {
        // mFragmentContent, set before the first show, is placed into the container before the
        // title and icons are filled.
        addFragmentInDialog();
        mTvDialogTitle.setText(mDialogTitle);
        if (mIconApply != -1) {
            mImDialogApply.setImageResource(mIconApply);
        }

        if (mIconCancel != -1) {
            mImDialogCancel.setImageResource(mIconCancel);
        }

    }

    private void initDialog(Dialog mDialog) {
        // The window is always screen-wide; its height becomes the screen height when
        // mDialogFullHeight is true and wraps the content when it is false.
        mDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                mDialogFullHeight?WindowManager.LayoutParams.MATCH_PARENT:WindowManager.LayoutParams.WRAP_CONTENT);
        // A transparent background leaves only the layout's own drawing visible, without the
        // default dialog frame.
        mDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        mDialog.getWindow().getAttributes().windowAnimations = R.style.dialogAnimation;
    }

    private void addFragmentInDialog() {
        FragmentManager mFragmentManager = getChildFragmentManager();
        if (mFragmentContent == null) {
            // After recreation the child manager restores the content fragment itself.
            return;
        }
        FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
        // replace clears whatever fragment already sits in the container, and commit lets it run
        // after this view has been returned.
        mFragmentTransaction.replace(R.id.fr_dialog_fragment_content, mFragmentContent);
        mFragmentTransaction.commit();
    }

    // control layout
    private void initControlLayout() {
        mRlDialogCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss rather than cancel, so only mOnDismissListener fires for this tap.
                BribedorDialogFragment.this.dismiss();
            }
        });

        // A null mOnClickApply, which is the default, leaves the apply icon without any action.
        mImDialogApply.setOnClickListener(mOnClickApply);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The framework's dismiss handling runs before the caller's listener is told.
        super.onDismiss(dialog);
        if(mOnDismissListener!=null){
            mOnDismissListener.onDismiss(dialog);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Back or another cancel comes here first and then to onDismiss, so both stored listeners
        // fire for one cancel.
        super.onCancel(dialog);
        if(mOnCancelListener != null){
            mOnCancelListener.onCancel(dialog);
        }
    }

    /**
     * Static and based on system resources, so it works without an attached fragment; the result
     * is in pixels.
     */
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
}
