/*
 * Serves a pager three cart-item editing pages in fixed order: quantity at 0, discount at 1,
 * custom price at 2. The titles come from string resources at the same indices. Both lists are
 * filled once in the constructor, and getCount reads the fragment list while getPageTitle indexes
 * the title list, so the two add methods must keep the same order and length. Every page gets the
 * same CartItem as a Parcelable argument.
 */
package com.bribedor.app.pos.mobile.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.bribedor.app.lib.model.checkout.cart.CartItem;
import com.bribedor.app.pos.mobile.R;
import com.bribedor.app.pos.mobile.fragment.AbstractFragment;
import com.bribedor.app.pos.mobile.fragment.CartItemCustomPriceFragment;
import com.bribedor.app.pos.mobile.fragment.CartItemDiscountFragment;
import com.bribedor.app.pos.mobile.fragment.CartItemQtyFragment;

import java.util.ArrayList;
import java.util.List;

public class CartItemAdapter extends FragmentPagerAdapter {


    /**
     * Bundle key for the cart item that getItem attaches to every page.
     */
    public static String CART_ITEM_ARGUMENT = "cart_item_argument";

    private Context mContext;

    private List<AbstractFragment> mListFragment;
    private List<String> mListTitle;
    private CartItem mCartItem;

    public CartItemAdapter(FragmentManager fm, Context context, CartItem mCartItem) {
        super(fm);
        this.mContext = context;
        this.mCartItem = mCartItem;

        mListFragment = new ArrayList<>();
        mListTitle = new ArrayList<>();

        addFragmentToList();
        addTitleToList();
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the instance built in the constructor instead of a new one. Each call puts a
        // fresh Bundle on it, replacing whatever arguments that instance held before.
        AbstractFragment mFragment = mListFragment.get(position);
        Bundle mBundle = new Bundle();
        // The same CartItem object goes to all three pages, so each page starts from the same item
        // state.
        mBundle.putParcelable(CART_ITEM_ARGUMENT, mCartItem);
        mFragment.setArguments(mBundle);
        return mFragment;
    }

    @Override
    public int getCount() {
        return mListFragment.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Looked up by the same index as the fragment, e.g. position 2 gives the R.string.price
        // title for the custom price page.
        String mTitle = mListTitle.get(position);
        return mTitle;
    }

    private void addFragmentToList(){
        CartItemQtyFragment mCartItemQtyFragment = CartItemQtyFragment.newInstance();
        mListFragment.add(mCartItemQtyFragment);

        CartItemDiscountFragment mCartItemDiscountFragment = CartItemDiscountFragment.newInstance();
        mListFragment.add(mCartItemDiscountFragment);

        CartItemCustomPriceFragment mCartItemCustomPriceFragment = CartItemCustomPriceFragment.newInstance();
        mListFragment.add(mCartItemCustomPriceFragment);
    }

    private void addTitleToList(){
        String mTitleQty = mContext.getString(R.string.qty);
        mListTitle.add(mTitleQty);

        String mTitleDiscount = mContext.getString(R.string.discount);
        mListTitle.add(mTitleDiscount);

        String mTitleCustomPrice = mContext.getString(R.string.price);
        mListTitle.add(mTitleCustomPrice);
    }
}
