/*
 * Immutable holder for where a text and an image go on the reader's screen; all four values are
 * fixed in the constructor and only read afterwards.
 */
package com.paypal.merchant.sdk.internal;

/**
 * Positions of a text and an image on the reader's screen, in pixels.
 */
public class DisplayMediaCoOrdinates {
    private final int mTextPositionX;
    private final int mTextPositionY;
    private final int mImagePositionX;
    private final int mImagePositionY;

    public DisplayMediaCoOrdinates(int textPositionX, int textPositionY, int imagePositionX, int imagePositionY) {
        mTextPositionX = textPositionX;
        mTextPositionY = textPositionY;
        mImagePositionX = imagePositionX;
        mImagePositionY = imagePositionY;
    }

    public int getTextPositionX() {
        return mTextPositionX;
    }

    public int getTextPositionY() {
        return mTextPositionY;
    }

    public int getImagePositionX() {
        return mImagePositionX;
    }

    public int getImagePositionY() {
        return mImagePositionY;
    }

    @Override
    public String toString() {
        // Gives "text(10,20) image(0,40)" for new DisplayMediaCoOrdinates(10, 20, 0, 40), for use
        // in logs.
        return "text(" + mTextPositionX + "," + mTextPositionY + ") image(" + mImagePositionX + "," + mImagePositionY + ")";
    }
}
