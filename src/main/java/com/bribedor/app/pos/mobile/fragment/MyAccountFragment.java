/*
 * Shows the signed-in staff member's account screen, with a name field and three password fields,
 * and hands the back and save actions to a listener. onCreateView inflates the layout and toolbar,
 * then runs the init steps in a fixed order. First the views are found and the staff record is
 * read from ConfigUtil. Then the config service is built, the controller receives that service,
 * and the listener receives the controller and the edit fields. Click handlers are wired last
 * because they need both the listener and the staff record read earlier.
 */
package com.bribedor.app.pos.mobile.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bribedor.app.lib.model.staff.Staff;
import com.bribedor.app.lib.service.ServiceFactory;
import com.bribedor.app.lib.service.config.ConfigService;
import com.bribedor.app.pos.mobile.R;
import com.bribedor.app.pos.mobile.activity.MainActivity;
import com.bribedor.app.pos.mobile.controller.MyAccountController;
import com.bribedor.app.pos.mobile.listener.MyAccountFragmentListener;
import com.bribedor.app.util.ConfigUtil;
import com.bribedor.app.util.StringUtil;
import com.bribedor.app.view.BribedorEditText;

public class MyAccountFragment extends AbstractFragment {

    private BribedorEditText mEdtStaffName;
    private BribedorEditText mEdtOldPassword;
    private BribedorEditText mEdtNewPassword;
    private BribedorEditText mEdtConfirmPassword;
    private RelativeLayout mRlMyAccountBack;
    private ImageView mImSaveMyAccount;
    private RelativeLayout mRlLoading;

    private Staff mStaff;

    private MyAccountController mMyAccountController;
    private MyAccountFragmentListener mMyAccountFragmentListener;
    private ConfigService mConfigService;

    public static MyAccountFragment newInstance() {
        MyAccountFragment mMyAccountFragment = new MyAccountFragment();
        return mMyAccountFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_my_account, container, false);
        // The toolbar layout is set up before initLayout because initLayout looks up the back and
        // save views inside mToolbar, not inside the root view.
        initToolBar(R.layout.toolbar_my_account);
        initLayout(mRootView);
        initValueLayout();
        initService();
        initController();
        initListener();
        initControlLayout();
        return mRootView;
    }

    @Override
    protected void initLayout(View mRootView) {
        mRlMyAccountBack = (RelativeLayout) mToolbar.findViewById(R.id.rl_my_account_back);
        mImSaveMyAccount = (ImageView) mToolbar.findViewById(R.id.im_save_my_account);
        mEdtStaffName = (BribedorEditText) mRootView.findViewById(R.id.edt_staff_name);
        mEdtOldPassword = (BribedorEditText) mRootView.findViewById(R.id.edt_old_password);
        mEdtNewPassword = (BribedorEditText) mRootView.findViewById(R.id.edt_new_password);
        mEdtConfirmPassword = (BribedorEditText) mRootView.findViewById(R.id.edt_confirm_password);
        mRlLoading = (RelativeLayout) mRootView.findViewById(R.id.rl_loading);
    }

    /**
     * Locks both side menus while this screen is open. The casts mean this fragment must be hosted
     * by a MainActivity.
     */
    @Override
    protected void initValueLayout() {
        ((MainActivity) getActivity()).isLockMenuLeft(true);
        ((MainActivity) getActivity()).isLockMenuRight(true);
        // Expects ConfigUtil to hold a staff record, since getStaffName is called on it straight
        // away. A null or empty name leaves the field as the layout defines it.
        mStaff = ConfigUtil.getStaff();
        String mStaffName = mStaff.getStaffName();
        if (!StringUtil.isNullOrEmpty(mStaffName)) {
            mEdtStaffName.setText(mStaffName);
        }
    }

    @Override
    protected void initService() {
        // If the factory or the service creation throws, the stack trace is printed and
        // mConfigService stays null. That null is still handed to the controller in
        // initController.
        try {
            ServiceFactory mServiceFactory = ServiceFactory.getFactory(mBribedorContext);
            mConfigService = mServiceFactory.generateConfigService();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initController() {
        // An existing controller is reused, so a recreated view rewires the same controller with
        // the current context and service.
        if (mMyAccountController == null) {
            mMyAccountController = new MyAccountController();
        }
        mMyAccountController.setBribedorContext(mBribedorContext);
        mMyAccountController.setConfigService(mConfigService);
        // createWapper is called only after the context and service have been set on the
        // controller.
        mMyAccountController.createWapper();
    }

    @Override
    protected void initListener() {
        if (mMyAccountFragmentListener == null) {
            mMyAccountFragmentListener = new MyAccountFragmentListener();
        }
        // The listener gets the live edit fields and the loading view directly, so its handlers
        // act on the widgets found in initLayout.
        mMyAccountFragmentListener.setContext(getActivity());
        mMyAccountFragmentListener.setMyAccountController(mMyAccountController);
        mMyAccountFragmentListener.setEdtStaffName(mEdtStaffName);
        mMyAccountFragmentListener.setEdtOldPassword(mEdtOldPassword);
        mMyAccountFragmentListener.setEdtNewPassword(mEdtNewPassword);
        mMyAccountFragmentListener.setEdtConfirmPassword(mEdtConfirmPassword);
        mMyAccountFragmentListener.setRlLoading(mRlLoading);
    }

    @Override
    protected void initControlLayout() {
        mRlMyAccountBack.setOnClickListener(mMyAccountFragmentListener.getOnClickToolbarBack());
        // getOnClickApply receives the staff record read in initValueLayout, which is why this
        // step runs after that one.
        mImSaveMyAccount.setOnClickListener(mMyAccountFragmentListener.getOnClickApply(mStaff));
    }
}
