/*
 * Shows a cart item's edit screen as three ViewPager tabs: quantity, discount and custom price.
 * The tab pages come from CartItemAdapter, which is built from the CartItem passed in the fragment
 * arguments, and a PagerSlidingTabStrip is tied to the pager. bindCartItem later reads each tab's
 * current input back through adapter.getItem(index) and writes it onto the given CartItem. It also
 * recalculates the unit price from whichever tab is showing. bindCartItem uses the pager and the
 * adapter, so it must only be called after onCreateView has run initValueLayout.
 */
package com.bribedor.app.pos.mobile.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.astuetz.PagerSlidingTabStrip;
import com.bribedor.app.lib.model.checkout.cart.CartItem;
import com.bribedor.app.pos.mobile.R;
import com.bribedor.app.pos.mobile.adapter.CartItemAdapter;
import com.bribedor.app.pos.mobile.listener.CartFragmentListener;
import com.bribedor.app.util.ConfigUtil;

public class CartItemFragment extends AbstractFragment {

    private ViewPager mVpCartItem;
    private PagerSlidingTabStrip mPstTabCartItem;
    private CartItemAdapter mCartItemAdapter;
    private CartItem mCartItem;
    /**
     * Set at the start of bindCartItem, this decides which unit-price recalculation runs; since it
     * matches at most one of the discount and custom-price indexes, at most one runs.
     */
    private int mIndexCurrentFragment;

    /**
     * These positions must match the page order in CartItemAdapter, because the update methods
     * cast adapter.getItem(index) to a specific fragment type.
     */
    private final int INDEX_CART_IEM_QTY_FRAGMENT = 0;
    private final int INDEX_CART_IEM_DISCOUNT_FRAGMENT = 1;
    private final int INDEX_CART_IEM_CUSTOM_SALE_FRAGMENT = 2;

    public CartItemFragment() {
    }

    public static CartItemFragment newInstance() {
        CartItemFragment mCartItemFragment = new CartItemFragment();
        return mCartItemFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_cart_item, container, false);

