/*
 * Keeps a custom discount entry within a maximum, in either currency or percent mode. Two button
 * handlers switch the mode flag and recolor the button pair so the active one stands out.
 * updateMaximumDiscount derives both limits from the controller's maximum percent and the grand
 * total, so setCustomDiscountController and setGrandTotal must run before it. On each text change
 * the entered value is compared with the limit for the current mode; a larger value is replaced by
 * the limit and an error is shown on the field.
 */
package com.bribedor.app.pos.mobile.listener;

import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.bribedor.app.lib.listener.AbstractListener;
import com.bribedor.app.pos.mobile.R;
import com.bribedor.app.pos.mobile.controller.CustomDiscountController;
import com.bribedor.app.util.ConfigUtil;
import com.bribedor.app.view.EditTextFloat;
import com.bribedor.app.view.BribedorTextView;

/**
 * CustomDiscountFragmentListener Class
 */
public class CustomDiscountFragmentListener extends AbstractListener {

    /**
     * Supplies the maximum discount percent; must be set before updateMaximumDiscount runs.
     */
    private CustomDiscountController mCustomDiscountController;

    /** false: AmountCurrency */
    private boolean mAmountType;

    /**
     * Order grand total in currency units; 0 until set, which makes the currency limit 0.
     */
    private float mGrandTotal;

    /**
     * Limit for percent mode, copied from the controller.
     */
    private float mMaximumDiscountPercent;

    /**
     * Limit for currency mode, derived as that percent of the grand total.
     */
    private float mMaximumDiscountCurrency;

    /**
     * set CustomDiscountController
     *
     * @param mCustomDiscountController
     */
    public void setCustomDiscountController(CustomDiscountController mCustomDiscountController) {
        this.mCustomDiscountController = mCustomDiscountController;
        this.mCustomDiscountController.setListener(this);
    }

    /**
     * get mAmountType
     *
     * @return boolean
     */
    public boolean isAmountType() {
        return mAmountType;
    }

    /**
     * set GrandTotal
     *
     * @param mGrandTotal
     */
    public void setGrandTotal(float mGrandTotal) {
        this.mGrandTotal = mGrandTotal;
    }

    /**
     * update Maximum Discount 2 type
     */
    public void updateMaximumDiscount(){
        float mMaximumDiscount = mCustomDiscountController.getMaximumDiscount();
        this.mMaximumDiscountPercent = mMaximumDiscount;
        // Example: a maximum of 20 with a grand total of 150 gives 20 * 150 / 100 = 30 as the
        // currency limit. Changing the grand total later leaves both limits unchanged until this
        // method runs again.
        float mValuePercent = (mMaximumDiscount * mGrandTotal)/100;
        this.mMaximumDiscountCurrency = mValuePercent;
    }

