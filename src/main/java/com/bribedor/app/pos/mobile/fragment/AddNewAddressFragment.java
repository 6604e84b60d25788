/*
 * Form screen for entering a new customer address. onCreateView inflates the layout, swaps the
 * toolbar and runs the inherited hooks in a fixed order. Services from ServiceFactory feed an
 * AddNewAddressController, and that controller plus the form's views are handed to an
 * AddNewAddressFragmentListener, whose handlers serve the back and save images and the country
 * spinner. The order matters: the toolbar must exist before initLayout reads it, the controller
 * before the listener takes it, and the listener before its handlers are attached.
 */
package com.bribedor.app.pos.mobile.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bribedor.app.lib.service.ServiceFactory;
import com.bribedor.app.lib.service.config.ConfigService;
import com.bribedor.app.lib.service.customer.CustomerAddressService;
import com.bribedor.app.lib.view.SimpleSpinner;
import com.bribedor.app.pos.mobile.R;
import com.bribedor.app.pos.mobile.activity.MainActivity;
import com.bribedor.app.pos.mobile.controller.AddNewAddressController;
import com.bribedor.app.pos.mobile.listener.AddNewAddressFragmentListener;
import com.bribedor.app.view.BribedorEditText;

/**
 * AddNewAddressFragment
 */
public class AddNewAddressFragment extends AbstractFragment {
    /**
     * This image and mImSaveNewAddress are looked up in mToolbar, not in the fragment's root view.
     */
    private ImageView mImAddNewAddressBack;
    private ImageView mImSaveNewAddress;
    private BribedorEditText mEdtFirstName;
    private BribedorEditText mEdtLastName;
    private BribedorEditText mEdtPhone;
    private BribedorEditText mEdtZipCode;
    private BribedorEditText mEdtCompany;
    private BribedorEditText mEdtStreet1;
    private BribedorEditText mEdtStreet2;
    private BribedorEditText mEdtCity;
    private SimpleSpinner mSpCountry;
    /**
     * The state has two inputs, a spinner in this container and a text field in mLlTextViewState.
     * Both containers and both inputs go to the listener, and nothing in this class chooses which
     * one shows.
     */
    private LinearLayout mLlSpinnerState;
    private SimpleSpinner mSpState;
    private LinearLayout mLlTextViewState;
    private BribedorEditText mEdtState;
    private BribedorEditText mEdtVat;
    private RelativeLayout mRlLoading;

    /**
     * Created lazily in initListener. An existing instance is reused and rewired with the current
     * context, controller and views.
     */
    private AddNewAddressFragmentListener mAddNewAddressFragmentListener;
    /**
     * Created lazily in initController. An existing instance is reused, and its context and
     * services are replaced on each call.
     */
    private AddNewAddressController mAddNewAddressController;
    private ConfigService mConfigService;
    private CustomerAddressService mCustomerAddressService;

    public AddNewAddressFragment() {
    }

    /**
     * Takes no arguments and sets no Bundle, so every instance starts the same.
     */
    public static AddNewAddressFragment newInstance() {
        AddNewAddressFragment mNewAddressFragment = new AddNewAddressFragment();
        return mNewAddressFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceStateMvp) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        mRootView = inflater.inflate(R.layout.fragment_add_new_address, container, false);
        // Must run before initLayout, which finds the back and save images inside mToolbar.
        initToolBar(R.layout.toolbar_add_new_address);
        initLayout(mRootView);
        initValueLayout();
        initService();
        initController();
        initListener();
        initControlLayout();
        // initModel is the base no-op here.
        initModel();
        initValue();
        return mRootView;
    }

    //=================================================
