package com.bribedor.app.pos.mobile.listener;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bribedor.app.lib.listener.AbstractListener;
import com.bribedor.app.lib.model.store.Store;
import com.bribedor.app.pos.mobile.R;
import com.bribedor.app.pos.mobile.activity.MainActivity;
import com.bribedor.app.pos.mobile.activity.SelectStoreActivity;
import com.bribedor.app.pos.mobile.controller.LoginController;
import com.bribedor.app.util.AndroidNetworkUtil;
import com.bribedor.app.util.AnimationView;
import com.bribedor.app.util.ConfigUtil;
import com.bribedor.app.util.DataUtil;
import com.bribedor.app.util.ListUtil;

import java.util.List;

/**
 * LoginActivityListener
 *
 */
public class LoginActivityListener extends AbstractListener {
    /**
     * Controller that receives the login requests. It must be set through setLoginController
     * before any handler built here runs.
     */
    private LoginController mLoginController;
    private ProgressBar mProgressBar;
    private RelativeLayout mRlLoginForm;

    /**
     * While this is true, the demo button calls doInputLoginDemo. Otherwise it goes through the
     * platform check with the demo flag set.
     */
    private boolean mIsDev = true;

    /**
     * Sets login controller.
     *
     * @param mLoginController the m login controller
     */
    public void setLoginController(LoginController mLoginController) {
        this.mLoginController = mLoginController;
        // Registers this listener with the controller so it can receive results. A null controller
        // throws here.
        this.mLoginController.setListener(this);
    }

    /**
     * Sets progress bar.
     *
     * @param mProgressBar the m progress bar
     */
    public void setProgressBar(ProgressBar mProgressBar) {
        this.mProgressBar = mProgressBar;
    }

    /**
     * Sets rl login form.
     *
     * @param mRlLoginForm the m rl login form
     */
    public void setRlLoginForm(RelativeLayout mRlLoginForm) {
        this.mRlLoginForm = mRlLoginForm;
    }

