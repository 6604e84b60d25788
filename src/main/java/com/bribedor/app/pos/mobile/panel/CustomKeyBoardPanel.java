/*
 * Drives a numeric on-screen keypad that edits either a price field (EditTextFloat) or a quantity
 * field (EditTextQuantity), whichever was attached last through its setter. initLayout looks up
 * the twelve key views and routes every click to onClick; initValue must then run after a setter,
 * because it reads the decimal or price-format flag from the attached field. Each click first
 * resets the field to a zero default while mCheckAmount is false, then appends the key's digits or
 * removes the last one. Digit strings are turned into numbers by convertToPrice, which treats the
 * trailing configured-precision digits as the fraction, so digits shift in from the right.
 */
package com.bribedor.app.pos.mobile.panel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.bribedor.app.lib.model.checkout.Checkout;
import com.bribedor.app.lib.panel.AbstractListPanel;
import com.bribedor.app.pos.mobile.R;
import com.bribedor.app.util.ConfigUtil;
import com.bribedor.app.util.StringUtil;
import com.bribedor.app.view.EditTextFloat;
import com.bribedor.app.view.EditTextQuantity;

public class CustomKeyBoardPanel extends AbstractListPanel<Checkout> implements View.OnClickListener {

    private RelativeLayout mRlKeyBoard1, mRlKeyBoard2,
            mRlKeyBoard3, mRlKeyBoard4, mRlKeyBoard5,
            mRlKeyBoard6, mRlKeyBoard7, mRlKeyBoard8,
            mRlKeyBoard9, mRlKeyBoard0, mRlKeyBoardDelete,
            mRlKeyBoard00;

    private EditTextFloat mEditTextFloat;
    private EditTextQuantity mEditTextQuantity;
    /**
     * Set only by the two setters: true routes keys to mEditTextQuantity and false to
     * mEditTextFloat, so the field not chosen is never touched.
     */
    private boolean isQuantity;
    /**
     * False until a key edits the value. While it is false, every click first overwrites the field
     * with a zero default, so the first digit starts a new value instead of extending the one
     * already shown. A quantity delete that falls to the minimum sets it back to false.
     */
    private boolean mCheckAmount;
    /**
     * Copied from the quantity field in initValue; convertToPrice also reads it to decide whether
     * to split off fraction digits.
     */
    private boolean isDecimal;
    /**
     * Copied from the price field in initValue; convertToPrice splits off fraction digits when
     * this or isDecimal is true.
     */
    private boolean isPriceFormat;

    public void setEditTextFloat(EditTextFloat mEditTextFloat) {
        this.mEditTextFloat = mEditTextFloat;
        isQuantity = false;
    }

    public void setEditTextQuantity(EditTextQuantity mEditTextQuantity) {
        this.mEditTextQuantity = mEditTextQuantity;
        isQuantity = true;
    }

    public CustomKeyBoardPanel(Context context) {
        super(context);
    }

    public CustomKeyBoardPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomKeyBoardPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initLayout() {
        setLayoutPanel(R.layout.panel_custom_keyboard);
        mRlKeyBoard0 = (RelativeLayout) this.findViewById(R.id.rl_keyboard_0);
        mRlKeyBoard1 = (RelativeLayout) this.findViewById(R.id.rl_keyboard_1);
        mRlKeyBoard2 = (RelativeLayout) this.findViewById(R.id.rl_keyboard_2);
        mRlKeyBoard3 = (RelativeLayout) this.findViewById(R.id.rl_keyboard_3);
        mRlKeyBoard4 = (RelativeLayout) this.findViewById(R.id.rl_keyboard_4);
        mRlKeyBoard5 = (RelativeLayout) this.findViewById(R.id.rl_keyboard_5);
        mRlKeyBoard6 = (RelativeLayout) this.findViewById(R.id.rl_keyboard_6);
        mRlKeyBoard7 = (RelativeLayout) this.findViewById(R.id.rl_keyboard_7);
        mRlKeyBoard8 = (RelativeLayout) this.findViewById(R.id.rl_keyboard_8);
        mRlKeyBoard9 = (RelativeLayout) this.findViewById(R.id.rl_keyboard_9);
        mRlKeyBoardDelete = (RelativeLayout) this.findViewById(R.id.rl_keyboard_delete);
        mRlKeyBoard00 = (RelativeLayout) this.findViewById(R.id.rl_keyboard_00);

        this.initListener();
    }

