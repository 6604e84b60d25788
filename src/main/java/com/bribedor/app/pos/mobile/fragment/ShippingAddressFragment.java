/*
 * Shows the addresses of the customer on the currently selected order, newest first, under a
 * toolbar with a back control and a button to add an address. The order comes from the
 * BribedorManager singleton. Its customer's address list is copied, reversed and bound to the list
 * panel, while a null or empty list leaves the panel unbound. Both side menus of MainActivity are
 * locked while the screen is open. Click handling comes from a ShippingAddressListener that is
 * made once per fragment and given the current activity on each view build.
 */
package com.bribedor.app.pos.mobile.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bribedor.app.lib.model.checkout.Checkout;
import com.bribedor.app.lib.model.customer.Customer;
import com.bribedor.app.lib.model.customer.CustomerAddress;
import com.bribedor.app.pos.mobile.R;
import com.bribedor.app.pos.mobile.activity.MainActivity;
import com.bribedor.app.pos.mobile.listener.ShippingAddressListener;
import com.bribedor.app.pos.mobile.manager.BribedorManager;
import com.bribedor.app.pos.mobile.panel.ShippingAddressListPanel;
import com.bribedor.app.util.ListUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShippingAddressFragment extends AbstractFragment {

    private RelativeLayout mRlShippingAddressBack;
    private ImageView mImAddNewAddress;

    private ShippingAddressListPanel mShippingAddressListPanel;

    private ShippingAddressListener mShippingAddressListener;

    private Checkout mCurrentCheckout;
    private Customer mCurrentCustomer;
    /**
     * After setup this holds the reversed copy whenever the customer has addresses, not the
     * customer's own list.
     */
    private List<CustomerAddress> mListCustomerAddress;

    public static ShippingAddressFragment newInstance() {
        ShippingAddressFragment mShippingAddressFragment = new ShippingAddressFragment();
        return mShippingAddressFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_shipping_address, container, false);
        // Called before initLayout, which looks up the back control in mToolbar.
        initToolBar(R.layout.toolbar_shipping_address);
        initLayout(mRootView);
        initValueLayout();
        initListener();
        initControlLayout();
        return mRootView;
    }

    @Override
    protected void initLayout(View mRootView) {
        mRlShippingAddressBack = (RelativeLayout) mToolbar.findViewById(R.id.rl_shipping_address_back);
        mShippingAddressListPanel = (ShippingAddressListPanel) mRootView.findViewById(R.id.shipping_address_list_panel);
        mImAddNewAddress = (ImageView) mRootView.findViewById(R.id.im_add_new_address);
    }

    @Override
    protected void initValueLayout() {
        ((MainActivity) getActivity()).isLockMenuLeft(true);
        ((MainActivity) getActivity()).isLockMenuRight(true);

        // Neither the selected order nor its customer is null-checked, so both must exist before
        // this screen opens, or these calls throw.
        mCurrentCheckout = BribedorManager.getIntance().getSelectOrder();
        mCurrentCustomer = mCurrentCheckout.getCustomer();
        mListCustomerAddress = mCurrentCustomer.getAddress();

        if (!ListUtil.isNullOrEmpty(mListCustomerAddress)) {
            // Newest first, on a copy: the customer's own list keeps its order (the guest's store
            // address first).
            mListCustomerAddress = new ArrayList<>(mListCustomerAddress);
            // Example: stored addresses [A, B, C] are shown as [C, B, A].
            Collections.reverse(mListCustomerAddress);
            // bindList is skipped entirely when the list is null or empty.
            mShippingAddressListPanel.bindList(mListCustomerAddress);
        }
    }

    @Override
    protected void initListener() {
        // Kept across view rebuilds; only the context is reset each time.
        if (mShippingAddressListener == null) {
            mShippingAddressListener = new ShippingAddressListener();
        }
        mShippingAddressListener.setContext(getActivity());
    }

    @Override
    protected void initControlLayout() {
        mRlShippingAddressBack.setOnClickListener(mShippingAddressListener.getOnClickToolbarBack());
        // Both handlers come from the listener, so this must run after initListener.
        mImAddNewAddress.setOnClickListener(mShippingAddressListener.getOnClickAddNewAddress());
    }
}
