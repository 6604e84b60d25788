/*
 * Main point-of-sale screen. onCreate sets up the drawer, registers on the event bus, and gives
 * the support fragment manager to BribedorManager. It then builds a CheckoutService, creates a
 * first guest order, binds the order list to the right panel, wires the add and remove rows, and
 * shows HomeFragment. Bus subscribers handle list reloads, new orders and staff updates, and a
 * granted camera permission posts a barcode event. The registration in onCreate is paired with the
 * unregister in onDestroy.
 */
package com.bribedor.app.pos.mobile.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;

import com.bribedor.app.lib.context.BribedorContext;
import com.bribedor.app.lib.model.checkout.Checkout;
import com.bribedor.app.lib.model.customer.Customer;
import com.bribedor.app.lib.model.customer.CustomerAddress;
import com.bribedor.app.lib.service.ServiceFactory;
import com.bribedor.app.lib.service.checkout.CheckoutService;
import com.bribedor.app.pos.mobile.R;
import com.bribedor.app.pos.mobile.event.MenuRightAddNewOrderEvent;
import com.bribedor.app.pos.mobile.event.MultiOrderReloadListEvent;
import com.bribedor.app.pos.mobile.event.ShowScanBarcodeEvent;
import com.bribedor.app.pos.mobile.event.UpdateStaffEvent;
import com.bribedor.app.pos.mobile.fragment.HomeFragment;
import com.bribedor.app.pos.mobile.listener.MainActivityListener;
import com.bribedor.app.pos.mobile.manager.BusManager;
import com.bribedor.app.pos.mobile.manager.BribedorManager;
import com.bribedor.app.util.ConfigUtil;
import com.squareup.otto.Subscribe;

import java.util.List;

/**
 * MainActivity
 */
public class MainActivity extends AbstractActivity {

    /**
     * Package-private; other classes read it through getToolbarMain.
     */
    Toolbar mToolbarMain;

    private BribedorContext mBribedorContext;
    private CheckoutService mCheckoutService;

    private MainActivityListener mMainActivityListener;
    /**
     * Request code matched in onRequestPermissionsResult; any other code is ignored there.
     */
    public static int REQUEST_PERMISSON_CAMERA = 12;

    /**
     * onCreate
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        initLayout();

        // Needs setContentView and initLayout to run first, since it looks up drawer views.
        initToolbarMenu(mToolbarMain);

        initBusManager();

        // AbstractActivity.onBackPressed reads the fragment manager from BribedorManager, so this
        // must be set before any back press.
        initBribedorManager();

        // Must run before addOrderToMultiOrder, which calls mCheckoutService.create(). If the
        // factory threw, the service stays null and that call throws a NullPointerException.
        initService();

        addOrderToMultiOrder();

        // Runs after the first order is added, so the panel starts with at least one entry.
        initValueMenuRightMultiOrder();

        initListener();

        initControlLayout();

        // Uses replace without addToBackStack, so the back stack stays at zero and a back press
        // here shows the close dialog.
        addCheckoutFragment();
    }

    /**
     * initLayout
     */
    private void initLayout() {
        mToolbarMain = (Toolbar) findViewById(R.id.toolbar_main);
    }

    /**
     * initBusManager
     */
    private void initBusManager() {
        BusManager.register(this);
    }

    /**
     * initBribedorManager
     */
    private void initBribedorManager() {
        BribedorManager.getIntance().setFragmentManager(getSupportFragmentManager());
    }

