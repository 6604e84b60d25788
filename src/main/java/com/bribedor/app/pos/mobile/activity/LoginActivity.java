/*
 * Login screen. onCreate shows a fullscreen layout and pre-fills the domain and username from
 * preferences. It then builds a UserService through ServiceFactory and gives it to a
 * LoginController. Last, it hands the controller, the progress bar and the form to a
 * LoginActivityListener, whose handlers are attached to the fields and buttons. Each init step
 * uses objects made by the step before it, so the order in onCreate must be kept.
 */
package com.bribedor.app.pos.mobile.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bribedor.app.lib.context.BribedorContext;
import com.bribedor.app.lib.service.ServiceFactory;
import com.bribedor.app.lib.service.user.UserService;
import com.bribedor.app.pos.mobile.R;
import com.bribedor.app.pos.mobile.controller.LoginController;
import com.bribedor.app.pos.mobile.listener.LoginActivityListener;
import com.bribedor.app.util.DataUtil;
import com.bribedor.app.view.BribedorEditText;
import com.bribedor.app.view.BribedorTextView;

/**
 * LoginActivity
 */
public class LoginActivity extends Activity {

    private UserService mUserService;
    private LoginController mLoginController;
    /**
     * Created in initService with this activity set on it; it is shared with the controller.
     */
    private BribedorContext mBribedorContext;

    private ProgressBar mLoading;
    private RelativeLayout mRlLoginForm;
    private BribedorEditText mEdtDomain;
    private BribedorEditText mEdtUsername;
    private BribedorEditText mEdtPassword;
    private BribedorTextView mBtnLogin;
    private BribedorTextView mTvDemo;

    private LoginActivityListener mLoginActivityListener;

    /**
     * onCreate
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        //hide status
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Must come first, since the later steps read the view fields it fills.
        initLayout();

        initDataLayout();

        initService();

        initController();

        initListener();

        initControlLayout();
    }

    /**
     * initLayout
     */
    private void initLayout() {

        mLoading = (ProgressBar) findViewById(R.id.probar_loading);
        mRlLoginForm = (RelativeLayout) findViewById(R.id.rl_login_form);
        mEdtDomain = (BribedorEditText) findViewById(R.id.edt_domain);
        mEdtUsername = (BribedorEditText) findViewById(R.id.edt_username);
        mEdtPassword = (BribedorEditText) findViewById(R.id.edt_password);
        mBtnLogin = (BribedorTextView) findViewById(R.id.btn_login);
        mTvDemo = (BribedorTextView) findViewById(R.id.tv_demo);
    }

    private void initDataLayout() {
        // Only the domain and username are read back; the password field is never pre-filled.
        String domain = DataUtil.getDataStringToPreferences(this, DataUtil.LOGIN_DOMAIN);
        String username = DataUtil.getDataStringToPreferences(this, DataUtil.LOGIN_USERNAME);

        mEdtDomain.setText(domain);
        mEdtUsername.setText(username);
    }

    /**
     * init UserService
     */
    private void initService() {
        mBribedorContext = new BribedorContext();
        mBribedorContext.setActivity(this);

        // If getFactory or generateUserService throws, the exception is only printed. mUserService
        // then stays null and is still passed to the controller.
        ServiceFactory mServiceFactory = null;
        try {
            mServiceFactory = ServiceFactory.getFactory(mBribedorContext);
            mUserService = mServiceFactory.generateUserService();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
    }

    /**
     * init LoginController
     */
    private void initController() {
        // Reuses an existing controller. createWapper runs only after the context and service are
        // set on it.
        if (mLoginController == null) {
            mLoginController = new LoginController();
        }
        mLoginController.setBribedorContext(mBribedorContext);
        mLoginController.setUserService(mUserService);
        mLoginController.createWapper();
    }

    /**
     * initListener
     */
    private void initListener() {
        if (mLoginActivityListener == null) {
            mLoginActivityListener = new LoginActivityListener();
        }
        mLoginActivityListener.setContext(this);
        mLoginActivityListener.setLoginController(mLoginController);
        // Given the progress bar and login form found in initLayout.
        mLoginActivityListener.setProgressBar(mLoading);
        mLoginActivityListener.setRlLoginForm(mRlLoginForm);
    }

    /**
     * initControlLayout
     */
    private void initControlLayout() {
        // Each editor handler gets the next field: domain leads to username, and username to
        // password. The password action and the login button both receive all three fields.
        mEdtDomain.setOnEditorActionListener(mLoginActivityListener.getOnEditorDomain(mEdtUsername));
        mEdtUsername.setOnEditorActionListener(mLoginActivityListener.getOnEditorUsername(mEdtPassword));
        mEdtPassword.setOnEditorActionListener(mLoginActivityListener.getOnEditorPassword(mEdtDomain, mEdtUsername, mEdtPassword));
        mBtnLogin.setOnClickListener(mLoginActivityListener.getOnClickSigin(mEdtDomain, mEdtUsername, mEdtPassword));
        // The demo link's handler gets no fields.
        mTvDemo.setOnClickListener(mLoginActivityListener.getOnClickDemo());
    }

}