    /**
     * Gets on editor domain.
     *
     * @param mEdtUsername the m edt username
     * @return the on editor domain
     */
    public TextView.OnEditorActionListener getOnEditorDomain(final EditText mEdtUsername) {
        TextView.OnEditorActionListener onEditorDomain = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Returning false leaves the action to the default IME handling. Returning true
                // consumes it.
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    mEdtUsername.requestFocus();
                    handled = true;
                }
                return handled;
            }
        };
        return onEditorDomain;
    }

    /**
     * Gets on editor username.
     *
     * @param mEdtPassword the m edt password
     * @return the on editor username
     */
    public TextView.OnEditorActionListener getOnEditorUsername(final EditText mEdtPassword) {
        TextView.OnEditorActionListener onEditorUsername = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    mEdtPassword.requestFocus();
                    handled = true;
                }
                return handled;
            }
        };
        return onEditorUsername;
    }

    /**
     * Gets on editor password.
     *
     * @param mEdtDomain   the m edt domain
     * @param mEdtUsername the m edt username
     * @param mEdtPassword the m edt password
     * @return the on editor password
     */
    public TextView.OnEditorActionListener getOnEditorPassword(final EditText mEdtDomain, final EditText mEdtUsername, final EditText mEdtPassword) {
        // Any of these three action ids submits the form: the layout's custom login action,
        // IME_NULL (sent when Enter is pressed on a hardware keyboard) and Done.
        TextView.OnEditorActionListener onEditorPassword = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                boolean handled = false;
                if (actionId == R.id.login ||
                        actionId == EditorInfo.IME_NULL ||
                        actionId == EditorInfo.IME_ACTION_DONE) {
                    requestLogin(mEdtDomain, mEdtUsername, mEdtPassword);
                    handled = true;
                }
                return handled;
            }
        };
        return onEditorPassword;
    }

    /**
     * Gets on click sigin.
     *
     * @param mEdtDomain   the m edt domain
     * @param mEdtUsername the m edt username
     * @param mEdtPassword the m edt password
     * @return the on click sigin
     */
    public View.OnClickListener getOnClickSigin(final EditText mEdtDomain, final EditText mEdtUsername, final EditText mEdtPassword) {
        View.OnClickListener onClickSigin = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestLogin(mEdtDomain, mEdtUsername, mEdtPassword);
                // requestLogin hides the keyboard only when the input is valid. This call also
                // hides it after a failed validation.
                AnimationView.hiddenKeyboard(mEdtPassword);
            }
        };
        return onClickSigin;
    }

    /**
     * Gets on click demo.
     *
     * @return the on click demo
     */
    public View.OnClickListener getOnClickDemo() {
        View.OnClickListener onClickDemo = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String mDomain = "demo-store.example/pos-app/03";
                String mUsername = "demo_user";
                String mPassword = "YOUR_DEMO_PASSWORD";

                String mFinalDomain = buildPOSBaseURL(mDomain);
                if (!AndroidNetworkUtil.isNetworkAvaiable(mLoginController.getBribedorContext().getActivity())) {
                    showErrorMsg(mContext.getString(R.string.err_no_network_connection));
                } else {
                    if (mIsDev) {
                        mLoginController.doInputLoginDemo(mFinalDomain, mUsername, mPassword);
                    } else {
                        mLoginController.doInputCheckPlatform(true, mFinalDomain, mUsername, mPassword);
                    }
                }
            }
        };
        return onClickDemo;
    }

    /**
     * Request login.
     *
     * @param mEdtDomain   the m edt domain
     * @param mEdtUsername the m edt username
     * @param mEdtPassword the m edt password
     */
    private void requestLogin(EditText mEdtDomain, EditText mEdtUsername, EditText mEdtPassword) {
        // Stops on the first empty field, so at most one field shows an error.
        boolean mValid = validControlValue(mEdtDomain, mEdtUsername, mEdtPassword);
        if (mValid) {
            // The emptiness check trims, but these values are the raw field text. Leading or
            // trailing spaces are passed on as typed.
            String mDomain = mEdtDomain.getText().toString();
            String mUsername = mEdtUsername.getText().toString();
            String mPassword = mEdtPassword.getText().toString();

            String mFinalDomain = buildPOSBaseURL(mDomain);
            // False marks this as a normal login, not the demo login.
            mLoginController.doInputCheckPlatform(false, mFinalDomain, mUsername, mPassword);

            AnimationView.hiddenKeyboard(mEdtPassword);
        }
    }

    /**
     * valid control value
     *
     * @param mEdtDomain   the m edt domain
     * @param mEdtUsername the m edt username
     * @param mEdtPassword the m edt password
     */
    private boolean validControlValue(EditText mEdtDomain, EditText mEdtUsername, EditText mEdtPassword) {
        boolean valid = false;
        // Shows a dialog and returns false when the device is offline.
        if (!AndroidNetworkUtil.isNetworkAvaiable(mLoginController.getBribedorContext().getActivity())) {
            showErrorMsg(mContext.getString(R.string.err_no_network_connection));
            return valid;
        }

        String mDomain = mEdtDomain.getText().toString().trim();
        String mUsername = mEdtUsername.getText().toString().trim();
        String mPassword = mEdtPassword.getText().toString().trim();

        // Fields are checked in the order domain, username, password. Only the first empty one
        // gets the error and focus. A value of only spaces counts as empty.
        if (TextUtils.isEmpty(mDomain)) {
            mEdtDomain.setError(mContext.getString(R.string.err_field_required));
            mEdtDomain.requestFocus();
        } else if (TextUtils.isEmpty(mUsername)) {
            mEdtUsername.setError(mContext.getString(R.string.err_field_required));
            mEdtUsername.requestFocus();
        } else if (TextUtils.isEmpty(mPassword)) {
            mEdtPassword.setError(mContext.getString(R.string.err_field_required));
            mEdtPassword.requestFocus();
        } else {
            valid = true;
        }

        return valid;
    }

    /**
     * Build POS base url
     *
     * @param strDomain string domain
     * @return POS base url
     */
    public String buildPOSBaseURL(String strDomain) {
        StringBuilder stringBuilder = new StringBuilder();
        String strFinalDomain = strDomain;

        if (strFinalDomain == null || strFinalDomain.trim().equals("")) {
            strFinalDomain = "demo-store.example";
        }

        int lastIndexOfApp = strFinalDomain.lastIndexOf("/");
        if (strFinalDomain.startsWith("http://") || strFinalDomain.startsWith("https://")) {
            stringBuilder.append(strFinalDomain);
            // True only when the last slash is the one in "://", meaning no path follows the host.
            // A trailing slash is then added.
            if (lastIndexOfApp == strFinalDomain.indexOf("://") + 2) {
                stringBuilder.append("/").append("");
            }
            if (lastIndexOfApp == strFinalDomain.length() - 1) {
                stringBuilder.append("");
            }
        } else {
            stringBuilder.append("https://");
            stringBuilder.append(strFinalDomain);
            // Without any slash the input is a bare host, so a trailing slash is added.
            if (lastIndexOfApp < 0) {
                stringBuilder.append("/").append("");
            }
            if (lastIndexOfApp == strFinalDomain.length() - 1) {
                stringBuilder.append("");
            }
        }

        return stringBuilder.toString();
    }

    /**
     * Shows progressbar and hide the login form, or otherwise.
     *
     * @param show the show
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public void showProgress(final boolean show) {
        // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
        // for very easy animations. If available, use these APIs to fade-in
        // the progress spinner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = mContext.getResources().getInteger(android.R.integer.config_shortAnimTime);

            mRlLoginForm.setVisibility(show ? View.GONE : View.VISIBLE);
            mRlLoginForm.animate().setDuration(shortAnimTime).alpha(
                    show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Applies the final visibility again once the fade ends.
                    mRlLoginForm.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });

            mProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
            mProgressBar.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            // The ViewPropertyAnimator APIs are not available, so simply show
            // and hide the relevant UI components.
            mProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
            mRlLoginForm.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Next activity.
     */
    public void nextActivity() {
        List<Store> mListStore = ConfigUtil.getListStore();

        if (!ListUtil.isNullOrEmpty(mListStore)) {
            if (mListStore.size() == 1) {
                Store mStore = mListStore.get(0);
                String mStoreId = mStore.getID();
                ConfigUtil.setStore(mStore);
                ConfigUtil.setStoreId(mStoreId);
                navigationToMainActivity();
            } else {
                navigationToSelectStoreActivity();
            }
        } else {
            navigationToMainActivity();
        }
    }

    /**
     * Navigation to main activity.
     */
    public void navigationToMainActivity() {
        // Starts the main screen without finishing the current activity.
        Intent intent = new Intent(mContext, MainActivity.class);
        mContext.startActivity(intent);
    }

    /**
     * Navigation to select store activity.
     */
    public void navigationToSelectStoreActivity() {
        Intent intent = new Intent(mContext, SelectStoreActivity.class);
        mContext.startActivity(intent);
    }

    /**
     * Save data to preferences.
     *
     * @param domain   the domain
     * @param username the username
     */
    public void saveDataToPreferences(String domain, String username) {
        DataUtil.saveDataStringToPreferences(mContext, DataUtil.LOGIN_DOMAIN, domain);
        DataUtil.saveDataStringToPreferences(mContext, DataUtil.LOGIN_USERNAME, username);
    }

    /**
     * Show error check platform.
     */
    public void showErrorCheckPlatform() {
        showErrorMsg(mContext.getString(R.string.err_check_platform));
    }

    /**
     * Show error login.
     */
    public void showErrorLogin() {
        showErrorMsg(mContext.getString(R.string.login_error_incorrect_password));
    }

    /**
     * Show error active key.
     */
    public void showErrorActiveKey() {
        showErrorMsg(mContext.getString(R.string.err_active_key));
    }

    /**
     * Show the error message
     *
     * @param strMsg the message to show
     */
    @Override
    public void showErrorMsg(String strMsg) {
        final AlertDialog mDialog = new AlertDialog.Builder(mContext)
                .setMessage(strMsg)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        mDialog.show();
    }

}
