/*
 * Tracks whether a cart item's custom price is entered as a currency amount or a percentage and
 * recolours the two toggle buttons to match. Both click listeners write the shared mAmountType
 * field, which isAmountType exposes to callers.
 */
package com.bribedor.app.pos.mobile.listener;

import android.support.v4.content.ContextCompat;
import android.view.View;

import com.bribedor.app.lib.listener.AbstractListener;
import com.bribedor.app.pos.mobile.R;
import com.bribedor.app.view.BribedorTextView;

public class CartItemCustomPriceFragmentListener extends AbstractListener {

    /**
     * True means percent and false means currency; it starts false, so currency applies until a
     * button is clicked.
     */
    private boolean mAmountType;

    public boolean isAmountType() {
        return mAmountType;
    }

    public View.OnClickListener getOnClickAmountCurrency(final BribedorTextView mBtnAmountCurrency
            , final BribedorTextView mBtnAmountPercent) {
        View.OnClickListener onClickAmountCurrency = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mAmountType = false;
                changeColorButtonWithSelect(true, mBtnAmountCurrency, mBtnAmountPercent);
            }
        };
        return onClickAmountCurrency;
    }

    public View.OnClickListener getOnClickAmountPercent(final BribedorTextView mBtnAmountCurrency
            , final BribedorTextView mBtnAmountPercent) {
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
     * With isCurrency true, the currency button gets the app_color background and the select text
     * colour, and the percent button gets the plain colours; false swaps the two. Both listeners
     * pass the same pair of buttons, so exactly one button looks selected.
     */
    private void changeColorButtonWithSelect(boolean isCurrency, BribedorTextView mBtnAmountCurrency, BribedorTextView mBtnAmountPercent) {
        mBtnAmountCurrency.setBackgroundColor(isCurrency ? ContextCompat.getColor(mContext, R.color.app_color) :
                ContextCompat.getColor(mContext, R.color.cart_item_custom_price_symbol_bg_color));
        mBtnAmountCurrency.setTextColor(isCurrency ? ContextCompat.getColor(mContext, R.color.cart_item_custom_price_symbol_text_color_select) :
                ContextCompat.getColor(mContext, R.color.app_text_color));
        mBtnAmountPercent.setBackgroundColor(isCurrency ? ContextCompat.getColor(mContext, R.color.cart_item_custom_price_symbol_bg_color) :
                ContextCompat.getColor(mContext, R.color.app_color));
        mBtnAmountPercent.setTextColor(isCurrency ? ContextCompat.getColor(mContext, R.color.app_text_color) :
                ContextCompat.getColor(mContext, R.color.cart_item_custom_price_symbol_text_color_select));
    }
}
