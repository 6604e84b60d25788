/*
 * Keeps a cart-item discount entry within a maximum and tracks whether the entry is a currency
 * amount or a percent. The item price must be set and the controller attached before
 * updateMaximumDiscount runs, because it derives both caps from them. The two symbol click
 * listeners flip the shared mode flag and recolor the buttons. The text watcher reads that flag on
 * each edit to pick which cap to enforce, clamping the field and showing an error when the cap is
 * exceeded.
 */
package com.bribedor.app.pos.mobile.listener;

import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.bribedor.app.lib.listener.AbstractListener;
import com.bribedor.app.pos.mobile.R;
import com.bribedor.app.pos.mobile.controller.CartItemDiscountController;
import com.bribedor.app.util.ConfigUtil;
import com.bribedor.app.view.EditTextFloat;
import com.bribedor.app.view.BribedorTextView;

public class CartItemDiscountFragmentListener extends AbstractListener {

    private CartItemDiscountController mCartItemDiscountController;
    /**
     * True means percent mode and false means currency mode; it starts false, so the currency cap
     * applies until the percent symbol is clicked.
     */
    private boolean mAmountType;
    /**
     * Both caps stay 0 until updateMaximumDiscount runs, so until then any positive entry is
     * clamped.
     */
    private float mMaximumDiscountPercent;
    private float mCartItemPrice;
    private float mMaximumDiscountCurrency;


    /**
     * Links both ways by registering this listener on the controller; updateMaximumDiscount needs
     * this link to exist first.
     */
    public void setCartItemDiscountController(CartItemDiscountController mCartItemDiscountController) {
        this.mCartItemDiscountController = mCartItemDiscountController;
        mCartItemDiscountController.setListener(this);
    }

    public void setCartItemPrice(float mCartItemPrice) {
        this.mCartItemPrice = mCartItemPrice;
    }

    public boolean isAmountType() {
        return mAmountType;
    }

    /**
     * The controller's maximum is treated as a percent and converted to a currency cap from the
     * item price, e.g. price 40 and maximum 25 give 40 * 25 / 100 = 10.
     */
    public void updateMaximumDiscount() {
        float mMaximumDiscount = mCartItemDiscountController.getMaximumDiscount();
        mMaximumDiscountPercent = mMaximumDiscount;
        mMaximumDiscountCurrency = (mCartItemPrice * mMaximumDiscount) / 100;

    }

