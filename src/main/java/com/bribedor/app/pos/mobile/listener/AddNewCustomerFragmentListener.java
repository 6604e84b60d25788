/*
 * Drives a form for creating a customer: it checks that first name, last name and email are
 * filled, then passes every input value to the controller's doInputAddNewCustomer. Views and the
 * controller are injected through setters, and the controller is given this listener in return.
 * While the controller reports loading, showViewLoading disables the save icon and shows an
 * overlay. postEventAddNewCustomer publishes a created customer on the shared bus.
 */
package com.bribedor.app.pos.mobile.listener;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;

import com.bribedor.app.lib.listener.AbstractListener;
import com.bribedor.app.lib.model.customer.Customer;
import com.bribedor.app.lib.view.SimpleSpinner;
import com.bribedor.app.pos.mobile.R;
import com.bribedor.app.pos.mobile.controller.AddNewCustomerController;
import com.bribedor.app.pos.mobile.event.AddNewCustomerEvent;
import com.bribedor.app.pos.mobile.manager.BusManager;
import com.bribedor.app.pos.mobile.manager.BribedorManager;
import com.bribedor.app.util.AnimationView;
import com.bribedor.app.view.BribedorEditText;

public class AddNewCustomerFragmentListener extends AbstractListener {

    //region # Controller Declare #
    private AddNewCustomerController mAddNewCustomerController;
    //endregion

    //region # View Declare
    private ImageView mImSaveNewCustomer;
    private BribedorEditText mEdtCustomerFirstName;
    private BribedorEditText mEdtCustomerLastName;
    private BribedorEditText mEdtCustomerEmail;
    private BribedorEditText mEdtCustomerPhone;
    private SimpleSpinner mSpCustomerGroup;
    private Switch mSwSubscribe;

    private RelativeLayout mRlLoading;
    //endregion

    //region # Constructor #
    public AddNewCustomerFragmentListener() {

    }

    /**
     * Registering this listener on the controller gives the controller a reference back to this
     * form.
     */
    public void setAddNewCustomerController(AddNewCustomerController mAddNewCustomerController) {
        this.mAddNewCustomerController = mAddNewCustomerController;
        this.mAddNewCustomerController.setListener(this);
    }

    public void setImSaveNewCustomer(ImageView mImSaveNewCustomer) {
        this.mImSaveNewCustomer = mImSaveNewCustomer;
    }

    public void setEdtCustomerFirstName(BribedorEditText mEdtCustomerFirstName) {
        this.mEdtCustomerFirstName = mEdtCustomerFirstName;
    }

    public void setEdtCustomerLastName(BribedorEditText mEdtCustomerLastName) {
        this.mEdtCustomerLastName = mEdtCustomerLastName;
    }

    public void setEdtCustomerEmail(BribedorEditText mEdtCustomerEmail) {
        this.mEdtCustomerEmail = mEdtCustomerEmail;
    }

    public void setEdtCustomerPhone(BribedorEditText mEdtCustomerPhone) {
        this.mEdtCustomerPhone = mEdtCustomerPhone;
    }

    public void setSpCustomerGroup(SimpleSpinner mSpCustomerGroup) {
        this.mSpCustomerGroup = mSpCustomerGroup;
    }

    public void setSwSubscribe(Switch mSwSubscribe) {
        this.mSwSubscribe = mSwSubscribe;
    }

    public void setRlLoading(RelativeLayout mRlLoading) {
        this.mRlLoading = mRlLoading;
    }

    //endregion

    //region # Listener #
    public View.OnClickListener getOnClickToolbarBack() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves the form through the manager's back stack without saving anything.
                BribedorManager.getIntance().popBackStack();
            }
        };
        return listener;
    }

    public View.OnClickListener getOnClickApplyNewCustomer() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is read or sent until the three required fields are filled.
                if (! validControlValue()) return;
                String mFirstName = mEdtCustomerFirstName.getText().toString();
                String mLastName = mEdtCustomerLastName.getText().toString();
                String mEmail = mEdtCustomerEmail.getText().toString();
                String mPhone = mEdtCustomerPhone.getText().toString();
                // The group is sent as the spinner's selection value, and phone is optional and
                // may be an empty string.
                String mGroupId = mSpCustomerGroup.getSelection();
                boolean mSubscribe = mSwSubscribe.isChecked();
                // The keyboard is hidden before the request starts.
                AnimationView.hiddenKeyboard(mEdtCustomerEmail);
                mAddNewCustomerController.doInputAddNewCustomer(mFirstName, mLastName, mEmail, mPhone, mGroupId, mSubscribe);
            }
        };
        return listener;
    }
    //endregion

    //region # Valid Control Value #
    private boolean validControlValue() {
        // Phone, group and subscribe are not checked here.
        String mFirstName = mEdtCustomerFirstName.getText().toString();
        String mLastName = mEdtCustomerLastName.getText().toString();
        String mEmail = mEdtCustomerEmail.getText().toString();
        // Starts as false so that only the final else branch can report success. Each earlier
        // branch marks and focuses one empty field.
        boolean isValid = false;
        // Fields are checked in the order first name, last name, email, and only the first empty
        // one gets the error. With last name and email both empty, only last name is flagged.
        if (TextUtils.isEmpty(mFirstName)) {
            mEdtCustomerFirstName.setError(mContext.getString(R.string.err_field_required));
            mEdtCustomerFirstName.requestFocus();
        } else if (TextUtils.isEmpty(mLastName)) {
            mEdtCustomerLastName.setError(mContext.getString(R.string.err_field_required));
            mEdtCustomerLastName.requestFocus();
        } else if (TextUtils.isEmpty(mEmail)) {
            mEdtCustomerEmail.setError(mContext.getString(R.string.err_field_required));
            mEdtCustomerEmail.requestFocus();
        } else {
            isValid = true;
        }
        return isValid;
    }
    //endregion

    //region # Loading View #
    public void showViewLoading(boolean isShow) {
        // Disabling the save icon while loading keeps it from being clicked again until loading
        // ends.
        mImSaveNewCustomer.setEnabled(!isShow);
        mRlLoading.setVisibility(isShow?View.VISIBLE:View.GONE);
    }
    //endregion

    //region # Post Event #
    public void postEventAddNewCustomer(Customer mCustomer) {
        // Wraps the customer in an AddNewCustomerEvent and posts it on the bus for any
        // subscribers.
        AddNewCustomerEvent mAddNewCustomerEvent = new AddNewCustomerEvent();
        mAddNewCustomerEvent.setCustomer(mCustomer);
        BusManager.post(mAddNewCustomerEvent);
    }
    //endregion
}
