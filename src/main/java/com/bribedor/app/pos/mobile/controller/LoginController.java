/*
 * Drives the login screen in two background steps: doInputCheckPlatform stores domain, username,
 * password and the demo flag in a shared wrapper map and asks the user service to check the
 * platform, and on success actionCheckPlatform reads those same values back to start either a
 * normal or a demo login. Each background step stores the service result under its own key in the
 * wrapper, and onActionPostExecute reads it back to pick the listener callback. createWapper must
 * run before any doInput method, because they write into mWraper without a null check.
 */
package com.bribedor.app.pos.mobile.controller;

import com.bribedor.app.lib.controller.AbstractChildListController;
import com.bribedor.app.lib.model.Model;
import com.bribedor.app.lib.service.user.UserService;
import com.bribedor.app.pos.mobile.listener.LoginActivityListener;
import com.bribedor.app.util.ConfigUtil;

import java.util.HashMap;
import java.util.Map;

public class LoginController extends AbstractChildListController {

    private UserService mUserService;
    /**
     * Shared between steps: input values put here before the platform check are read again after
     * it to start the login.
     */
    private Map<String, Object> mWraper;

    private final int ACTION_TYPE_CHECK_PLATFORM = 0;
    private final int ACTION_TYPE_LOGIN = 1;
    private final int ACTION_TYPE_LOGIN_DEMO = 2;

    public void setUserService(UserService userservice) {
        mUserService = userservice;
    }

    public void createWapper() {
        if (mWraper == null) {
            mWraper = new HashMap<>();
        }
    }

    /**
     * Shows progress and records the inputs, including is_demo, which the login steps after the
     * platform check read back from this map.
     */
    public void doInputCheckPlatform(boolean isDemo, String domain, String username, String password) {
        ((LoginActivityListener) mListener).showProgress(true);
        mWraper.put("domain", domain);
        mWraper.put("username", username);
        mWraper.put("password", password);
        mWraper.put("is_demo", isDemo);
        doAction(ACTION_TYPE_CHECK_PLATFORM, null, mWraper, null);
    }

    public void doInputLogin(String domain, String username, String password) {
        // Sends the wrapper as it stands, so domain, username and password come from the entries
        // doInputCheckPlatform stored; progress is still on from that step.
        doAction(ACTION_TYPE_LOGIN, null, mWraper, null);
    }

    public void doInputLoginDemo(String domain, String username, String password) {
        ((LoginActivityListener) mListener).showProgress(true);
        mWraper.put("domain", domain);
        mWraper.put("username", username);
        mWraper.put("password", password);
        doAction(ACTION_TYPE_LOGIN_DEMO, null, mWraper, null);
    }

    @Override
    public Boolean doActionBackround(int actionType, String actionCode, Map wraper, Model... models) throws Exception {
        // Stays false for an action type not listed below.
        boolean result = false;
        String domain = (String) wraper.get("domain");
        String username = (String) wraper.get("username");
        String password = (String) wraper.get("password");

        if (actionType == ACTION_TYPE_CHECK_PLATFORM) {
            wraper.put("check_platform_respone", mUserService.checkPlatform(domain, username, password));
            result = true;
        } else if (actionType == ACTION_TYPE_LOGIN) {
            wraper.put("login_respone", mUserService.doLogin(domain, "", "", username, password));
            result = true;
        } else if (actionType == ACTION_TYPE_LOGIN_DEMO) {
            wraper.put("demo_login_respone", mUserService.doLogin(domain, "", "", username, password));
            result = true;
        }
        return result;
    }

    @Override
    public void onActionPostExecute(boolean success, int actionType, String actionCode, Map wraper, Model... models) {
        if (success && actionType == ACTION_TYPE_CHECK_PLATFORM) {
            // Progress is not hidden here, since the chained login call that follows hides it when
            // it finishes.
            boolean check_platform_respone = (boolean) wraper.get("check_platform_respone");
            actionCheckPlatform(check_platform_respone);
        } else if (success && actionType == ACTION_TYPE_LOGIN) {
            boolean isSuccess = (boolean) wraper.get("login_respone");
            actionLoginRespone(isSuccess);
            ((LoginActivityListener) mListener).showProgress(false);
        } else if (success && actionType == ACTION_TYPE_LOGIN_DEMO) {
            boolean isSuccess = (boolean) wraper.get("demo_login_respone");
            actionDemoLoginRespone(isSuccess);
            ((LoginActivityListener) mListener).showProgress(false);
        }
    }

    @Override
    public void onCancelledBackground(Exception exp, int actionType, String actionCode, Map wraper, Model... models) {
        super.onCancelledBackground(exp, actionType, actionCode, wraper, models);
        ((LoginActivityListener) mListener).showProgress(false);
    }

    private void actionCheckPlatform(boolean isSuccess) {
        if (isSuccess) {
            // Reads the stored inputs rather than anything from the response; the check result
            // only decides whether to continue.
            boolean isDemo = (boolean) mWraper.get("is_demo");
            String domain = (String) mWraper.get("domain");
            String username = (String) mWraper.get("username");
            String password = (String) mWraper.get("password");
            if (isDemo) {
                doInputLoginDemo(domain, username, password);
            } else {
                doInputLogin(domain, username, password);
            }
        } else {
            ((LoginActivityListener) mListener).showErrorCheckPlatform();
        }
    }

    private void actionLoginRespone(boolean isSuccess) {
        if (isSuccess) {
            String domain = (String) mWraper.get("domain");
            String username = (String) mWraper.get("username");
            ((LoginActivityListener) mListener).saveDataToPreferences(domain, username);
            // Credentials are saved before the active key check, so they persist even when the key
            // check stops the move to the next activity.
            if (ConfigUtil.isCheckActiveKey()) {
                ((LoginActivityListener) mListener).nextActivity();
            } else {
                ((LoginActivityListener) mListener).showErrorActiveKey();
            }
        } else {
            ((LoginActivityListener) mListener).showErrorLogin();
        }
    }

    private void actionDemoLoginRespone(boolean isSuccess) {
        if (isSuccess) {
            // The demo path sets the dev license flag and moves on without saving preferences or
            // checking the active key.
            ConfigUtil.setIsDevLicense(true);
            ((LoginActivityListener) mListener).nextActivity();
        } else {
            ((LoginActivityListener) mListener).showErrorLogin();
        }
    }
}
