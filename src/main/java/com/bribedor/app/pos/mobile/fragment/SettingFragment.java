/*
 * Builds the settings screen: a toolbar with a back control over a settings list, with both side
 * menus of MainActivity locked while it is shown. onCreateView sets up the toolbar before looking
 * up views, since the back control is found in mToolbar rather than the root view. It then gets a
 * ConfigService and hands it, with the context, to a SettingController that builds the setting
 * titles. The controller and the list panel are then passed to a SettingFragmentListener, which is
 * finally asked to fill the list. Each step uses objects made by the steps before it, so the order
 * in onCreateView matters.
 */
package com.bribedor.app.pos.mobile.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bribedor.app.lib.service.ServiceFactory;
import com.bribedor.app.lib.service.config.ConfigService;
import com.bribedor.app.pos.mobile.R;
import com.bribedor.app.pos.mobile.activity.MainActivity;
import com.bribedor.app.pos.mobile.controller.SettingController;
import com.bribedor.app.pos.mobile.listener.SettingFragmentListener;
import com.bribedor.app.pos.mobile.panel.SettingListPanel;

public class SettingFragment extends AbstractFragment {

    private RelativeLayout mRlSettingBack;

    private SettingListPanel mSettingListPanel;

    private SettingController mSettingController;
    private ConfigService mConfigService;

    private SettingFragmentListener mSettingFragmentListener;

    public static SettingFragment newInstance() {
        SettingFragment mSettingFragment = new SettingFragment();
        return mSettingFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_setting, container, false);
        // Called before initLayout, which looks up the back control in mToolbar.
        initToolBar(R.layout.toolbar_setting);
        initLayout(mRootView);
        initValueLayout();
        initService();
        initController();
        initListener();
        initControlLayout();
        // Runs last, once the listener holds both the controller and the list panel.
        initValue();
        return mRootView;
    }

    @Override
    protected void initLayout(View mRootView) {
        mRlSettingBack = (RelativeLayout) mToolbar.findViewById(R.id.rl_setting_back);
        mSettingListPanel = (SettingListPanel) mRootView.findViewById(R.id.setting_list_panel);
    }

    @Override
    protected void initValueLayout() {
        ((MainActivity) getActivity()).isLockMenuLeft(true);
        ((MainActivity) getActivity()).isLockMenuRight(true);
    }

    @Override
    protected void initService() {
        // If getting the factory or the service throws, the trace is printed and mConfigService
        // stays null; setup carries on and the controller is given that null.
        try {
            ServiceFactory mServiceFactory = ServiceFactory.getFactory(mBribedorContext);
            mConfigService = mServiceFactory.generateConfigService();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initController() {
        // Controller and listener are made once per fragment instance but rewired with the current
        // context and panel on each view build.
        if (mSettingController == null) {
            mSettingController = new SettingController();
        }
        mSettingController.setBribedorContext(mBribedorContext);
        mSettingController.setConfigService(mConfigService);
        // Runs before initListener and initValue, which hand this controller to the listener and
        // then have the listener build the list.
        mSettingController.createListTitlteSetting();
    }

    @Override
    protected void initListener() {
        if (mSettingFragmentListener == null) {
            mSettingFragmentListener = new SettingFragmentListener();
        }
        mSettingFragmentListener.setContext(getActivity());
        mSettingFragmentListener.setSettingController(mSettingController);
        mSettingFragmentListener.setSettingListPanel(mSettingListPanel);
    }

    @Override
    protected void initControlLayout() {
        mRlSettingBack.setOnClickListener(mSettingFragmentListener.getOnClickToolbarBack());
    }

    @Override
    protected void initValue() {
        // Depends on initListener having set the controller and the panel on the listener.
        mSettingFragmentListener.createListSetting();
    }
}