    private void initListener() {
        mRlKeyBoard0.setOnClickListener(this);
        mRlKeyBoard1.setOnClickListener(this);
        mRlKeyBoard2.setOnClickListener(this);
        mRlKeyBoard3.setOnClickListener(this);
        mRlKeyBoard4.setOnClickListener(this);
        mRlKeyBoard5.setOnClickListener(this);
        mRlKeyBoard6.setOnClickListener(this);
        mRlKeyBoard7.setOnClickListener(this);
        mRlKeyBoard8.setOnClickListener(this);
        mRlKeyBoard9.setOnClickListener(this);
        mRlKeyBoardDelete.setOnClickListener(this);
        mRlKeyBoard00.setOnClickListener(this);
    }

    @Override
    public void initValue() {
        if (isQuantity) {
            isDecimal = mEditTextQuantity.isDecimal();
        } else {
            isPriceFormat = mEditTextFloat.isPriceFormat();
        }
    }

    @Override
    public void onClick(View view) {
        // The default text is written before the switch, so even delete acts on the zero default
        // when mCheckAmount is false.
        int mId = view.getId();

        if (isQuantity) {
            this.addDefaultTextQuantity();
        } else {
            this.addDefaultTextFloat();
        }

        switch (mId) {
            case R.id.rl_keyboard_1:
                this.actionCharacterKeyboard(this.getStringById(R.string.number_keyboard_1));
                break;
            case R.id.rl_keyboard_2:
                this.actionCharacterKeyboard(this.getStringById(R.string.number_keyboard_2));
                break;
            case R.id.rl_keyboard_3:
                this.actionCharacterKeyboard(this.getStringById(R.string.number_keyboard_3));
                break;
            case R.id.rl_keyboard_4:
                this.actionCharacterKeyboard(this.getStringById(R.string.number_keyboard_4));
                break;
            case R.id.rl_keyboard_5:
                this.actionCharacterKeyboard(this.getStringById(R.string.number_keyboard_5));
                break;
            case R.id.rl_keyboard_6:
                this.actionCharacterKeyboard(this.getStringById(R.string.number_keyboard_6));
                break;
            case R.id.rl_keyboard_7:
                this.actionCharacterKeyboard(this.getStringById(R.string.number_keyboard_7));
                break;
            case R.id.rl_keyboard_8:
                this.actionCharacterKeyboard(this.getStringById(R.string.number_keyboard_8));
                break;
            case R.id.rl_keyboard_9:
                this.actionCharacterKeyboard(this.getStringById(R.string.number_keyboard_9));
                break;
            // Delete takes separate paths because the quantity path clamps to the field's minimum
            // value and clears the error, while the price path does neither.
            case R.id.rl_keyboard_delete:
                if (isQuantity) {
                    this.actionCharacterKeyboardQuantityDelete();
                } else {
                    this.actionCharacterKeyboardDelete();
                }
                break;
            case R.id.rl_keyboard_0:
                this.actionCharacterKeyboard(this.getStringById(R.string.number_keyboard_0));
                break;
            case R.id.rl_keyboard_00:
                this.actionCharacterKeyboard(this.getStringById(R.string.number_keyboard_00));
                break;
        }
    }

    /**
     * Builds "0." followed by one zero per configured precision digit, for example "0.000" for
     * precision 3, and falls back to "0.00" with no price format. It optionally passes the result
     * through formatPrice.
     */
    private void addDefaultTextFloat() {
        if (!mCheckAmount) {
            if (ConfigUtil.getConfigPriceFormat() != null) {
                String patten = "0.";
                for (int i = 0; i < ConfigUtil.getConfigPriceFormat().getPrecision(); i++) {
                    patten += "0";
                }


                mEditTextFloat.setText(isPriceFormat ? ConfigUtil.formatPrice(patten) : patten);
            } else {
                mEditTextFloat.setText(isPriceFormat ? ConfigUtil.formatPrice("0.00") : "0.00");
            }
        }
    }

