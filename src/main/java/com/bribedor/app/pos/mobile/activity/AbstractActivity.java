/*
 * Base activity that wires a two-sided drawer. The left navigation view holds the staff header and
 * menu rows, and the right one holds the add-order and remove-order rows and a multi-order list
 * panel. Subclasses call initToolbarMenu after setContentView, with a layout that has these ids. A
 * back press first closes an open drawer, then pops the fragment back stack held by
 * BribedorManager, and when that stack is empty it asks before finishing.
 */
package com.bribedor.app.pos.mobile.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bribedor.app.lib.model.staff.Location;
import com.bribedor.app.lib.model.staff.Staff;
import com.bribedor.app.pos.mobile.R;
import com.bribedor.app.pos.mobile.fragment.AbstractFragment;
import com.bribedor.app.pos.mobile.fragment.CheckoutSuccessFragment;
import com.bribedor.app.pos.mobile.listener.MenuListener;
import com.bribedor.app.pos.mobile.manager.BribedorManager;
import com.bribedor.app.pos.mobile.panel.MultiOrderListPanel;
import com.bribedor.app.util.ConfigUtil;
import com.bribedor.app.util.NullObject;
import com.bribedor.app.view.BribedorTextView;

/**
 * AbstractActivity
 */
public abstract class AbstractActivity extends AppCompatActivity {

    /**
     * Found by initToolbarMenu; every drawer method below depends on it.
     */
    protected DrawerLayout mDrawer;

    protected NavigationView mNavigationViewLeft;
    protected NavigationView mNavigationViewRight;
    /**
     * Header row in the left menu; clicking it runs MenuListener's header handler.
     */
    private LinearLayout mLlHeader;

    protected RelativeLayout mRlCheckout;
    protected RelativeLayout mRlOrder;
    protected RelativeLayout mRrlOnhold;
    protected RelativeLayout mRlSession;
    protected RelativeLayout mRlGeneral;
    protected RelativeLayout mRlLogout;

    protected RelativeLayout mRlAddOrder;
    protected RelativeLayout mRlRemoveOrder;
    /**
     * Right-drawer panel that subclasses fill with the order list.
     */
    protected MultiOrderListPanel mMultiOrderListPanel;

    protected ActionBar mActionBar;
    protected MenuListener mMenuListener;

    protected BribedorTextView mTvStaffName;
    protected BribedorTextView mTvStaffLocation;

    /**
     * getContext
     * @return
     */
    public Context getContext() {
        return this;
    }

    /**
     * initToolbarMenu
     * @param toolbar
     */
    protected void initToolbarMenu(Toolbar toolbar) {

        // findViewById returns null when the layout lacks drawer_layout. The drawer must be found
        // before initMenuListener, which hands it to the listener.
        mDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        // Order matters: views are found first, then the listener is built, then the staff text is
        // filled, and last the listener's handlers are attached to the views.
        initMenuLeftLayout();
        initMenuRightLayout();
        initMenuListener();

        initValueMenuLeft();

        initControlMenuLeftLayout();
    }

    /**
     * initMenuLeftLayout
     */
    private void initMenuLeftLayout() {

        mNavigationViewLeft = (NavigationView) findViewById(R.id.nav_view_left);
        // Looked up on the whole activity, while the rows below are searched only inside the left
        // navigation view.
        mLlHeader = (LinearLayout)findViewById(R.id.ll_header);

        mTvStaffName = (BribedorTextView) mNavigationViewLeft.findViewById(R.id.tv_staff_name);
        mTvStaffLocation = (BribedorTextView) mNavigationViewLeft.findViewById(R.id.tv_staff_location);

        mRlCheckout = (RelativeLayout) mNavigationViewLeft.findViewById(R.id.rl_checkout);
        mRlOrder = (RelativeLayout) mNavigationViewLeft.findViewById(R.id.rl_order);
        mRrlOnhold = (RelativeLayout) mNavigationViewLeft.findViewById(R.id.rl_onhold);
        mRlSession = (RelativeLayout) mNavigationViewLeft.findViewById(R.id.rl_session);
        mRlGeneral = (RelativeLayout) mNavigationViewLeft.findViewById(R.id.rl_general);
        mRlLogout = (RelativeLayout) mNavigationViewLeft.findViewById(R.id.rl_logout);
    }

    /**
     * initMenuRightLayout
     */
    private void initMenuRightLayout() {

        mNavigationViewRight = (NavigationView) findViewById(R.id.nav_view_right);

        mRlAddOrder = (RelativeLayout) mNavigationViewRight.findViewById(R.id.rl_add_order);
        mRlRemoveOrder = (RelativeLayout) mNavigationViewRight.findViewById(R.id.rl_remove_order);
        mMultiOrderListPanel = (MultiOrderListPanel) mNavigationViewRight.findViewById(R.id.multi_order_list_panel);
    }