    /**
     * process when click button currency
     *
     * @param mBtnAmountCurrency
     * @param mBtnAmountPercent
     * @return OnClickListener
     */
    public View.OnClickListener getOnClickAmountCurrency(final BribedorTextView mBtnAmountCurrency ,
                                                    final BribedorTextView mBtnAmountPercent) {
        View.OnClickListener onClickAmountCurrency = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Currency mode; the flag starts false, so currency limits apply before either
                // button is tapped.
                mAmountType = false;
                changeColorButtonWithSelect(true, mBtnAmountCurrency, mBtnAmountPercent);
            }
        };
        return onClickAmountCurrency;
    }

    /**
     * process when click button percent
     *
     * @param mBtnAmountCurrency
     * @param mBtnAmountPercent
     * @return OnClickListener
     */
    public View.OnClickListener getOnClickAmountPercent(final BribedorTextView mBtnAmountCurrency ,
                                                   final BribedorTextView mBtnAmountPercent) {
        View.OnClickListener onClickAmountCurrency = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mAmountType = true;
                // Percent mode; this true value is what the text watcher checks to pick the
                // percent limit.
                changeColorButtonWithSelect(false, mBtnAmountCurrency, mBtnAmountPercent);
            }
        };
        return onClickAmountCurrency;
    }

    /**
     * process when input Discount Amount change
     *
     * @param mEdtCustomDiscountAmount
     * @return TextWatcher
     */
    public TextWatcher getOnDiscountAmountChange(final EditTextFloat mEdtCustomDiscountAmount) {
        TextWatcher onDiscountAmountChange = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                /** do nothing */
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // The value is read and any earlier error cleared first, so an entry that is now
                // within the limit loses its old error.
                float mValue = mEdtCustomDiscountAmount.getValueFloat();
                mEdtCustomDiscountAmount.setError(null);
                // setText in the checks fires this watcher again, but the new text equals the
                // limit, which is not greater than it, so the nested pass only clears the error;
                // the error is set after it returns and stays visible.
                if (mAmountType) {
                    checkDiscountAmountPercent(mEdtCustomDiscountAmount, mValue);
                } else {
                    checkDiscountAmountCurrency(mEdtCustomDiscountAmount, mValue);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                /** do nothing */
            }
        };
        return onDiscountAmountChange;
    }

    /**
     * check Discount Amount Percent need apply
     *
     * @param mEdtCustomDiscountAmount
     * @param mValue
     */
    private void checkDiscountAmountPercent(EditTextFloat mEdtCustomDiscountAmount, float mValue) {
        // Example: with a limit of 20, typing 25 resets the field to the formatted 20 and shows
        // the percent message; exactly 20 passes untouched.
        if (mValue > mMaximumDiscountPercent) {
            mEdtCustomDiscountAmount.setText(ConfigUtil.formatNumber(mMaximumDiscountPercent));
            String mMessage = mContext.getString(R.string.custom_discount_maximum_discount_percent,
                    ConfigUtil.formatQuantity(mMaximumDiscountPercent));
            showErrorDiscountAmount(mEdtCustomDiscountAmount, mMessage);
        }
    }

    /**
     * check Discount Amount Currency need apply
     *
     * @param mEdtCustomDiscountAmount
     * @param mValue
     */
    private void checkDiscountAmountCurrency(EditTextFloat mEdtCustomDiscountAmount, float mValue) {
        // Same clamp in currency units; with a limit of 30, typing 35 becomes 30 and the message
        // shows the limit formatted as a price.
        if (mValue > mMaximumDiscountCurrency) {
            mEdtCustomDiscountAmount.setText(ConfigUtil.formatNumber(mMaximumDiscountCurrency));
            String mMessage = mContext.getString(R.string.custom_discount_maximum_discount_currency,
                    ConfigUtil.formatPrice(mMaximumDiscountCurrency));
            showErrorDiscountAmount(mEdtCustomDiscountAmount, mMessage);
        }
    }

    /**
     * show Error Discount Amount
     *
     * @param mEdtCustomDiscountAmount
     * @param mMassage
     */
    private void showErrorDiscountAmount(EditTextFloat mEdtCustomDiscountAmount, String mMassage) {
        mEdtCustomDiscountAmount.setError(mMassage);
        mEdtCustomDiscountAmount.requestFocus();
    }

    /**
     * changeColorButtonWithSelect
     *
     * @param isCurrency
     * @param mBtnAmountCurrency
     * @param mBtnAmountPercent
     */
    private void changeColorButtonWithSelect(boolean isCurrency,
                                             BribedorTextView mBtnAmountCurrency ,
                                             BribedorTextView mBtnAmountPercent) {
        // isCurrency true gives the currency button the app color with the selected text color and
        // the percent button the plain colors; false swaps the two.
        mBtnAmountCurrency.setBackgroundColor(isCurrency
                ? ContextCompat.getColor(mContext, R.color.app_color)
                : ContextCompat.getColor(mContext, R.color.custom_discount_symbol_bg_color));
        mBtnAmountCurrency.setTextColor(isCurrency
                ? ContextCompat.getColor(mContext, R.color.custom_discount_symbol_text_color_select)
                : ContextCompat.getColor(mContext, R.color.app_text_color));
        mBtnAmountPercent.setBackgroundColor(isCurrency
                ? ContextCompat.getColor(mContext, R.color.custom_discount_symbol_bg_color)
                : ContextCompat.getColor(mContext, R.color.app_color));
        mBtnAmountPercent.setTextColor(isCurrency
                ? ContextCompat.getColor(mContext, R.color.app_text_color)
                : ContextCompat.getColor(mContext, R.color.custom_discount_symbol_text_color_select));
    }
}
