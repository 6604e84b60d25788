/*
 * Form screen for creating a customer. onCreateView inflates the layout, swaps the toolbar and
 * runs the inherited hooks in order. Config and customer services from ServiceFactory go to an
 * AddNewCustomerController, which the AddNewCustomerFragmentListener receives together with the
 * form's views. The listener's handlers serve the back and save images. initValue fills the
 * customer group spinner from a map returned by the controller, so it must run after
 * initController.
 */
package com.bribedor.app.pos.mobile.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;

import com.bribedor.app.lib.service.ServiceFactory;
import com.bribedor.app.lib.service.config.ConfigService;
import com.bribedor.app.lib.service.customer.CustomerService;
import com.bribedor.app.lib.view.SimpleSpinner;
import com.bribedor.app.pos.mobile.R;
import com.bribedor.app.pos.mobile.activity.MainActivity;
import com.bribedor.app.pos.mobile.controller.AddNewCustomerController;
import com.bribedor.app.pos.mobile.listener.AddNewCustomerFragmentListener;
import com.bribedor.app.view.BribedorEditText;

import java.util.Map;

/**
 * AddNewCustomer
 */
public class AddNewCustomerFragment extends AbstractFragment {
    private ImageView mImAddNewCustomerBack;
    private ImageView mImSaveNewCustomer;
    private BribedorEditText mEdtCustomerFirstName;
    private BribedorEditText mEdtCustomerLastName;
    private BribedorEditText mEdtCustomerEmail;
    private BribedorEditText mEdtCustomerPhone;
    private SimpleSpinner mSpCustomerGroup;
    /**
     * Subscription switch, passed to the listener along with the text fields.
     */
    private Switch mSwSubscribe;
    private RelativeLayout mRlLoading;

    /**
     * Created lazily in initListener. An existing instance is reused and receives the current
     * context, controller and views again.
     */
    private AddNewCustomerFragmentListener mAddNewCustomerFragmentListener;
    /**
     * Created lazily in initController and rewired with the current context and services each
     * time.
     */
    private AddNewCustomerController mAddNewCustomerController;
    private ConfigService mConfigService;
    private CustomerService mCustomerService;

    public AddNewCustomerFragment() {
    }

    /**
     * Takes no arguments and sets no Bundle, so every instance starts the same.
     */
    public static AddNewCustomerFragment newInstance() {
        AddNewCustomerFragment mAddNewCustomerFragment = new AddNewCustomerFragment();
        return mAddNewCustomerFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceStateMvp) {
        mRootView = inflater.inflate(R.layout.fragment_add_new_customer, container, false);
        // Must precede initLayout, which looks up the back and save images in mToolbar.
        initToolBar(R.layout.toolbar_add_new_customer);
        initLayout(mRootView);
        initValueLayout();
        initService();
        initController();
        initListener();
        initControlLayout();
        // Runs last because it reads the customer group list from the controller built in
        // initController. The base initModel hook is not called here.
        initValue();
        return mRootView;
    }

    //=================================================
//    *****************INITIALLIZE*******************
//=================================================
    @Override
    protected void initLayout(View mRootView) {
        // These two lookups go to the toolbar, and they return null if toolbar_add_new_customer
        // lacks the ids.
        mImAddNewCustomerBack = (ImageView) mToolbar.findViewById(R.id.im_add_new_customer_back);
        mImSaveNewCustomer = (ImageView) mToolbar.findViewById(R.id.im_save_new_customer);
        mEdtCustomerFirstName = (BribedorEditText) mRootView.findViewById(R.id.edt_customer_first_name);
        mEdtCustomerLastName = (BribedorEditText) mRootView.findViewById(R.id.edt_customer_last_name);
        mEdtCustomerEmail = (BribedorEditText) mRootView.findViewById(R.id.edt_customer_email);
        mEdtCustomerPhone= (BribedorEditText) mRootView.findViewById(R.id.edt_customer_phone);
        mSpCustomerGroup = (SimpleSpinner) mRootView.findViewById(R.id.sp_customer_group);
        mSwSubscribe= (Switch) mRootView.findViewById(R.id.sw_subscribe);
        mRlLoading= (RelativeLayout) mRootView.findViewById(R.id.rl_loading);
    }

    @Override
    protected void initValueLayout() {
        ((MainActivity) getActivity()).isLockMenuLeft(true);
        ((MainActivity) getActivity()).isLockMenuRight(true);
        // A null listener still makes the overlay clickable, so it absorbs touches meant for the
        // form below.
        mRlLoading.setOnClickListener(null);
    }

    @Override
    protected void initService() {
        // Exceptions are printed and swallowed. A service that failed to generate stays null and
        // is still passed on in initController.
        try {
            ServiceFactory mServiceFactory = ServiceFactory.getFactory(mBribedorContext);
            mConfigService = mServiceFactory.generateConfigService();
            mCustomerService = mServiceFactory.generateCustomerService();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initController() {
        if (mAddNewCustomerController == null) {
            mAddNewCustomerController = new AddNewCustomerController();
        }
        mAddNewCustomerController.setBribedorContext(mBribedorContext);
        mAddNewCustomerController.setConfigService(mConfigService);
        mAddNewCustomerController.setCustomerService(mCustomerService);
        // Called only after the context and both services are set.
        mAddNewCustomerController.createWapper();
    }

    @Override
    protected void initListener() {
        if (mAddNewCustomerFragmentListener == null) {
            mAddNewCustomerFragmentListener = new AddNewCustomerFragmentListener();
        }
        mAddNewCustomerFragmentListener.setContext(getActivity());
        mAddNewCustomerFragmentListener.setAddNewCustomerController(mAddNewCustomerController);
        // Unlike the address form, the save image itself also goes to the listener. All views from
        // initLayout except the back image are passed.
        mAddNewCustomerFragmentListener.setImSaveNewCustomer(mImSaveNewCustomer);
        mAddNewCustomerFragmentListener.setEdtCustomerFirstName(mEdtCustomerFirstName);
        mAddNewCustomerFragmentListener.setEdtCustomerLastName(mEdtCustomerLastName);
        mAddNewCustomerFragmentListener.setEdtCustomerEmail(mEdtCustomerEmail);
        mAddNewCustomerFragmentListener.setEdtCustomerPhone(mEdtCustomerPhone);
        mAddNewCustomerFragmentListener.setSpCustomerGroup(mSpCustomerGroup);
        mAddNewCustomerFragmentListener.setSwSubscribe(mSwSubscribe);
        mAddNewCustomerFragmentListener.setRlLoading(mRlLoading);
    }

    @Override
    protected void initControlLayout() {
        // Requires initListener to have run, or the null listener throws here.
        mImAddNewCustomerBack.setOnClickListener(mAddNewCustomerFragmentListener.getOnClickToolbarBack());
        mImSaveNewCustomer.setOnClickListener(mAddNewCustomerFragmentListener.getOnClickApplyNewCustomer());

    }

    @Override
    protected void initValue() {
        // The group map comes back from a direct call during view creation, so the spinner is
        // filled before onCreateView returns.
        Map<String, String> mListCustomerGroup = mAddNewCustomerController.getListCustomerGroup();
        mSpCustomerGroup.bind(mListCustomerGroup);
    }
}
