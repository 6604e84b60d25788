/*
 * Hosts a tabbed discount screen: a ViewPager filled by DiscountCartAdapter with a tab strip bound
 * to it, built in onCreateView by initLayout and then initValueLayout. Callers later ask
 * getSaveQuoteParam for the quote data of the page currently showing.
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
import com.bribedor.app.lib.model.checkout.SaveQuoteParam;
import com.bribedor.app.pos.mobile.R;
import com.bribedor.app.pos.mobile.adapter.DiscountCartAdapter;

public class DiscountCartFragment extends AbstractFragment {

    // Layout
    private PagerSlidingTabStrip mPstTab;
    private ViewPager mVpDiscount;

    // Adapter
    private DiscountCartAdapter mAdapter;

    /**
     * create function
     *
     * @return new instance of fragment DiscountCartFragment
     */
    public static DiscountCartFragment newInstance() {
        DiscountCartFragment mDiscountCartFragment = new DiscountCartFragment();
        return mDiscountCartFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_discount_cart, container, false);
        // The views must be looked up before initValueLayout configures them, so these two calls
        // cannot swap.
        initLayout(mRootView);
        initValueLayout();
        return mRootView;
    }

    @Override
    protected void initLayout(View mRootView) {
        // Layout info screen
        mPstTab = (PagerSlidingTabStrip) mRootView.findViewById(R.id.pst_tab);
        mVpDiscount = (ViewPager) mRootView.findViewById(R.id.vp_discount);
    }

    @Override
    protected void initValueLayout() {
        // Keeps up to two pages on each side of the current one alive, so nearby tabs are not torn
        // down when the user switches.
        mVpDiscount.setOffscreenPageLimit(2);
        mAdapter = new DiscountCartAdapter(getChildFragmentManager(), getActivity());
        mVpDiscount.setAdapter(mAdapter);
        // getDimension returns pixels as a float, and the cast drops the fraction, so for example
        // 14.6 becomes 14.
        mPstTab.setTextSize((int) getResources().getDimension(R.dimen.default_text_size));
        mPstTab.setTextColor(ContextCompat.getColor(getContext(), R.color.app_text_color));
        mPstTab.setTypeface(null, Typeface.NORMAL);
        // Called last because the strip reads its tabs from the pager's adapter, which must
        // already be attached.
        mPstTab.setViewPager(mVpDiscount);
    }

    /**
     * getSaveQuoteParam
     *
     * @return save quote param
     */
    public SaveQuoteParam getSaveQuoteParam() {
        // Only the visible page is asked. A page that is not a CustomDiscountFragment yields null,
        // so callers must handle a null result.
        int mCurrentView = mVpDiscount.getCurrentItem();
        AbstractFragment mFragment = (AbstractFragment) mAdapter.getItem(mCurrentView);

        return mFragment instanceof CustomDiscountFragment
                ? ((CustomDiscountFragment) mFragment).bindSaveQuoteItem()
                : null;
    }

}
