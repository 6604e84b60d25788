package com.bribedor.app.pos.mobile.listener;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;

import com.bribedor.app.lib.listener.AbstractListener;
import com.bribedor.app.pos.mobile.R;
import com.bribedor.app.pos.mobile.fragment.MyAccountFragment;
import com.bribedor.app.pos.mobile.fragment.OrderFragment;
import com.bribedor.app.pos.mobile.fragment.SettingFragment;
import com.bribedor.app.pos.mobile.manager.BribedorManager;

/**
 * MenuListener
 *
 */
public class MenuListener extends AbstractListener {

    /**
     * Optional. When it is never set, menu actions still run but the drawer is not closed.
     */
    private DrawerLayout mDrawer;

    public void setDrawer(DrawerLayout mDrawer) {
        this.mDrawer = mDrawer;
    }

    /**
     * Gets on click header menu.
     *
     * @return the on click header menu
     */
    public View.OnClickListener getOnClickHeaderMenu() {
        View.OnClickListener onClickHeader = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyAccountFragment mMyAccountFragment = MyAccountFragment.newInstance();
                BribedorManager.getIntance().addNextFragment(mMyAccountFragment);
                actionCloseMenu();
            }
        };
        return onClickHeader;
    }

    /**
     * Gets on click left menu checkout.
     *
     * @return the on click left menu checkout
     */
    public View.OnClickListener getOnClickLeftMenuCheckout() {
        View.OnClickListener onClickLeftMenuCheckout = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BribedorManager.getIntance().popBackToHome();
                actionCloseMenu();
            }
        };
        return onClickLeftMenuCheckout;
    }

    /**
     * Gets on click left menu order.
     *
     * @return the on click left menu order
     */
    public View.OnClickListener getOnClickLeftMenuOrder() {
        View.OnClickListener onClickLeftMenuOrder = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OrderFragment mOrderFragment = OrderFragment.newInstance();
                BribedorManager.getIntance().addNextFragment(mOrderFragment);
                actionCloseMenu();
            }
        };
        return onClickLeftMenuOrder;
    }

    /**
     * Gets on click left menu general.
     *
     * @return the on click left menu general
     */
    public View.OnClickListener getOnClickLeftMenuGeneral() {
        View.OnClickListener onClickLeftMenuGeneral = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SettingFragment mSettingFragment = SettingFragment.newInstance();
                BribedorManager.getIntance().addNextFragment(mSettingFragment);
                actionCloseMenu();
            }
        };
        return onClickLeftMenuGeneral;
    }

    /**
     * Gets on click left menu logout.
     *
     * @param mActivity the m activity
     * @return the on click left menu logout
     */
    public View.OnClickListener getOnClickLeftMenuLogout(final Activity mActivity) {
        View.OnClickListener onClickLeftMenuLogout = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAlertLogout(mActivity);
            }
        };
        return onClickLeftMenuLogout;
    }

    /**
     * Action close menu.
     */
    private void actionCloseMenu() {
        if (mDrawer != null) {
            // START closes the drawer on the leading side, which follows the layout direction.
            mDrawer.closeDrawer(Gravity.START);
        }
    }

    /**
     * Show alert logout.
     *
     * @param mActivity the m activity
     */
    private void showAlertLogout(final Activity mActivity) {
        new AlertDialog.Builder(mActivity)
                .setMessage(R.string.ask_are_you_sure_to_logout)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mActivity.finish();
                    }
                })
                .setNegativeButton(R.string.no, null)
                .show();
    }
}
