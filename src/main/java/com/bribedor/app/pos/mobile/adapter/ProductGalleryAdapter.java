/*
 * Pages through product image URLs. Each getItem call makes a new ProductGalleryDetailFragment and
 * passes it the URL at that position under PRODUCT_IMAGE_URL_ARGUMENT. The list is held by
 * reference, not copied, so getCount and getItem always read whatever list was last set.
 */
package com.bribedor.app.pos.mobile.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.bribedor.app.pos.mobile.fragment.ProductGalleryDetailFragment;

import java.util.List;

public class ProductGalleryAdapter extends FragmentPagerAdapter {


    List<String> mListImage;
    public static String PRODUCT_IMAGE_URL_ARGUMENT = "product_image_url_argument";

    public ProductGalleryAdapter(FragmentManager fm, List<String> listImage) {
        super(fm);
        this.mListImage = listImage;
    }

    /**
     * Only replaces the reference; pages that are already built keep the URL they were given.
     */
    public void setListImage(List<String> listImage){
        this.mListImage = listImage;
    }

    @Override
    public Fragment getItem(int position) {
        ProductGalleryDetailFragment mProductGalleryDetailFragment = ProductGalleryDetailFragment.newInstance();
        // For example, position 1 of [a, b, c] gives a new fragment carrying b.
        String mImageUrl = mListImage.get(position);
        sendDataToProductGalleryDetailFragment(mProductGalleryDetailFragment, mImageUrl);
        return mProductGalleryDetailFragment;
    }

    @Override
    public int getCount() {
        return mListImage.size();
    }

    private void sendDataToProductGalleryDetailFragment(ProductGalleryDetailFragment mProductGalleryDetailFragment, String mUrl){
        Bundle mBundle = new Bundle();
        mBundle.putString(PRODUCT_IMAGE_URL_ARGUMENT, mUrl);
        mProductGalleryDetailFragment.setArguments(mBundle);
    }
}
