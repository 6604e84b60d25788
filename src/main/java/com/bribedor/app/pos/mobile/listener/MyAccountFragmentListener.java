package com.bribedor.app.pos.mobile.listener;

import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.bribedor.app.lib.listener.AbstractListener;
import com.bribedor.app.lib.model.staff.Staff;
import com.bribedor.app.pos.mobile.R;
import com.bribedor.app.pos.mobile.controller.MyAccountController;
import com.bribedor.app.pos.mobile.event.UpdateStaffEvent;
import com.bribedor.app.pos.mobile.manager.BusManager;
import com.bribedor.app.pos.mobile.manager.BribedorManager;
import com.bribedor.app.util.AnimationView;
import com.bribedor.app.util.DialogUtil;
import com.bribedor.app.util.StringUtil;
import com.bribedor.app.view.BribedorEditText;

/**
 * MyAccountFragmentListener
 *
 */
public class MyAccountFragmentListener extends AbstractListener {

    /**
     * Controller that sends the account changes. It must be set before the Apply button is used.
     */
    private MyAccountController mMyAccountController;

    /**
     * All these views must be set before the Apply, validation or loading methods run.
     */
    private BribedorEditText mEdtStaffName;
    private BribedorEditText mEdtOldPassword;
    private BribedorEditText mEdtNewPassword;
    private BribedorEditText mEdtConfirmPassword;
    private RelativeLayout mRlLoading;

    /**
     * Sets my account controller.
     *
     * @param mMyAccountController the m my account controller
     */
    public void setMyAccountController(MyAccountController mMyAccountController) {
        this.mMyAccountController = mMyAccountController;
        // Registers this listener so the controller can report results back here.
        this.mMyAccountController.setListener(this);
    }

    /**
     * Sets edt staff name.
     *
     * @param mEdtStaffName the m edt staff name
     */
    public void setEdtStaffName(BribedorEditText mEdtStaffName) {
        this.mEdtStaffName = mEdtStaffName;
    }

    /**
     * Sets edt old password.
     *
     * @param mEdtOldPassword the m edt old password
     */
    public void setEdtOldPassword(BribedorEditText mEdtOldPassword) {
        this.mEdtOldPassword = mEdtOldPassword;
    }

    /**
     * Sets edt new password.
     *
     * @param mEdtNewPassword the m edt new password
     */
    public void setEdtNewPassword(BribedorEditText mEdtNewPassword) {
        this.mEdtNewPassword = mEdtNewPassword;
    }

    /**
     * Sets edt confirm password.
     *
     * @param mEdtConfirmPassword the m edt confirm password
     */
    public void setEdtConfirmPassword(BribedorEditText mEdtConfirmPassword) {
        this.mEdtConfirmPassword = mEdtConfirmPassword;
    }

    /**
     * Sets rl loading.
     *
     * @param mRlLoading the m rl loading
     */
    public void setRlLoading(RelativeLayout mRlLoading) {
        this.mRlLoading = mRlLoading;
    }

    /**
     * Gets on click toolbar back.
     *
     * @return the on click toolbar back
     */
    public View.OnClickListener getOnClickToolbarBack() {
        View.OnClickListener onClickToolbarBack = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BribedorManager.getIntance().popBackStack();
            }
        };
        return onClickToolbarBack;
    }

    /**
     * Gets on click apply.
     *
     * @param mStaff the m staff
     * @return the on click apply
     */
    public View.OnClickListener getOnClickApply(final Staff mStaff) {
        View.OnClickListener onClickApply = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the keyboard before validating, so error messages and focus changes are
                // not covered by it.
                AnimationView.hiddenKeyboard(mEdtStaffName);
                if (validControlValue()) {
                    staffApplyChange(mStaff);
                }
            }
        };
        return onClickApply;
    }

    /**
     * Staff apply change.
     *
     * @param mStaff the m staff
     */
    private void staffApplyChange(Staff mStaff) {
        String mStaffName = mEdtStaffName.getText().toString();
        String mOldPassword = mEdtOldPassword.getText().toString();
        String mNewPassword = mEdtNewPassword.getText().toString();
        String mConfirmPassword = mEdtConfirmPassword.getText().toString();
        mStaff.setStaffName(mStaffName);
        mStaff.setCurrentPassword(mOldPassword);
        mStaff.setNewPassword(mNewPassword);
        mStaff.setConfirmPassword(mConfirmPassword);

        mMyAccountController.doInputChangeAccountInformation(mStaff);
    }

    /**
     * valid control value
     *
     * @return whether the entered values are valid
     */
    private boolean validControlValue() {
        boolean valid = false;
        String mStaffName = mEdtStaffName.getText().toString();
        String mOldPassword = mEdtOldPassword.getText().toString();
        String mNewPassword = mEdtNewPassword.getText().toString();
        String mConfirmPassword = mEdtConfirmPassword.getText().toString();

        if (TextUtils.isEmpty(mStaffName)) {
            mEdtStaffName.setError(mContext.getString(R.string.err_field_required));
            mEdtStaffName.requestFocus();
        } else if (TextUtils.isEmpty(mOldPassword)) {
            mEdtOldPassword.setError(mContext.getString(R.string.err_field_required));
            mEdtOldPassword.requestFocus();
        } else if (!TextUtils.isEmpty(mNewPassword) && !StringUtil.checkEqualsString(mNewPassword, mConfirmPassword)) {
            mEdtConfirmPassword.setError(mContext.getString(R.string.err_confirm_password));
            mEdtConfirmPassword.requestFocus();
        } else {
            valid = true;
        }

        return valid;
    }

    /**
     * Post event update staff.
     */
    public void postEventUpdateStaff() {
        UpdateStaffEvent mUpdateStaffEvent = new UpdateStaffEvent();
        BusManager.post(mUpdateStaffEvent);
    }

    /**
     * Show view loading.
     *
     * @param isShow the is show
     */
    public void showViewLoading(boolean isShow) {
        mRlLoading.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * Show alert response
     *
     * @param message the message to show
     */
    public void showAlertRespone(String message) {
        // A null or empty message falls back to the generic change-information error.
        String alertMessage = StringUtil.isNullOrEmpty(message) ? mContext.getString(R.string.err_change_information) : message;
        DialogUtil.confirm(mContext, alertMessage, R.string.ok);
    }

}
