/*
 * Inflates R.layout.sdk_dialog and keeps its image, title, message and two button views, so a
 * caller can fill or hide each part and then build the AlertDialog around that one view. All view
 * fields stay null until setView runs, so any setter or hide method called before it throws
 * NullPointerException. Each content setter both sets its content and makes its view VISIBLE,
 * while each hide method sets GONE. create only wraps the builder and does not touch the views.
 */
package com.paypal.merchant.sdk.internal.ui.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.paypal.merchant.sdk.R;

/**
 * Builds a dialog with the SDK layout: an optional image, title and message, and up to two
 * buttons. setView must come first. The button listeners may still be set after create(),
 * because they go on the views of the created dialog.
 */
public class SDKDialogBuilderWithTwoButtons {

    /**
     * Made with the themed context passed in, so the dialog frame follows that theme; the content
     * view comes from the activity's inflater in setView.
     */
    private final AlertDialog.Builder mBuilder;
    private ImageView mImageView;
    private TextView mTitleView;
    private TextView mMessageView;
    private Button mPositiveButton;
    private Button mNegativeButton;

    public SDKDialogBuilderWithTwoButtons(ContextThemeWrapper context) {
        mBuilder = new AlertDialog.Builder(context);
    }

    /**
     * Inflates with a null parent because the dialog attaches the view later. Calling this again
     * replaces every view field and the builder's view, so text and listeners set on the earlier
     * view are lost.
     */
    public void setView(Activity activity) {
        View view = activity.getLayoutInflater().inflate(R.layout.sdk_dialog, null);
        mImageView = (ImageView) view.findViewById(R.id.sdk_dlg_image);
        mTitleView = (TextView) view.findViewById(R.id.sdk_dlg_title);
        mMessageView = (TextView) view.findViewById(R.id.sdk_dlg_message);
        mPositiveButton = (Button) view.findViewById(R.id.sdk_dlg_positive);
        mNegativeButton = (Button) view.findViewById(R.id.sdk_dlg_negative);
        mBuilder.setView(view);
    }

    public void setTitle(String title) {
        mTitleView.setText(title);
        mTitleView.setVisibility(View.VISIBLE);
    }

    public void hideTitle() {
        mTitleView.setVisibility(View.GONE);
    }

    public void setMessage(String message) {
        mMessageView.setText(message);
        mMessageView.setVisibility(View.VISIBLE);
    }

    public void hideMessage() {
        mMessageView.setVisibility(View.GONE);
    }

    public void setmImageView(Drawable image) {
        mImageView.setImageDrawable(image);
        mImageView.setVisibility(View.VISIBLE);
    }

    public void hideImage() {
        mImageView.setVisibility(View.GONE);
    }

    public void setPositiveButtonClickListener(String text, View.OnClickListener listener) {
        setButton(mPositiveButton, text, listener);
    }

    public void hidePositiveButton() {
        mPositiveButton.setVisibility(View.GONE);
    }

    public void setNegativeButtonClickListener(String text, View.OnClickListener listener) {
        setButton(mNegativeButton, text, listener);
    }

    public void hideNegativeButton() {
        mNegativeButton.setVisibility(View.GONE);
    }

    public void setCancelable(boolean cancelable) {
        mBuilder.setCancelable(cancelable);
    }

    /**
     * Runs when the dialog is cancelled, not when it is dismissed; with setCancelable(false) the
     * back key no longer cancels it.
     */
    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        mBuilder.setOnCancelListener(listener);
    }

    public AlertDialog create() {
        return mBuilder.create();
    }

    /**
     * These are plain View listeners on buttons inside the custom view, not AlertDialog buttons,
     * so a click does not dismiss the dialog by itself; the listener must do that if needed.
     */
    private void setButton(Button button, String text, View.OnClickListener listener) {
        button.setText(text);
        button.setOnClickListener(listener);
        button.setVisibility(View.VISIBLE);
    }
}