//    *****************INITIALLIZE*******************
//=================================================
    @Override
    protected void initLayout(View mRootView) {
        // findViewById on the toolbar returns null if toolbar_add_new_address lacks these ids, and
        // initControlLayout would then fail.
        mImAddNewAddressBack = (ImageView) mToolbar.findViewById(R.id.im_add_new_address_back);
        mImSaveNewAddress = (ImageView) mToolbar.findViewById(R.id.im_save_new_address);
        mEdtFirstName = (BribedorEditText) mRootView.findViewById(R.id.edt_first_name);
        mEdtLastName = (BribedorEditText) mRootView.findViewById(R.id.edt_last_name);
        mEdtPhone = (BribedorEditText) mRootView.findViewById(R.id.edt_phone);
        mEdtZipCode = (BribedorEditText) mRootView.findViewById(R.id.edt_zip_code);
        mEdtCompany = (BribedorEditText) mRootView.findViewById(R.id.edt_company);
        mEdtStreet1 = (BribedorEditText) mRootView.findViewById(R.id.edt_street_1);
        mEdtStreet2 = (BribedorEditText) mRootView.findViewById(R.id.edt_street_2);
        mEdtCity = (BribedorEditText) mRootView.findViewById(R.id.edt_city);
        mSpCountry = (SimpleSpinner) mRootView.findViewById(R.id.sp_country);
        mLlSpinnerState = (LinearLayout) mRootView.findViewById(R.id.ll_spinner_state);
        mSpState = (SimpleSpinner) mRootView.findViewById(R.id.sp_state);
        mLlTextViewState = (LinearLayout) mRootView.findViewById(R.id.ll_text_view_state);
        mEdtState = (BribedorEditText) mRootView.findViewById(R.id.edt_state);
        mEdtVat = (BribedorEditText) mRootView.findViewById(R.id.edt_vat);
        mRlLoading = (RelativeLayout) mRootView.findViewById(R.id.rl_loading);
    }

    /**
     * Locks both side menus of the host MainActivity while this form is shown.
     */
    @Override
    protected void initValueLayout() {
        ((MainActivity) getActivity()).isLockMenuLeft(true);
        ((MainActivity) getActivity()).isLockMenuRight(true);
        // Setting even a null listener makes the overlay clickable, so it absorbs touches aimed at
        // the form beneath it.
        mRlLoading.setOnClickListener(null);
    }

    @Override
    protected void initService() {
        // Any exception is printed and swallowed. If, for example, generateCustomerAddressService
        // throws, mConfigService is set, mCustomerAddressService stays null, and both are still
        // handed to the controller.
        try {
            ServiceFactory mServiceFactory = ServiceFactory.getFactory(mBribedorContext);
            mConfigService = mServiceFactory.generateConfigService();
            mCustomerAddressService = mServiceFactory.generateCustomerAddressService();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initController() {
        if (mAddNewAddressController == null) {
            mAddNewAddressController = new AddNewAddressController();
        }
        // The setters run before createWapper, which is called last.
        mAddNewAddressController.setBribedorContext(mBribedorContext);
        mAddNewAddressController.setConfigService(mConfigService);
        mAddNewAddressController.setCustomerAddressService(mCustomerAddressService);
        mAddNewAddressController.createWapper();

    }

    @Override
    protected void initListener() {
        if (mAddNewAddressFragmentListener == null) {
            mAddNewAddressFragmentListener = new AddNewAddressFragmentListener();
        }
        // The host activity serves as the listener's Context.
        mAddNewAddressFragmentListener.setContext(getActivity());
        mAddNewAddressFragmentListener.setAddNewAddressController(mAddNewAddressController);
        // The views are handed over after the controller is set, inside the same call.
        setViewToListener();
    }

    @Override
    protected void initControlLayout() {
        // Relies on initListener having created the listener. Otherwise this dereference throws a
        // NullPointerException.
        mImAddNewAddressBack.setOnClickListener(mAddNewAddressFragmentListener.getOnClickToolbarBack());
        mImSaveNewAddress.setOnClickListener(mAddNewAddressFragmentListener.getOnApplyAddNewAddress());
    }

    @Override
    protected void initValue() {
        // The country data is bound first, so the country listener is not yet attached while
        // binding runs.
        mAddNewAddressFragmentListener.bindDataToViewCountry();
        mSpCountry.setOnItemSelectedListener(mAddNewAddressFragmentListener.getOnSelectCountry());
    }

    //=================================================
//    *****************BIND DATA*******************
//=================================================
    private void setViewToListener() {
        mAddNewAddressFragmentListener.setEdtFirstName(mEdtFirstName);
        mAddNewAddressFragmentListener.setEdtLastName(mEdtLastName);
        mAddNewAddressFragmentListener.setEdtPhone(mEdtPhone);
        mAddNewAddressFragmentListener.setEdtZipCode(mEdtZipCode);
        mAddNewAddressFragmentListener.setEdtCompany(mEdtCompany);
        mAddNewAddressFragmentListener.setEdtStreet1(mEdtStreet1);
        mAddNewAddressFragmentListener.setEdtStreet2(mEdtStreet2);
        mAddNewAddressFragmentListener.setEdtCity(mEdtCity);
        mAddNewAddressFragmentListener.setEdtState(mEdtState);
        mAddNewAddressFragmentListener.setEdtVat(mEdtVat);
        mAddNewAddressFragmentListener.setSpinnerCountry(mSpCountry);
        mAddNewAddressFragmentListener.setSpinnerState(mSpState);
        mAddNewAddressFragmentListener.setLlSpinnerState(mLlSpinnerState);
        mAddNewAddressFragmentListener.setLlTextViewState(mLlTextViewState);
        mAddNewAddressFragmentListener.setRlLoading(mRlLoading);
    }
}
