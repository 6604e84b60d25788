/*
 * Shows one full-size product gallery image, loaded with Picasso from a URL in the fragment
 * arguments. Only the layout and value steps run, because there is no service, controller or
 * listener.
 */
package com.bribedor.app.pos.mobile.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bribedor.app.pos.mobile.R;
import com.bribedor.app.pos.mobile.adapter.ProductGalleryAdapter;
import com.bribedor.app.util.StringUtil;
import com.squareup.picasso.Picasso;

public class ProductGalleryDetailFragment extends AbstractFragment {

    private ImageView mImProductGalleryDetail;

    private String mImageUrl;

    public static ProductGalleryDetailFragment newInstance() {
        ProductGalleryDetailFragment mProductGalleryDetailFragment = new ProductGalleryDetailFragment();
        return mProductGalleryDetailFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_product_gallery_detail, container, false);
        initLayout(mRootView);
        initValueLayout();
        return mRootView;
    }

    @Override
    protected void initLayout(View mRootView) {
        mImProductGalleryDetail = (ImageView) mRootView.findViewById(R.id.im_product_gallery_detail);
    }

    @Override
    protected void initValueLayout() {
        Bundle mBundle = getArguments();
        if (mBundle != null) {
            mImageUrl = mBundle.getString(ProductGalleryAdapter.PRODUCT_IMAGE_URL_ARGUMENT);
        }

        // With no arguments, or with a null or empty URL, nothing is loaded and the ImageView
        // keeps what the layout gives it. Unlike the detail image, no resize is requested here.
        if (!StringUtil.isNullOrEmpty(mImageUrl)) {
            Picasso.with(getContext())
                    .load(mImageUrl)
                    .into(mImProductGalleryDetail);
        }
    }
}
