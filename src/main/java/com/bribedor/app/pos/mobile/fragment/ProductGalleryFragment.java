/*
 * Pages through a list of product image URLs in a ViewPager and opens at a given page. The
 * arguments hold the URL list and the start index. The adapter is built from the child fragment
 * manager and the list, and the start page is set in a posted runnable. getOnIndexCurrentPage lets
 * a caller read the page currently shown.
 */
package com.bribedor.app.pos.mobile.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bribedor.app.pos.mobile.R;
import com.bribedor.app.pos.mobile.adapter.ProductGalleryAdapter;
import com.bribedor.app.pos.mobile.listener.ProductFragmentListener;

import java.util.List;

public class ProductGalleryFragment extends AbstractFragment {

    private ViewPager mVpProductGallery;
    private ProductGalleryAdapter mProductGalleryAdapter;
    /**
     * Defaults to 0 when the fragment has no arguments.
     */
    private int mPosition;
    private List<String> mListImage;

    public static ProductGalleryFragment newInstance() {
        ProductGalleryFragment mProductGalleryFragment = new ProductGalleryFragment();
        return mProductGalleryFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_product_gallery, container, false);
        initLayout(mRootView);
        initValueLayout();
        initValue();
        return mRootView;
    }

    @Override
    protected void initLayout(View mRootView) {
        mVpProductGallery = (ViewPager) mRootView.findViewById(R.id.vp_product_gallery);
    }

    @Override
    protected void initValueLayout() {
        Bundle mBundle = getArguments();
        if (mBundle != null) {
            mListImage = mBundle.getStringArrayList(ProductFragmentListener.PRODUCT_LIST_IMAGE_ARGUMENT);
            mPosition = mBundle.getInt(ProductFragmentListener.PAGE_SELECTION_ARGUMENT);
        }
        // The URL list must be present in the arguments, because size() is called on it without a
        // null check. The off-screen limit equals the list size, so with 4 images all 4 pages stay
        // created. A limit below 1, as with an empty list, makes ViewPager fall back to its
        // default of 1.
        int mListImageSize = mListImage.size();
        mVpProductGallery.setOffscreenPageLimit(mListImageSize);
        mProductGalleryAdapter = new ProductGalleryAdapter(getChildFragmentManager(), mListImage);
        mVpProductGallery.setAdapter(mProductGalleryAdapter);
    }

    @Override
    protected void initValue() {
        // Posting runs the jump on the UI thread after the current work, once the pager has its
        // adapter. Passing false moves straight to the page with no scroll animation.
        mVpProductGallery.post(new Runnable() {
            @Override
            public void run() {
                mVpProductGallery.setCurrentItem(mPosition, false);
            }
        });
    }

    /**
     * Returns the page index the pager shows now, which may differ from the start index after the
     * user swipes.
     */
    public int getOnIndexCurrentPage() {
        int mIndex = mVpProductGallery.getCurrentItem();
        return mIndex;
    }
}
