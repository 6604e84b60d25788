/*
 * Drives a form for adding an address: it validates the required text fields, builds a
 * CustomerAddress from the inputs, and hands it to the controller. The controller and the views
 * are injected through setters, and setting the controller also registers this listener on it.
 * bindDataToViewCountry fills the country spinner and caches the country map, and both country
 * selection and state building then look up regions in that map. A country selection shows either
 * a region spinner or a free-text state field. addStateToCustomerAddress later reads which of the
 * two is visible to decide where the state comes from.
 */
package com.bribedor.app.pos.mobile.listener;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bribedor.app.lib.listener.AbstractListener;
import com.bribedor.app.lib.model.checkout.Checkout;
import com.bribedor.app.lib.model.config.ConfigCountry;
import com.bribedor.app.lib.model.config.ConfigRegion;
import com.bribedor.app.lib.model.customer.Customer;
import com.bribedor.app.lib.model.customer.CustomerAddress;
import com.bribedor.app.lib.model.directory.Region;
import com.bribedor.app.lib.view.SimpleSpinner;
import com.bribedor.app.pos.mobile.R;
import com.bribedor.app.pos.mobile.controller.AddNewAddressController;
import com.bribedor.app.pos.mobile.event.CustomerSelectItemEvent;
import com.bribedor.app.pos.mobile.manager.BusManager;
import com.bribedor.app.pos.mobile.manager.BribedorManager;
import com.bribedor.app.util.ListUtil;
import com.bribedor.app.view.BribedorEditText;

import java.util.Map;

public class AddNewAddressFragmentListener extends AbstractListener {

    //region # Controller Declare #
    private AddNewAddressController mAddNewAddressController;
    //endregion

    //region # View Declare
    private BribedorEditText mEdtFirstName;
    private BribedorEditText mEdtLastName;
    private BribedorEditText mEdtPhone;
    private BribedorEditText mEdtZipCode;
    private BribedorEditText mEdtCompany;
    private BribedorEditText mEdtStreet1;
    private BribedorEditText mEdtStreet2;
    private BribedorEditText mEdtCity;
    private BribedorEditText mEdtState;
    private BribedorEditText mEdtVat;

    /**
     * Its selection is a key into mListCountry. The same key is stored as the address country and
     * is used to find the regions.
     */
    private SimpleSpinner mSpCountry;
    private SimpleSpinner mSpState;
    /**
     * Only one of these two containers is visible after a country selection, and the visibility of
     * mLlSpinnerState is read later to choose how the state is filled in.
     */
    private LinearLayout mLlSpinnerState;
    private LinearLayout mLlTextViewState;

    private RelativeLayout mRlLoading;
    //endregion

    //region # Data Source
    private Map<String,ConfigCountry> mListCountry;
    //endregion

    //region # Constant #
    private final  int DEFAULT_REGION_ID = 0;
    //endregion

    //region # Constructor #
    public AddNewAddressFragmentListener() {
    }

    /**
     * Passing this listener to the controller lets the controller reach back to this object.
     */
    public void setAddNewAddressController(AddNewAddressController mAddNewAddressController) {
        this.mAddNewAddressController = mAddNewAddressController ;
        this.mAddNewAddressController.setListener(this);
    }

    public void setEdtFirstName(BribedorEditText mEdtFirstName) {
        this.mEdtFirstName = mEdtFirstName;
    }

    public void setEdtLastName(BribedorEditText mEdtLastName) {
        this.mEdtLastName = mEdtLastName;
    }

    public void setEdtPhone(BribedorEditText mEdtPhone) {
        this.mEdtPhone = mEdtPhone;
    }

    public void setEdtZipCode(BribedorEditText mEdtZipCode) {
        this.mEdtZipCode = mEdtZipCode;
    }

    public void setEdtCompany(BribedorEditText mEdtCompany) {
        this.mEdtCompany = mEdtCompany;
    }

    public void setEdtStreet1(BribedorEditText mEdtStreet1) {
        this.mEdtStreet1 = mEdtStreet1;
    }

    public void setEdtStreet2(BribedorEditText mEdtStreet2) {
        this.mEdtStreet2 = mEdtStreet2;
    }

    public void setEdtCity(BribedorEditText mEdtCity) {
        this.mEdtCity = mEdtCity;
    }

    public void setEdtState(BribedorEditText mEdtState) {
        this.mEdtState = mEdtState;
    }

    public void setEdtVat(BribedorEditText mEdtVat) {
        this.mEdtVat = mEdtVat;
    }

