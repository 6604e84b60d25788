/*
 * Builds click listeners that raise or lower a cart-item quantity field by a fixed step. Each
 * listener keeps the field and the step it was given when it was built.
 */
package com.bribedor.app.pos.mobile.listener;

import android.view.View;

import com.bribedor.app.lib.listener.AbstractListener;
import com.bribedor.app.view.EditTextQuantity;

public class CartItemQtyFragmentListener extends AbstractListener {

    /**
     * Get onclick for add qty
     *
     * @param mEdtCartItemQty
     * @param mQtyIncrement
     * @return OnClickListener
     */
    public View.OnClickListener getOnAddQuantity(final EditTextQuantity mEdtCartItemQty, final float mQtyIncrement) {
        View.OnClickListener onAddQuantity = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The step is fixed when the listener is created, so a different increment needs a
                // new listener.
                mEdtCartItemQty.add(mQtyIncrement);
            }
        };
        return onAddQuantity;
    }

    /**
     * Get onclick for substract qty
     *
     * @param mEdtCartItemQty
     * @param mQtyIncrement
     * @return OnClickListener
     */
    public View.OnClickListener getOnSubstractQuantity(final EditTextQuantity mEdtCartItemQty, final float mQtyIncrement) {
        View.OnClickListener onSubstractQuantity = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the same captured step as the add listener; how the lower bound is handled
                // is left to the quantity field.
                mEdtCartItemQty.substract(mQtyIncrement);
            }
        };
        return onSubstractQuantity;
    }
}