    /**
     * initValue Menu Left Layout
     */
    protected void initValueMenuLeft(){
        // Protected so subclasses can refresh the labels. The name is set only when the staff is
        // not the null object, and the location label keeps its old text when the location is the
        // null object.
        Staff mStaff = ConfigUtil.getStaff();
        if(!NullObject.getInstance().isNullObject(mStaff)) {
            mTvStaffName.setText(mStaff.getStaffName());
            Location mLocation = mStaff.getStaffLocation();
            if(!NullObject.getInstance().isNullObject(mLocation)) {
                mTvStaffLocation.setText(mLocation.getLocationName());
            }
        }
    }

    /**
     * initMenuListener
     */
    private void initMenuListener() {
        // Reuses an existing listener, but still resets its context and drawer on every call.
        if (mMenuListener == null) {
            mMenuListener = new MenuListener();
        }
        mMenuListener.setContext(this);
        mMenuListener.setDrawer(mDrawer);
    }

    /**
     * initControlMenuLeftLayout
     */
    private void initControlMenuLeftLayout() {
        mRlCheckout.setOnClickListener(mMenuListener.getOnClickLeftMenuCheckout());
        mRlOrder.setOnClickListener(mMenuListener.getOnClickLeftMenuOrder());
        mRlGeneral.setOnClickListener(mMenuListener.getOnClickLeftMenuGeneral());
        // Only the logout handler is given the activity itself.
        mRlLogout.setOnClickListener(mMenuListener.getOnClickLeftMenuLogout(this));
        mLlHeader.setOnClickListener(mMenuListener.getOnClickHeaderMenu());
    }

    /**
     * onBackPressed
     */
    @Override
    public void onBackPressed() {

        // A back press that closes a drawer does nothing else.
        boolean isCloseMenu = actionCloseMenu();

        if (!isCloseMenu) {

            // Reads the fragment manager stored in BribedorManager, which MainActivity sets to its
            // support fragment manager.
            int mCountFragment = BribedorManager.getIntance().getFragmentManager().getBackStackEntryCount();

            if (mCountFragment > 0) {

                // While CheckoutSuccessFragment sits in content_frame, back does nothing: no pop
                // and no dialog.
                if (!checkFragmentCheckoutSuccess(mCountFragment)) {
                    BribedorManager.getIntance().popBackStack();
                }
            } else {
                // Back with an empty stack asks for confirmation instead of closing at once.
                showAlertLogout();
            }
        }
    }

    /**
     * actionShowMenu
     */
    public void actionShowMenu() {
        if (mDrawer != null) {
            mDrawer.openDrawer(Gravity.START);
        }
    }

    /**
     * actionCloseMenu
     */
    private boolean actionCloseMenu() {
        // Returns true when a drawer was closed. The start drawer is checked first, so if both are
        // open, only the start drawer closes on this press.
        boolean closed = true;
        if (mDrawer.isDrawerOpen(Gravity.START)) {

            if (mDrawer != null) {
                mDrawer.closeDrawer(Gravity.START);
            }
        } else if (mDrawer.isDrawerOpen(Gravity.END)) {

            if (mDrawer != null) {
                mDrawer.closeDrawer(Gravity.END);
            }
        } else {
            closed = false;
        }
        return closed;
    }

    /**
     * isLockMenuLeft
     * @param isLockMenu
     */
    public void isLockMenuLeft(boolean isLockMenu) {
        // True locks the left drawer closed and false unlocks it; isLockMenuRight does the same
        // for the end side.
        mDrawer.setDrawerLockMode(isLockMenu ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.START);
    }

    /**
     * isLockMenuRight
     * @param isLockMenu
     */
    public void isLockMenuRight(boolean isLockMenu) {
        mDrawer.setDrawerLockMode(isLockMenu ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.END);
    }

    /**
     * checkFragmentCheckoutSuccess
     * @param mCountFragment
     * @return
     */
    private boolean checkFragmentCheckoutSuccess(int mCountFragment) {

        // findFragmentById returns null when content_frame is empty, and instanceof on null gives
        // false, so the back stack is then popped.
        AbstractFragment mAbstractFragment =
                (AbstractFragment) BribedorManager.getIntance().getFragmentManager().findFragmentById(R.id.content_frame);

        return (mAbstractFragment instanceof CheckoutSuccessFragment);
    }

    /**
     * showAlertLogout
     */
    private void showAlertLogout() {
        // Yes finishes the activity; No has a null listener, so it only dismisses the dialog.
        new AlertDialog.Builder(AbstractActivity.this)
                .setMessage(R.string.ask_are_you_sure_to_close)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AbstractActivity.this.finish();
                    }
                })
                .setNegativeButton(R.string.no, null).show();
    }

}
