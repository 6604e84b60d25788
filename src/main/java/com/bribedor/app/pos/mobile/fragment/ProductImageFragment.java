/*
 * Shows one product image in the product detail view, loaded with Picasso from a URL in the
 * fragment arguments and scaled to fit the product detail image size. Both an image list and a
 * single URL are read from the arguments, and the URL is what drives the loading.
 */
package com.bribedor.app.pos.mobile.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bribedor.app.pos.mobile.R;
import com.bribedor.app.pos.mobile.adapter.ProductImageAdapter;
import com.bribedor.app.util.StringUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ProductImageFragment extends AbstractFragment {

    private ImageView mImProductImage;
    private List<String> mListImage;
    private String mImageUrl;

    public static ProductImageFragment newInstance() {
        ProductImageFragment mProductImageFragment = new ProductImageFragment();
        return mProductImageFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_product_image, container, false);
        initLayout(mRootView);
        initValueLayout();
        return mRootView;
    }

    @Override
    protected void initLayout(View mRootView) {
        mImProductImage = (ImageView) mRootView.findViewById(R.id.im_product_image);
    }

    @Override
    protected void initValueLayout() {
        Bundle mBundle = getArguments();
        if (mBundle != null) {
            mListImage = mBundle.getStringArrayList(ProductImageAdapter.PRODUCT_LIST_IMAGE_ARGUMENT);
            mImageUrl = mBundle.getString(ProductImageAdapter.PRODUCT_IMAGE_URL_ARGUMENT);
        }
        // With no arguments or a null or empty URL, no load is started. Picasso needs a target
        // size for centerInside, and resizeDimen supplies it from the two dimension resources. The
        // whole image then fits inside that box and keeps its aspect ratio.
        if (!StringUtil.isNullOrEmpty(mImageUrl)) {
            Picasso.with(getContext())
                    .load(mImageUrl)
                    .centerInside()
                    .resizeDimen(R.dimen.product_detail_image_width,R.dimen.product_detail_image_height)
                    .into(mImProductImage);
        }

    }
}
