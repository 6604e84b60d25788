/*
 * Lists the shipping methods offered for the currently selected order and marks the one already
 * chosen. The order is read from BribedorManager. The position of its current shipping selection
 * is set on the list panel, then either the list is bound and shown, or the panel is hidden and an
 * empty-list message appears. Both side menus of MainActivity stay locked while it is open, and
 * the toolbar back control gets its handler from a ShippingMethodFragmentListener.
 */
package com.bribedor.app.pos.mobile.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bribedor.app.lib.model.checkout.Checkout;
import com.bribedor.app.lib.model.checkout.CheckoutShipping;
import com.bribedor.app.pos.mobile.R;
import com.bribedor.app.pos.mobile.activity.MainActivity;
import com.bribedor.app.pos.mobile.listener.ShippingMethodFragmentListener;
import com.bribedor.app.pos.mobile.manager.BribedorManager;
import com.bribedor.app.pos.mobile.panel.ShippingMethodListPanel;
import com.bribedor.app.util.ListUtil;
import com.bribedor.app.view.BribedorTextView;

import java.util.List;

public class ShippingMethodFragment extends AbstractFragment {
    private Checkout mCurrentCheckout;

    private RelativeLayout mRlShippingMethodBack;

    private ShippingMethodListPanel mShippingMethodListPanel;

    /**
     * The order's own list, bound to the panel as is, with no copy or reordering.
     */
    private List<CheckoutShipping> mListShippingMethod;
    private BribedorTextView mTvMessageEmptyList;

    private ShippingMethodFragmentListener mShippingMethodFragmentListener;
    public static ShippingMethodFragment newInstance() {
        ShippingMethodFragment mShippingMethodFragment = new ShippingMethodFragment();
        return mShippingMethodFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_shipping_method, container, false);
        // Called before initLayout, which looks up the back control in mToolbar.
        initToolBar(R.layout.toolbar_shipping_method);
        initLayout(mRootView);
        initValueLayout();
        initListener();
        initControlLayout();
        return mRootView;
    }

    @Override
    protected void initLayout(View mRootView) {
        mRlShippingMethodBack = (RelativeLayout) mToolbar.findViewById(R.id.rl_shipping_method_back);
        mShippingMethodListPanel = (ShippingMethodListPanel) mRootView.findViewById(R.id.shipping_method_list_panel);
        mTvMessageEmptyList = (BribedorTextView) mRootView.findViewById(R.id.tv_message_empty_list);
    }

    @Override
    protected void initValueLayout() {
        ((MainActivity) getActivity()).isLockMenuLeft(true);
        ((MainActivity) getActivity()).isLockMenuRight(true);

        // Requires a selected order in BribedorManager, since it is dereferenced directly.
        mCurrentCheckout = BribedorManager.getIntance().getSelectOrder();

        mListShippingMethod = mCurrentCheckout.getCheckoutShipping();

        CheckoutShipping mShippingMethod = mCurrentCheckout.getShippingSelection();
        // indexOf compares with equals, so the selection must equal an element of the list; a null
        // selection or no match gives -1. This runs before the emptiness check below, so a null
        // list throws here rather than reaching the empty-message branch.
        int mIndexShippingMethod = mListShippingMethod.indexOf(mShippingMethod);
        if (mIndexShippingMethod != -1) {
            // Set before bindList; example: a selection equal to the third method sets position 2.
            mShippingMethodListPanel.setPositionSelectShippingMethod(mIndexShippingMethod);
        }

        // A null or empty list hides the panel and shows the empty-list message instead; exactly
        // one of the two views is visible afterwards.
        if (!ListUtil.isNullOrEmpty(mListShippingMethod)) {
            mShippingMethodListPanel.bindList(mListShippingMethod);
            mShippingMethodListPanel.setVisibility(View.VISIBLE);
            mTvMessageEmptyList.setVisibility(View.GONE);
        } else {
            mShippingMethodListPanel.setVisibility(View.GONE);
            mTvMessageEmptyList.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initListener() {
        // Made once per fragment instance and given the current activity on each view build.
        if (mShippingMethodFragmentListener == null) {
            mShippingMethodFragmentListener = new ShippingMethodFragmentListener();
        }
        mShippingMethodFragmentListener.setContext(getActivity());
    }

    @Override
    protected void initControlLayout() {
        mRlShippingMethodBack.setOnClickListener(mShippingMethodFragmentListener.getOnClickToolbarBack());
    }
}