    /**
     * Writes a default of "0" for whole-number quantities, or the same precision-length zero
     * pattern as the price field when decimals are allowed.
     */
    private void addDefaultTextQuantity() {
        if (!mCheckAmount) {
            if (ConfigUtil.getConfigPriceFormat() != null) {
                String patten = "0.";
                for (int i = 0; i < ConfigUtil.getConfigPriceFormat().getPrecision(); i++) {
                    patten += "0";
                }
                String text_value = patten;

                mEditTextQuantity.setText(isDecimal ? text_value : "0");
            } else {
                mEditTextQuantity.setText(isDecimal ? "0.00" : "0");
            }
        }
    }

    private String getStringById(int mStringId) {
        return getContext().getString(mStringId);
    }

    /**
     * On the price path the shown text is stripped by removeAllSymbol, the key is appended and the
     * result is reparsed. If the default "0.00" strips to "000", pressing 5 gives "0005", which
     * convertToPrice reads as 0.05 at precision 2.
     */
    private void actionCharacterKeyboard(String mCharater) {
        if (isQuantity) {
            actionCharacterKeyBoardQuantity(mCharater);
            //check add default string
            mCheckAmount = true;
        } else {
            String mTextValue = mEditTextFloat.getText().toString();
            String mValue = StringUtil.removeAllSymbol(mTextValue);
            String mText = mValue + mCharater;
            mEditTextFloat.setText(isPriceFormat ? ConfigUtil.formatNumber(this.convertToPrice(mText)) : ConfigUtil.formatNumber(this.convertToPrice(mText)));
            //check add default string
            mCheckAmount = true;
        }
    }


    private void actionCharacterKeyBoardQuantity(String mCharater) {
        String mTextValue = mEditTextQuantity.getText().toString();
        String mValue = StringUtil.removeAllSymbol(mTextValue);
        String mText = mValue + mCharater;
        //edit keyboard
        this.checkMaxMinQuantity(mText);
    }


    /**
     * Builds the candidate value and writes it only if it passes the limits. Otherwise it sets an
     * error and leaves the old text, so a rejected key press changes nothing. The configured
     * maximum is checked first; after it, the fixed ceiling applies.
     */
    private void checkMaxMinQuantity(String mText) {
        float mMaxValue = mEditTextQuantity.getMaxValue();
        boolean mHaveMaxValue = mEditTextQuantity.isHaveMaxValue();
        if (isDecimal) {
            float decimal_quantity = this.convertToPrice(mText);
            if (mHaveMaxValue && decimal_quantity > mMaxValue) {
                // The error message shows the maximum truncated to an int, so a max of 10.5 is
                // displayed as 10.
                mEditTextQuantity.setError(getContext().getString(R.string.maximum_quantity_config, String.valueOf((int) mMaxValue)));
            } else {
                if(decimal_quantity <= 9.99999999999E07) {
                    mEditTextQuantity.setText(ConfigUtil.formatNumber(decimal_quantity));
                } else {
                    mEditTextQuantity.setError(getContext().getString(R.string.maximum_quantity_decimal));
                }
            }
        } else {
            // Whole-number mode parses the appended digits as a long. The "00" key on a value of
            // 12 gives 1200, which is then compared with the limits.
            long quantity = Long.parseLong(mText);
            if (mHaveMaxValue && quantity > mMaxValue) {
                mEditTextQuantity.setError(getContext().getString(R.string.maximum_quantity_config, String.valueOf((int) mMaxValue)));
            } else {
                if(quantity <= 99999999L) {
                    mEditTextQuantity.setText(String.valueOf(quantity));
                } else {
                    mEditTextQuantity.setError(getContext().getString(R.string.maximum_quantity_integer));
                }
            }
        }
    }

