/*
 * Pages through product image URLs like the gallery adapter. Each new ProductImageFragment
 * receives the whole image list as well as the URL at its own position. The list is held by
 * reference, so setListImage changes what later getItem and getCount calls use.
 */
package com.bribedor.app.pos.mobile.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.bribedor.app.pos.mobile.fragment.ProductImageFragment;

import java.util.ArrayList;
import java.util.List;

public class ProductImageAdapter extends FragmentPagerAdapter {

    public static String PRODUCT_LIST_IMAGE_ARGUMENT = "product_list_image_argument";
    public static String PRODUCT_IMAGE_URL_ARGUMENT = "product_image_url_argument";

    List<String> mListImage;

    public ProductImageAdapter(FragmentManager fm, List<String> listImage) {
        super(fm);
        this.mListImage = listImage;
    }

    public void setListImage(List<String> listImage){
        this.mListImage = listImage;
    }

    @Override
    public Fragment getItem(int position) {
        ProductImageFragment mProductImageFragment = ProductImageFragment.newInstance();
        String mImageUrl = mListImage.get(position);
        sendDataToProductImageFragment(mProductImageFragment, mImageUrl);
        return mProductImageFragment;
    }

    @Override
    public int getCount() {
        return mListImage.size();
    }

    private void sendDataToProductImageFragment(ProductImageFragment mProductImageFragment, String mUrl){
        Bundle mBundle = new Bundle();
        // The raw cast needs the stored list to really be an ArrayList; any other List
        // implementation throws ClassCastException here.
        mBundle.putStringArrayList(PRODUCT_LIST_IMAGE_ARGUMENT, (ArrayList)mListImage);
        mBundle.putString(PRODUCT_IMAGE_URL_ARGUMENT, mUrl);
        mProductImageFragment.setArguments(mBundle);
    }
}