    /**
     * Get onclick on currency symbol
     *
     * @param mBtnAmountCurrency
     * @param mBtnAmountPercent
     * @return OnClickListener
     */
    public View.OnClickListener getOnClickAmountCurrency(BribedorTextView mBtnAmountCurrency, BribedorTextView mBtnAmountPercent) {
        View.OnClickListener onClickAmountCurrency = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the flag and the colors change here; the value already typed is not checked
                // again until the text next changes.
                mAmountType = false;
                changeColorButtonWithSelect(true, mBtnAmountCurrency, mBtnAmountPercent);
            }
        };
        return onClickAmountCurrency;
    }

    /**
     * Get onclick on percent symbol
     *
     * @param mBtnAmountCurrency
     * @param mBtnAmountPercent
     * @return OnClickListener
     */
    public View.OnClickListener getOnClickAmountPercent(BribedorTextView mBtnAmountCurrency, BribedorTextView mBtnAmountPercent) {
        View.OnClickListener onClickAmountPercent = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mAmountType = true;
                changeColorButtonWithSelect(false, mBtnAmountCurrency, mBtnAmountPercent);
            }
        };
        return onClickAmountPercent;
    }

    /**
     * get Discount amount text change
     *
     * @return TextWatcher
     */
    public TextWatcher getOnDiscountAmountChange(final EditTextFloat mEdtCartItemDiscountAmount) {
        TextWatcher onDiscountAmountChange = new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Runs on every edit, including the edits made by the clamping setText calls below.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                float mValue = mEdtCartItemDiscountAmount.getValueFloat();
                // The old error is cleared first, so a message is shown only while the latest
                // value is over the cap.
                mEdtCartItemDiscountAmount.setError(null);
                if (mAmountType) {
                    checkDiscountAmountPercent(mEdtCartItemDiscountAmount, mValue);
                } else {
                    checkDiscountAmountCurrency(mEdtCartItemDiscountAmount, mValue);
                }

            }

            public void afterTextChanged(Editable s) {
            }
        };
        return onDiscountAmountChange;
    }

    /**
     * check discount value no bigger than maximum discount
     *
     * @param mEdtCartItemDiscountAmount
     * @param mValue
     */
    private void checkDiscountAmountPercent(final EditTextFloat mEdtCartItemDiscountAmount, float mValue) {
        // A value equal to the cap is accepted; only a strictly larger one is replaced.
        if (mValue > mMaximumDiscountPercent) {
            // setText runs this watcher again, and that pass clears the error. The error is
            // therefore set only after setText returns, or it would be wiped at once.
            mEdtCartItemDiscountAmount.setText(ConfigUtil.formatNumber(mMaximumDiscountPercent));
            String mMessage = mContext.getString(R.string.err_discount, ConfigUtil.formatQuantity(mMaximumDiscountPercent));
            showErrorDiscountAmount(mEdtCartItemDiscountAmount, mMessage);
        }
    }

    /**
     * check discount no bigger than maximum discount
     *
     * @param mEdtCustomDiscountAmount
     * @param mValue
     */
    private void checkDiscountAmountCurrency(EditTextFloat mEdtCustomDiscountAmount, float mValue) {
        // Same check as the percent path, but against the currency cap derived from the item
        // price, with price formatting for both the text and the message.
        if (mValue > mMaximumDiscountCurrency) {
            mEdtCustomDiscountAmount.setText(ConfigUtil.formatPrice(mMaximumDiscountCurrency));
            String mMessage = mContext.getString(R.string.err_discount, ConfigUtil.formatPrice(mMaximumDiscountCurrency));
            showErrorDiscountAmount(mEdtCustomDiscountAmount, mMessage);
        }
    }

    /**
     * show error on discount amount
     *
     * @param mEdtCartItemDiscountAmount
     * @param mMassage
     */
    private void showErrorDiscountAmount(EditTextFloat mEdtCartItemDiscountAmount, String mMassage) {
        mEdtCartItemDiscountAmount.setError(
                mMassage
        );
        // Focus moves to the field so the error message is displayed next to it.
        mEdtCartItemDiscountAmount.requestFocus();

    }

    /**
     * change a discount amount or discount percent is selected
     *
     * @param isCurrency
     * @param mBtnAmountCurrency
     * @param mBtnAmountPercent
     */
    private void changeColorButtonWithSelect(boolean isCurrency, BribedorTextView mBtnAmountCurrency, BribedorTextView mBtnAmountPercent) {
        // The selected symbol gets the app color with the selected text color, and the other
        // symbol gets the plain symbol background with the normal text color.
        mBtnAmountCurrency.setBackgroundColor(
                isCurrency ?
                        ContextCompat.getColor(mContext, R.color.app_color)
                        : ContextCompat.getColor(mContext, R.color.cart_item_discount_symbol_bg_color));
        mBtnAmountCurrency.setTextColor(
                isCurrency ?
                        ContextCompat.getColor(mContext, R.color.cart_item_discount_symbol_text_color_select)
                        : ContextCompat.getColor(mContext, R.color.app_text_color));
        mBtnAmountPercent.setBackgroundColor(
                isCurrency ?
                        ContextCompat.getColor(mContext, R.color.cart_item_discount_symbol_bg_color)
                        : ContextCompat.getColor(mContext, R.color.app_color));
        mBtnAmountPercent.setTextColor(
                isCurrency ?
                        ContextCompat.getColor(mContext, R.color.app_text_color)
                        : ContextCompat.getColor(mContext, R.color.cart_item_discount_symbol_text_color_select));

    }
}