    /**
     * Removes the last character of the stripped text and reformats, which shifts the digits
     * right: "1234" at precision 2 becomes "123", shown as 1.23.
     */
    private void actionCharacterKeyboardDelete() {
        String mText = mEditTextFloat.getText().toString();
        if (!StringUtil.isNullOrEmpty(mText)) {
            String text_value = mText;
            String value = StringUtil.removeAllSymbol(text_value);
            String text = value.substring(0, value.length() - 1);

            mEditTextFloat.setText(isPriceFormat ? ConfigUtil.formatNumber(this.convertToPrice(text)) : ConfigUtil.formatNumber(this.convertToPrice(text)));
            //check add default string
            mCheckAmount = true;
        }
    }

    /**
     * The text length is captured before any setText, and that earlier length is the one passed to
     * setSelection.
     */
    private void actionCharacterKeyboardQuantityDelete() {
        String mTextValue = mEditTextQuantity.getText().toString();
        int mTextLenght = mEditTextQuantity.getText().length();
        float mMinValue = mEditTextQuantity.getMinValue();
        if (!StringUtil.isNullOrEmpty(mTextValue)) {
            // In decimal mode, a result below the field's minimum is replaced by the minimum and
            // selected, and mCheckAmount is cleared so the next digit starts from the default.
            if (isDecimal) {
                String value = StringUtil.removeAllSymbol(mTextValue);
                String text = value.substring(0, value.length() - 1);
                float decimal_quantity = this.convertToPrice(text);
                if (decimal_quantity < mMinValue) {
                    mEditTextQuantity.setText(ConfigUtil.formatNumber(mMinValue));
                    mEditTextQuantity.setSelection(0, mTextLenght);
                    mCheckAmount = false;
                } else {
                    mEditTextQuantity.setText(ConfigUtil.formatNumber(decimal_quantity));
                    mCheckAmount = true;
                }
            } else {
                // In whole-number mode a single remaining character is not parsed; the field falls
                // back to the integer part of the minimum value.
                if (mTextValue.length() == 1) {
                    int mMinValueInteger = (int) mMinValue;
                    mEditTextQuantity.setText(String.valueOf(mMinValueInteger));
                    mEditTextQuantity.setSelection(0, mTextLenght);
                    mCheckAmount = false;
                } else {
                    String value = StringUtil.removeAllSymbol(mTextValue);
                    String text = value.substring(0, value.length() - 1);
                    long quantity = Long.parseLong(text);

                    mEditTextQuantity.setText(String.valueOf(quantity));
                    mCheckAmount = true;
                }
            }
            // Runs after every non-empty delete, clearing any limit error left by a rejected key
            // press.
            mEditTextQuantity.setError(null);
        }
    }

    /**
     * An empty amount is first replaced by the zero pattern. In fraction mode the last precision
     * characters become the fraction: with precision 2, "1234" splits into "12" and "34" and
     * parses as 12.34, joined with the configured decimal symbol. Otherwise the stripped text is
     * parsed as it stands.
     */
    private float convertToPrice(String amount) {
        float value;
        if (StringUtil.isNullOrEmpty(amount)) {
            if (ConfigUtil.getConfigPriceFormat() != null) {
                String patten = "0.";
                for (int i = 0; i < ConfigUtil.getConfigPriceFormat().getPrecision(); i++) {
                    patten += "0";
                }
                amount = patten;
            } else {
                amount = "0.00";
            }
        }
        if (isPriceFormat || isDecimal) {
            amount = StringUtil.removeAllSymbol(amount);
            String decima_symbol = ConfigUtil.getConfigPriceFormat().getDecimalSymbol();
            String text_f = amount.substring(0, amount.length() - ConfigUtil.getConfigPriceFormat().getPrecision());
            String text_s = amount.substring(amount.length() - ConfigUtil.getConfigPriceFormat().getPrecision(), amount.length());
            value = ConfigUtil.parseFloat(text_f + decima_symbol + text_s);
        } else {
            amount = StringUtil.removeAllSymbol(amount);
            value = ConfigUtil.parseFloat(amount);
        }
        return value;
    }
}