    public void setSpinnerCountry(SimpleSpinner mSpinnerCountry) {
        this.mSpCountry = mSpinnerCountry;
    }

    public void setSpinnerState(SimpleSpinner mSpinnerState) {
        this.mSpState = mSpinnerState;
    }
    public void setLlSpinnerState(LinearLayout mLlSpinnerState) {
        this.mLlSpinnerState = mLlSpinnerState;
    }

    public void setLlTextViewState(LinearLayout mLlTextViewState) {
        this.mLlTextViewState = mLlTextViewState;
    }

    public void setRlLoading(RelativeLayout mRlLoading) {
        this.mRlLoading = mRlLoading;
    }

    //endregion

    //region # Get Listener #

    public View.OnClickListener getOnClickToolbarBack() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BribedorManager.getIntance().popBackStack();
            }
        };
        return listener;
    }

    public AdapterView.OnItemSelectedListener getOnSelectCountry() {
        AdapterView.OnItemSelectedListener listener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The state input is rebuilt on every country selection, so a previous region list
                // or layout choice never outlives a country change.
                selectCountryAndSetState();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        };
        return listener;
    }

    public View.OnClickListener getOnApplyAddNewAddress() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation stops before anything is built, leaving an error on the first empty
                // required field.
                if (! validControlValue()) return;
                CustomerAddress mCustomerAddress = addDataToCustomerAddress();
                Checkout mCheckout = BribedorManager.getIntance().getSelectOrder();
                Customer mCustomer = mCheckout.getCustomer();
                // Guest customers get the address through addAddressToCustomerGuest, which also
                // receives the customer object. Other customers go through doInputAddNewAddress,
                // which receives only the address.
                if (BribedorManager.getIntance().checkCustomerUseGuest(mCustomer)) {
                    mAddNewAddressController.addAddressToCustomerGuest(mCustomer,mCustomerAddress);
                } else {
                    mAddNewAddressController.doInputAddNewAddress(mCustomerAddress);
                }
            }
        };
        return listener;
    }
    //endregion

    //region # Bind Data To View #
    public void bindDataToViewCountry() {
        // Must run before any country selection is handled, because selectCountryAndSetState and
        // addStateToCustomerAddress both look up countries in mListCountry.
        mListCountry = mAddNewAddressController.getListCountry();
        mSpCountry.bindModelMap((Map) mListCountry);
    }

    private void selectCountryAndSetState() {
        String mCountrySelection = mSpCountry.getSelection();
        ConfigCountry mCountry = mListCountry.get(mCountrySelection);
        Map<String,ConfigRegion> mListState = mCountry.getRegions();
        // A null or empty region map switches to the typed state field. For example, a country
        // with three regions shows the spinner with those three entries.
        if (! ListUtil.isNullOrEmptyHashMap(mListState)) {
            bindDataToViewState(mListState);
            mLlSpinnerState.setVisibility(View.VISIBLE);
            mLlTextViewState.setVisibility(View.GONE);
        } else {
            mLlSpinnerState.setVisibility(View.GONE);
            mLlTextViewState.setVisibility(View.VISIBLE);
        }
    }

    public void bindDataToViewState(Map<String,ConfigRegion> mListState) {
        mSpState.bindModelMap((Map) mListState);
    }
    //endregion

    //region # Valid Control Value
    private boolean validControlValue() {
        // Only these six fields are required. Company, second street line, VAT and state may be
        // left empty.
        String mFirstName = mEdtFirstName.getText().toString();
        String mLastName = mEdtLastName.getText().toString();
        String mPhone = mEdtPhone.getText().toString();
        String mZipCode = mEdtZipCode.getText().toString();
        String mStreet1 = mEdtStreet1.getText().toString();
        String mCity = mEdtCity.getText().toString();
        // The && chain short-circuits, so only the first empty field is flagged and focused, in
        // the order first name, last name, phone, zip code, street 1, city. If phone and city are
        // both empty, only phone gets the error.
        return checkRequiedField(mFirstName,mEdtFirstName) && checkRequiedField(mLastName,mEdtLastName)
                && checkRequiedField(mPhone,mEdtPhone) && checkRequiedField(mZipCode,mEdtZipCode)
                && checkRequiedField(mStreet1,mEdtStreet1) && checkRequiedField(mCity,mEdtCity);
    }

    private boolean checkRequiedField(String mField, BribedorEditText mEdittext) {
        boolean isValid = true;
        // TextUtils.isEmpty is true for null or an empty string, so input made only of spaces
        // still passes.
        if (TextUtils.isEmpty(mField)) {
            mEdittext.setError(mContext.getString(R.string.err_field_required));
            mEdittext.requestFocus();
            isValid = false;
        }
        return isValid;
    }
    //endregion

    //region # Add Data To Customer Address
    private CustomerAddress addDataToCustomerAddress() {
        // The address object comes from the controller and is then filled field by field from the
        // current inputs.
        CustomerAddress mCustomerAddress = mAddNewAddressController.createCustomerAdrress();
        String mFirstName = mEdtFirstName.getText().toString();
        String mLastName = mEdtLastName.getText().toString();
        String mPhone = mEdtPhone.getText().toString();
        String mZipCode = mEdtZipCode.getText().toString();
        String mCompany = mEdtCompany.getText().toString();
        String mStreet1 = mEdtStreet1.getText().toString();
        String mStreet2 = mEdtStreet2.getText().toString();
        String mCity = mEdtCity.getText().toString();
        String mCountryId = mSpCountry.getSelection();
        String mVat = mEdtVat.getText().toString();
        mCustomerAddress.setFirstName(mFirstName);
        mCustomerAddress.setLastName(mLastName);
        mCustomerAddress.setTelephone(mPhone);
        mCustomerAddress.setPostCode(mZipCode);
        mCustomerAddress.setCompany(mCompany);
        mCustomerAddress.setStreet1(mStreet1);
        mCustomerAddress.setStreet2(mStreet2);
        mCustomerAddress.setCity(mCity);
        mCustomerAddress.setCountry(mCountryId);
        mCustomerAddress.setVAT(mVat);
        // The state is added last because its source depends on the spinner visibility set by the
        // most recent country selection.
        addStateToCustomerAddress(mCustomerAddress);
        return mCustomerAddress;
    }

    private void addStateToCustomerAddress(CustomerAddress mCustomerAddress) {
        Region mRegion = mAddNewAddressController.createRegion();
        // On the spinner path the region is looked up again from the cached country map using both
        // spinner selections.
        if (mLlSpinnerState.getVisibility() == View.VISIBLE) {
            String mCountryId = mSpCountry.getSelection();
            ConfigCountry mCountry = mListCountry.get(mCountryId);
            Map<String,ConfigRegion> mListState = mCountry.getRegions();
            String mStateId = mSpState.getSelection();
            ConfigRegion mConfigRegion = mListState.get(mStateId);
            // The Region gets the id parsed as an int, while the address gets the raw string id
            // through setRegionID.
            int mRegionId = convertRegionId(mConfigRegion.getID());
            mRegion.setRegionID(mRegionId);
            mRegion.setRegionName(mConfigRegion.getName());
            mRegion.setRegionCode(mConfigRegion.getCode());
            // Only the spinner path sets the state key. The typed path leaves it untouched and
            // uses the typed text as both the region name and the region code.
            mCustomerAddress.setState(mStateId);
            mCustomerAddress.setRegionID(mConfigRegion.getID());
            mCustomerAddress.setRegion(mRegion);
        } else {
            String mValueState = mEdtState.getText().toString();
            mRegion.setRegionName(mValueState);
            mRegion.setRegionCode(mValueState);
            mRegion.setRegionID(DEFAULT_REGION_ID);
            // Concatenating with an empty string turns the int default into the string "0".
            mCustomerAddress.setRegionID(DEFAULT_REGION_ID + "");
            mCustomerAddress.setRegion(mRegion);
        }
    }

    /**
     * Any parse failure, including a null id, is swallowed and yields 0. For example, "12" gives
     * 12 and "abc" gives 0, the same value as DEFAULT_REGION_ID.
     */
    private int convertRegionId(String mId) {
        int mRegionId = 0;
        try {
            mRegionId = Integer.parseInt(mId);
        } catch (Exception e) {

        }
        return mRegionId;
    }
    //endregion

    //region # Post Event#
    public void postEventUpdateCustomerToOrder(Customer mCustomer) {
        // Wraps the customer in a CustomerSelectItemEvent and posts it on the shared bus, so any
        // subscribers see the updated customer.
        CustomerSelectItemEvent mCustomerSelectItemEvent = new CustomerSelectItemEvent();
        mCustomerSelectItemEvent.setCustomer(mCustomer);
        BusManager.post(mCustomerSelectItemEvent);
    }
    //endregion

    //region # Loading View
    public void showViewLoading(boolean isShow) {
        // true shows the loading overlay and false removes it from the layout.
        mRlLoading.setVisibility(isShow?View.VISIBLE:View.GONE);
    }
    //endregion

}
