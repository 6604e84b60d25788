/*
 * Supplies a pager two discount pages: custom discount at position 0 and coupon code at position
 * 1, with titles from string resources in the same order. Fragments and titles are built once in
 * the constructor and returned by index. Unlike the cart item pages, these get no arguments.
 * getCount counts fragments while getPageTitle indexes titles, so both lists must stay the same
 * length and order.
 */
package com.bribedor.app.pos.mobile.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.bribedor.app.pos.mobile.R;
import com.bribedor.app.pos.mobile.fragment.AbstractFragment;
import com.bribedor.app.pos.mobile.fragment.CouponCodeFragment;
import com.bribedor.app.pos.mobile.fragment.CustomDiscountFragment;

import java.util.ArrayList;
import java.util.List;

public class DiscountCartAdapter extends FragmentPagerAdapter {

    private Context mContext;

    private List<AbstractFragment> mListFragment;
    private List<String> mListTitle;

    public DiscountCartAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.mContext = context;

        mListFragment = new ArrayList<>();
        mListTitle = new ArrayList<>();

        addFragmentToList();
        addTitleToList();
    }

    @Override
    public Fragment getItem(int position) {
        // Hands back the constructor's instance for this position; an index outside 0 or 1 throws
        // from the list.
        AbstractFragment mFragment = mListFragment.get(position);
        return mFragment;
    }

    @Override
    public int getCount() {
        return mListFragment.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String mTitle = mListTitle.get(position);
        return mTitle;
    }

    private void addFragmentToList(){
        CustomDiscountFragment mCustomDiscountFragment = CustomDiscountFragment.newInstance();
        mListFragment.add(mCustomDiscountFragment);

        CouponCodeFragment mCouponCodeFragment = CouponCodeFragment.newInstance();
        mListFragment.add(mCouponCodeFragment);

    }

    private void addTitleToList(){
        // This order must match addFragmentToList, so the custom discount title pairs with
        // position 0.
        String mTitleCutomDiscount = mContext.getString(R.string.custom_discount);
        mListTitle.add(mTitleCutomDiscount);

        String mTitleCouponCode = mContext.getString(R.string.coupon_code);
        mListTitle.add(mTitleCouponCode);

    }
}