    /**
     * initService
     */
    private void initService() {
        mBribedorContext = new BribedorContext();
        mBribedorContext.setActivity(this);

        ServiceFactory mServiceFactory = null;
        try {
            mServiceFactory = ServiceFactory.getFactory(mBribedorContext);
            mCheckoutService = mServiceFactory.generateCheckoutService();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
    }

    /**
     * create add order
     */
    public void addOrderToMultiOrder() {
        // The guest customer fills both the customer object and its id on the new checkout.
        Customer mGuestCustomer = ConfigUtil.getCustomerGuest();
        Checkout mCheckout = mCheckoutService.create();
        mCheckout.setCustomer(mGuestCustomer);
        mCheckout.setCustomerID(mGuestCustomer.getID());
        BribedorManager.getIntance().addNewOrderAndSelectOrder(mCheckout);

        // The address calls take no order argument, and they run after the new order has been
        // added and selected.
        addBillingAndShippingAddressToOrder(mGuestCustomer);
    }

    /**
     * add Billing And Shipping Address To Order
     * @param mCustomer
     */
    public void addBillingAndShippingAddressToOrder(Customer mCustomer){

        // Billing comes from the given customer's default, but shipping is always the guest's
        // first address. A guest with an empty address list makes get(0) throw
        // IndexOutOfBoundsException.
        CustomerAddress mBillingAddress = mCustomer.getDefaultBillingAddress();

        Customer mCustomerGuest = ConfigUtil.getCustomerGuest();
        CustomerAddress mUseStoreAddress  = mCustomerGuest.getAddress().get(0);

        BribedorManager.getIntance().addBillingAddressToOrder(mBillingAddress);
        BribedorManager.getIntance().addShippingAddressToOrder(mUseStoreAddress);
    }

    /**
     * initValueMenuRightMultiOrder
     */
    private void initValueMenuRightMultiOrder() {
        // The panel is bound to the list BribedorManager holds.
        List<Checkout> mListMultiOrder = BribedorManager.getIntance().getListMultiOrder();
        mMultiOrderListPanel.bindList(mListMultiOrder);
    }

    /**
     * initListener
     */
    private void initListener() {
        if (mMainActivityListener == null) {
            mMainActivityListener = new MainActivityListener();
        }
        mMainActivityListener.setContext(this);
    }

    /**
     * initControlLayout
     */
    private void initControlLayout() {
        mRlAddOrder.setOnClickListener(mMainActivityListener.getOnClickAddNewOrder(this, mMultiOrderListPanel));
        mRlRemoveOrder.setOnClickListener(mMainActivityListener.getOnClickRemoveOrder(mMultiOrderListPanel));
    }

    /**
     * addCheckoutFragment
     */
    private void addCheckoutFragment() {
        FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
        HomeFragment mHomeFragment = HomeFragment.newInstance();
        mFragmentTransaction.replace(R.id.content_frame, mHomeFragment);
        mFragmentTransaction.commit();
    }

    /**
     * reloadListMultiOrder
     *
     * @param mMultiOrderReloadListEvent
     */
    @Subscribe
    public void reloadListMultiOrder(MultiOrderReloadListEvent mMultiOrderReloadListEvent) {
        // The panel selection is taken from BribedorManager, so the list follows the order
        // selected there.
        int mCurrentOrderIndex = BribedorManager.getIntance().getIndexOrderSelect();
        mMultiOrderListPanel.setIndexOrderSelection(mCurrentOrderIndex);
        // Refreshes the rows after the selection index changes.
        mMultiOrderListPanel.notifyDataSetChanged();
    }

    /**
     * addNewOrderFromMenuRight
     *
     * @param mMenuRightAddNewOrderEvent
     */
    @Subscribe
    public void addNewOrderFromMenuRight(MenuRightAddNewOrderEvent mMenuRightAddNewOrderEvent) {
        // Adds and selects a new guest order, then rebinds the whole list.
        addOrderToMultiOrder();

        List<Checkout> mListMultiOrder = BribedorManager.getIntance().getListMultiOrder();
        // Forces the selection to index 0 rather than reading getIndexOrderSelect as
        // reloadListMultiOrder does.
        mMultiOrderListPanel.setIndexOrderSelection(0);
        mMultiOrderListPanel.bindList(mListMultiOrder);
    }

    /**
     * updateStaffInformation
     *
     * @param mUpdateStaffEvent
     */
    @Subscribe
    public void updateStaffInformation(UpdateStaffEvent mUpdateStaffEvent) {
        // Rewrites the left menu's staff name and location from ConfigUtil.
        initValueMenuLeft();
    }

    /**
     * onRequestPermissionsResult
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String permissions[], final int[] grantResults) {
        if (requestCode == REQUEST_PERMISSON_CAMERA) {
            // Checks every entry, so the event is posted once for each granted CAMERA entry. For
            // example, permissions [CAMERA] with grantResults [PERMISSION_GRANTED] posts one
            // event, while a denial posts nothing.
            for (int i = 0; i < permissions.length; i++) {
                if (permissions[i].equals(Manifest.permission.CAMERA)
                        && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    postEventShowScanBarcode();
                }
            }
        }
    }

    /**
     * postEventShowScanBarcode
     */
    private void postEventShowScanBarcode() {
        ShowScanBarcodeEvent mShowScanBarcodeEvent = new ShowScanBarcodeEvent();
        // Sent on the shared bus; this class has no subscriber for it.
        BusManager.post(mShowScanBarcodeEvent);
    }

    /**
     * getToolbarMain
     * @return
     */
    public Toolbar getToolbarMain() {
        return mToolbarMain;
    }

    /**
     * onDestroy
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreate, so the bus no longer delivers events to this
        // destroyed activity.
        BusManager.unregister(this);
    }
}
