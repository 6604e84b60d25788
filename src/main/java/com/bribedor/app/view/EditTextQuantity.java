/*
 * Adds a lower bound and step methods to the amount field: add and substract read the value
 * through the inherited getValueFloat and write it back with formatQuantity, so their text uses a
 * dot and at most four decimals. The upper side stays open, as getMaxValue and isHaveMaxValue
 * report.
 */
package com.bribedor.app.view;

import android.content.Context;
import android.util.AttributeSet;

import com.bribedor.app.util.ConfigUtil;

/**
 * Quantity field with a minimum and no maximum; plus and minus step by a given increment.
 */
public class EditTextQuantity extends EditTextFloat {

    private boolean isDecimal;
    /**
     * Defaults to 0, so substract stops at zero until a minimum is set.
     */
    private float mMinValue;

    public EditTextQuantity(Context context) {
        super(context);
    }

    public EditTextQuantity(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextQuantity(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean isDecimal() {
        return isDecimal;
    }

    public void setDecimal(boolean decimal) {
        isDecimal = decimal;
    }

    public float getMinValue() {
        return mMinValue;
    }

    public void setMinValue(float mMinValue) {
        this.mMinValue = mMinValue;
    }

    public float getMaxValue() {
        return Float.MAX_VALUE;
    }

    public boolean isHaveMaxValue() {
        return false;
    }

    public int getValueInteger() {
        // Casts toward zero: 2.9 gives 2.
        return (int) getValueFloat();
    }

    public void add(float mStep) {
        setText(ConfigUtil.formatQuantity(getValueFloat() + mStep));
    }

    /**
     * Subtracts the step, stopping at the minimum.
     */
    public void substract(float mStep) {
        // Example: minimum 1, value 1.5, step 1 gives 0.5, which is raised to 1 and shown as "1".
        float mValue = getValueFloat() - mStep;
        if (mValue < mMinValue) {
            mValue = mMinValue;
        }
        setText(ConfigUtil.formatQuantity(mValue));
    }
}
