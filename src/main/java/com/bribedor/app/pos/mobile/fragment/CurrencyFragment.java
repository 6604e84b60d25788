/*
 * Shows the currency list, filled from the code of the current currency, on a screen whose side
 * menus are locked. onCreateView sets up the toolbar before initLayout, because the back button is
 * looked up on mToolbar. The config service goes to the controller, and the controller, list panel
 * and loading overlay go to the listener. initValueLayout reads the current currency first, and
 * initValue later hands its code to the listener to fill the list panel.
 */
package com.bribedor.app.pos.mobile.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bribedor.app.lib.model.directory.Currency;
import com.bribedor.app.lib.service.ServiceFactory;
import com.bribedor.app.lib.service.config.ConfigService;
import com.bribedor.app.pos.mobile.R;
import com.bribedor.app.pos.mobile.activity.MainActivity;
import com.bribedor.app.pos.mobile.controller.CurrencyController;
import com.bribedor.app.pos.mobile.listener.CurrencyFragmentListener;
import com.bribedor.app.pos.mobile.panel.CurrencyListPanel;
import com.bribedor.app.util.ConfigUtil;

public class CurrencyFragment extends AbstractFragment {

    private RelativeLayout mRlCurrencyBack;
    private CurrencyListPanel mCurrencyListPanel;
    private RelativeLayout mRlLoading;

    private ConfigService mConfigService;
    private CurrencyController mCurrencyController;
    private Currency mCurrency;
    private CurrencyFragmentListener mCurrencyFragmentListener;

    public static CurrencyFragment newInstance() {
        CurrencyFragment mCurrencyFragment = new CurrencyFragment();
        return mCurrencyFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_currency, container, false);
        // initLayout finds the back button through mToolbar, so the toolbar layout has to be set
        // up before it.
        initToolBar(R.layout.toolbar_currency);
        initLayout(mRootView);
        initValueLayout();
        initService();
        initController();
        initListener();
        initControlLayout();
        initModel();
        initValue();
        return mRootView;
    }

    @Override
    protected void initLayout(View mRootView) {
        mRlCurrencyBack = (RelativeLayout) mToolbar.findViewById(R.id.rl_currency_back);
        mCurrencyListPanel = (CurrencyListPanel) mRootView.findViewById(R.id.currency_list_panel);
        mRlLoading = (RelativeLayout) mRootView.findViewById(R.id.rl_loading);

    }

    /**
     * Both menu locks cast the host to MainActivity, so any other hosting activity throws
     * ClassCastException here.
     */
    @Override
    protected void initValueLayout() {
        ((MainActivity) getActivity()).isLockMenuLeft(true);
        ((MainActivity) getActivity()).isLockMenuRight(true);

        // Read once, when the view is created; initValue relies on this being non-null when it
        // asks for the code.
        mCurrency = ConfigUtil.getCurrentCurrency();
        // Setting any click listener, even null, marks the overlay clickable, so taps on it are
        // consumed instead of reaching the list beneath while it is shown.
        mRlLoading.setOnClickListener(null);
    }

    @Override
    protected void initService() {
        // A factory failure is only printed and leaves mConfigService null for the controller.
        try {
            ServiceFactory mServiceFactory = ServiceFactory.getFactory(mBribedorContext);
            mConfigService = mServiceFactory.generateConfigService();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initController() {
        if (mCurrencyController == null) {
            mCurrencyController = new CurrencyController();
        }
        mCurrencyController.setBribedorContext(mBribedorContext);
        mCurrencyController.setConfigService(mConfigService);
        mCurrencyController.createWapper();
    }

    @Override
    protected void initListener() {
        if (mCurrencyFragmentListener == null) {
            mCurrencyFragmentListener = new CurrencyFragmentListener();
        }
        mCurrencyFragmentListener.setContext(getActivity());
        mCurrencyFragmentListener.setCurrencyController(mCurrencyController);
        // The listener is given views found in initLayout, so initLayout must run before this
        // step.
        mCurrencyFragmentListener.setCurrencyListPanel(mCurrencyListPanel);
        mCurrencyFragmentListener.setRlLoading(mRlLoading);
    }

    @Override
    protected void initControlLayout() {
        mRlCurrencyBack.setOnClickListener(mCurrencyFragmentListener.getOnClickToolbarBack());
    }

    @Override
    protected void initValue() {
        // The code of the currency read in initValueLayout is what the listener binds into the
        // list panel.
        String mCurrencyCode = mCurrency.getCode();
        mCurrencyFragmentListener.bindDataToListCurrenctPanel(mCurrencyCode);
    }

}
