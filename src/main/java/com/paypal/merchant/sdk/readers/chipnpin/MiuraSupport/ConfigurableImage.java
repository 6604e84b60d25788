package com.paypal.merchant.sdk.readers.chipnpin.MiuraSupport;

/**
 * An image file on the terminal and the index of the screen it is configured for.
 */
public class ConfigurableImage {
    private final int mScreenIndex;
    private final String mImageName;

    public ConfigurableImage(int screenIndex, String imageName) {
        mScreenIndex = screenIndex;
        mImageName = imageName;
    }

    public int getScreenIndex() {
        return mScreenIndex;
    }

    public String getImageName() {
        return mImageName;
    }
}
