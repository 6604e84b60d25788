package com.paypal.merchant.sdk.internal.ui.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.paypal.merchant.sdk.R;

/**
 * Builds a dialog with the SDK layout that has a title, a message and a spinning progress bar,
 * but no buttons. setView must come first.
 */
public class SDKDialogBuilderWithNoButtonsAndProgressBar {

    private final AlertDialog.Builder mBuilder;
    private final ContextThemeWrapper mContext;
    private final int mTitleTextSizeId;
    private final int mMessageTextSizeId;
    private TextView mTitleView;
    private TextView mMessageView;
    private ProgressBar mProgressBar;

    public SDKDialogBuilderWithNoButtonsAndProgressBar(ContextThemeWrapper context) {
        this(context, 0, 0);
    }

    /**
     * @param titleTextSizeId   dimen resource for the title text size, or 0 for the layout's size
     * @param messageTextSizeId dimen resource for the message text size, or 0 for the layout's size
     */
    public SDKDialogBuilderWithNoButtonsAndProgressBar(ContextThemeWrapper context, int titleTextSizeId,
                                                       int messageTextSizeId) {
        mBuilder = new AlertDialog.Builder(context);
        mContext = context;
        mTitleTextSizeId = titleTextSizeId;
        mMessageTextSizeId = messageTextSizeId;
    }

    public void setView(Activity activity) {
        View view = activity.getLayoutInflater().inflate(R.layout.sdk_dialog, null);
        mTitleView = (TextView) view.findViewById(R.id.sdk_dlg_title);
        mMessageView = (TextView) view.findViewById(R.id.sdk_dlg_message);
        mProgressBar = (ProgressBar) view.findViewById(R.id.sdk_dlg_progress);
        if (mTitleTextSizeId > 0) {
            mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(mTitleTextSizeId));
        }
        if (mMessageTextSizeId > 0) {
            mMessageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(mMessageTextSizeId));
        }
        mBuilder.setView(view);
    }

    public void setTitle(String title) {
        mTitleView.setText(title);
        mTitleView.setVisibility(View.VISIBLE);
    }

    public void setMessage(String message) {
        mMessageView.setText(message);
        mMessageView.setVisibility(View.VISIBLE);
    }

    public void setProgressBarVisibility(boolean visible) {
        mProgressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setCancelable(boolean cancelable) {
        mBuilder.setCancelable(cancelable);
    }

    public AlertDialog create() {
        return mBuilder.create();
    }
}
