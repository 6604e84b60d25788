/*
 * Builds the click and keyboard handlers for the screen shown after checkout, where the user
 * either starts a new order or asks for an email to be sent to a typed address. The send button
 * and the keyboard action share one path: the field must hold non-empty trimmed text, then the
 * trimmed address goes to the controller and the keyboard is hidden. The controller is bound
 * through setCheckoutSuccessController, which must run before any send, and it is given this
 * listener back so it can reach the progress dialog and result methods. The progress dialog is
 * kept in a field and reused on later sends.
 */
package com.bribedor.app.pos.mobile.listener;

import android.app.ProgressDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.bribedor.app.lib.listener.AbstractListener;
import com.bribedor.app.pos.mobile.R;
import com.bribedor.app.pos.mobile.controller.CheckoutSuccessController;
import com.bribedor.app.pos.mobile.event.MenuRightUpdateOrderEvent;
import com.bribedor.app.pos.mobile.manager.BusManager;
import com.bribedor.app.pos.mobile.manager.BribedorManager;
import com.bribedor.app.util.AnimationView;
import com.bribedor.app.util.DialogUtil;
import com.bribedor.app.util.StringUtil;

/**
 * CheckoutSuccessFragmentListener Class
 */
public class CheckoutSuccessFragmentListener extends AbstractListener {

    /**
     * Receives the address to send to; null until setCheckoutSuccessController runs, so no send
     * handler may fire before that.
     */
    private CheckoutSuccessController mCheckoutSuccessController;

    /**
     * Created by the first showProgessLoading call and reused afterwards; stays null if no send
     * was ever started.
     */
    private ProgressDialog mProgressDialog;

    /**
     * set CheckoutSuccessController
     *
     * @param mCheckoutSuccessController
     */
    public void setCheckoutSuccessController(CheckoutSuccessController mCheckoutSuccessController) {
        this.mCheckoutSuccessController = mCheckoutSuccessController;
        // Passing this listener back lets the controller reach the dialog and notification methods
        // below.
        this.mCheckoutSuccessController.setListener(this);
    }

    /**
     * process when user click new order
     *
     * @return OnClickListener
     */
    public View.OnClickListener getOnClickNewOrder() {
        View.OnClickListener onClickNewOrder = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Home is popped back to first, then the current order is replaced, and only then
                // is the update event posted, so subscribers read the new order.
                BribedorManager.getIntance().popBackToHome();
                BribedorManager.getIntance().removeAndAddNewOrder();
                postMenuRightUpdateOrderEvent();
            }
        };
        return onClickNewOrder;
    }

    /**
     * process when user click send email
     *
     * @param mEdtEmail
     * @return OnClickListener
     */
    public View.OnClickListener getOnSendEmail(final EditText mEdtEmail) {
        View.OnClickListener onSendEmail = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shares requestSendEmail with the keyboard handler, so both entry points validate
                // the same way.
                requestSendEmail(mEdtEmail);
            }
        };
        return onSendEmail;
    }

    /**
     * process when user on editor email
     *
     * @param mEdtEmail
     * @return OnEditorActionListener
     */
    public TextView.OnEditorActionListener getOnEditorEmail(final EditText mEdtEmail) {
        TextView.OnEditorActionListener onEditorEmail = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                boolean result;
                // R.id.send_email, IME_NULL (sent for the Enter key) and IME_ACTION_DONE all
                // trigger a send; returning true consumes the action, while any other action
                // returns false so default handling continues.
                if (actionId == R.id.send_email ||
                        actionId == EditorInfo.IME_NULL ||
                        actionId == EditorInfo.IME_ACTION_DONE) {
                    requestSendEmail(mEdtEmail);
                    result = true;
                } else {
                    result = false;
                }
                return result;
            }
        };
        return onEditorEmail;
    }

    /**
     * action request send email
     *
     * @param mEdtEmail
     */
    private void requestSendEmail(EditText mEdtEmail) {
        // Nothing is sent for a blank field; validation has already set the error and focus.
        boolean mValid = validControlValue(mEdtEmail);
        if (mValid) {
            /** get data */
            String mEmail = mEdtEmail.getText().toString().trim();
            /** send email */
            mCheckoutSuccessController.doInputSendEmail(mEmail);
            /** hidden keyboard */
            AnimationView.hiddenKeyboard(mEdtEmail);
        }
    }

    /**
     * post MenuRightUpdateOrderEvent
     */
    private void postMenuRightUpdateOrderEvent() {
        MenuRightUpdateOrderEvent mMenuRightUpdateOrderEvent = new MenuRightUpdateOrderEvent();
        BusManager.post(mMenuRightUpdateOrderEvent);
    }

    /**
     * valid controls value
     *
     * @param mEdtEmail
     * @return boolean
     */
    private boolean validControlValue(EditText mEdtEmail) {
        // Trimming makes whitespace-only input, such as three spaces, count as empty.
        String mEmail = mEdtEmail.getText().toString().trim();
        if (TextUtils.isEmpty(mEmail)) {
            mEdtEmail.setError(mContext.getString(R.string.err_field_required));
            mEdtEmail.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * show notification when send email
     *
     * @param isSuccess
     * @param mMessage
     */
    public void showNotifiSendEmail(boolean isSuccess, String mMessage) {
        String message;
        if (isSuccess) {
            // On success a non-empty caller message wins over the default text; on failure the
            // message argument is ignored and the generic error string is shown.
            if (!StringUtil.isNullOrEmpty(mMessage)) {
                message = mMessage;
            } else {
                message = mContext.getString(R.string.checkout_success_send_email);
            }
        } else {
            message = mContext.getString(R.string.err_send_email);
        }

        DialogUtil.confirm(mContext, message, R.string.done);
    }

    /**
     * show progress loading when send Email
     */
    public void showProgessLoading() {
        // The dialog is created on the first call, then kept in the field and shown again on
        // later calls.
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog.show(mContext, null,
                    mContext.getString(R.string.checkout_success_sending_email), true);
        } else {
            mProgressDialog.show();
        }
        // Applied on every call, whether the dialog was just created or reused, so touching
        // outside it does not close it while sending.
        mProgressDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * dismiss dialog
     */
    public void dismissDialog() {
        // Does nothing when no dialog has been shown yet.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }
}
