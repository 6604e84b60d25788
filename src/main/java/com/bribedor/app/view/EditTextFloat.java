package com.bribedor.app.view;

import android.content.Context;
import android.util.AttributeSet;

import com.bribedor.app.lib.model.config.ConfigPriceFormat;
import com.bribedor.app.util.ConfigUtil;

/**
 * Amount field. Its text is a formatted number (grouping, currency symbol and the configured
 * decimal symbol allowed); getValueFloat reads it back.
 */
public class EditTextFloat extends BribedorEditText {

    /**
     * Tells the keypad to show the amount as a price.
     */
    private boolean isPriceFormat;

    public EditTextFloat(Context context) {
        super(context);
    }

    public EditTextFloat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextFloat(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean isPriceFormat() {
        return isPriceFormat;
    }

    public void setPriceFormat(boolean priceFormat) {
        isPriceFormat = priceFormat;
    }

    /**
     * Keeps the digits and the decimal symbol of the text, so "$1,234.50" reads as 1234.5. Empty or
     * unreadable text is 0.
     */
    public float getValueFloat() {
        ConfigPriceFormat mPriceFormat = ConfigUtil.getConfigPriceFormat();
        String mDecimalSymbol = mPriceFormat != null ? mPriceFormat.getDecimalSymbol() : ".";
        StringBuilder mNumber = new StringBuilder();
        for (char c : getText().toString().toCharArray()) {
            if (Character.isDigit(c)) {
                mNumber.append(c);
            } else if (mDecimalSymbol != null && mDecimalSymbol.indexOf(c) >= 0) {
                mNumber.append('.');
            }
        }
        try {
            return Float.parseFloat(mNumber.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