        initLayout(mRootView);
        initValueLayout();
        return mRootView;
    }


    @Override
    protected void initLayout(View mRootView) {
        mPstTabCartItem = (PagerSlidingTabStrip) mRootView.findViewById(R.id.pst_tab_cart_item);
        mVpCartItem = (ViewPager) mRootView.findViewById(R.id.vp_cart_item);
    }

    @Override
    protected void initValueLayout() {
        Bundle mBundle = getArguments();
        // With no arguments, mCartItem stays null and is passed to the adapter as null.
        if (mBundle != null) {
            mCartItem = mBundle.getParcelable(CartFragmentListener.CART_ITEM_ARGUMENT);
        }
        // The limit of 3 keeps up to three pages alive on each side of the current one, so with
        // three tabs no page is destroyed when switching.
        mVpCartItem.setOffscreenPageLimit(3);
        mCartItemAdapter = new CartItemAdapter(getChildFragmentManager(), getActivity(), mCartItem);
        mVpCartItem.setAdapter(mCartItemAdapter);
        mPstTabCartItem.setTextSize((int) getResources().getDimension(R.dimen.default_text_size));
        mPstTabCartItem.setTextColor(ContextCompat.getColor(getContext(), R.color.app_text_color));
        mPstTabCartItem.setTypeface(null, Typeface.NORMAL);
        // This must come after setAdapter, because the tab strip builds its tabs from the pager's
        // adapter.
        mPstTabCartItem.setViewPager(mVpCartItem);
    }

    /**
     * Changes the CartItem passed in and returns that same object, in the order quantity,
     * discount, custom price; isCustomPrice may be set to true here but is never reset to false.
     */
    public CartItem bindCartItem(CartItem mCartItem) {
        mIndexCurrentFragment = mVpCartItem.getCurrentItem();
        updateQtyCartItem(mCartItem);
        updateDiscountCartItem(mCartItem);
        updateCustomPriceCartitem(mCartItem);
        return mCartItem;
    }

    private void updateQtyCartItem(CartItem mCartItem){
        CartItemQtyFragment mCartItemQtyFragment = (CartItemQtyFragment) mCartItemAdapter.getItem(INDEX_CART_IEM_QTY_FRAGMENT);
        float mQtyCartItem = mCartItemQtyFragment.getQtyCartItem();
        mCartItem.setQuantity(mQtyCartItem);
    }

    private void updateDiscountCartItem(CartItem mCartItem) {
        CartItemDiscountFragment mCartItemDiscountFragment = (CartItemDiscountFragment) mCartItemAdapter.getItem(INDEX_CART_IEM_DISCOUNT_FRAGMENT);
        float mDiscountCartItem = mCartItemDiscountFragment.getDiscountAmount();

        // Any non-zero discount marks the item as custom-priced; a zero discount leaves the flag
        // as it was.
        if(mDiscountCartItem != 0){
            mCartItem.setIsCustomPrice(true);
        }

        mCartItem.setDiscountAmount(mDiscountCartItem);

        // true means a fixed discount, false means a percentage (the tab's flag is true for percent).
        boolean mTypeDiscount = !mCartItemDiscountFragment.getTypeDiscountAmount();
        if(mTypeDiscount) {
            mCartItem.setDiscountTypeFixed();
        } else {
            mCartItem.setDiscountTypePercent();
        }

        // the unit price is only recalculated from the tab currently shown
        if(mIndexCurrentFragment == INDEX_CART_IEM_DISCOUNT_FRAGMENT) {
            float mUnitPrice = mCartItem.getUnitPrice();
            // Only the fixed amount goes through convertToBasePrice: with unit price 50 and input
            // 10, fixed gives 50 minus the converted 10, while percent gives 50 - 50*10/100 = 45.
            float mFixedUnitPrice  = mUnitPrice - ConfigUtil.convertToBasePrice(mDiscountCartItem);
            float mDiscountPercent  = mUnitPrice - (mUnitPrice * mDiscountCartItem / 100);
            mCartItem.setUnitPrice(mTypeDiscount ? mFixedUnitPrice : mDiscountPercent);
        }

    }

    private void updateCustomPriceCartitem(CartItem mCartItem) {


        CartItemCustomPriceFragment mCartItemCustomPriceFragment = (CartItemCustomPriceFragment) mCartItemAdapter.getItem(INDEX_CART_IEM_CUSTOM_SALE_FRAGMENT);

        // The default custom price is both the baseline for detecting a change and the base of the
        // percentage calculation.
        float mDefaultCustomPrice = mCartItem.getDefaultCustomPrice();

        float mCustomPriceCartItem = mCartItemCustomPriceFragment.getCustomPriceAmount();

        // This is an exact float comparison, so any differing value marks the item as
        // custom-priced.
        if(mDefaultCustomPrice != mCustomPriceCartItem){
            mCartItem.setIsCustomPrice(true);
        }
        mCartItem.setCustomPrice(mCustomPriceCartItem);

        // true means a fixed price (the tab's flag is true for percent).
        boolean mTypeCustomPrice = !mCartItemCustomPriceFragment.getTypeCustomPriceAmount();
        if(mTypeCustomPrice) {
            mCartItem.setCustomPriceTypeFixed();
        } else {
            mCartItem.setCustomPriceTypePercent();
        }

        if(mIndexCurrentFragment == INDEX_CART_IEM_CUSTOM_SALE_FRAGMENT) {
            float mFixedUnitPrice = ConfigUtil.convertToBasePrice(mCustomPriceCartItem);
            // A percentage custom price is taken from the default price, not from the current unit
            // price: default 80 with input 25 gives 80*25/100 = 20.
            float mDiscountPercent  = mDefaultCustomPrice * mCustomPriceCartItem / 100;
            mCartItem.setUnitPrice(mTypeCustomPrice ? mFixedUnitPrice : mDiscountPercent);
        }
    }
}
