/*
 * Builds the plus and minus click handlers for a quantity field. Each handler steps the given
 * EditTextQuantity by a fixed increment that is captured when the handler is created.
 */
package com.bribedor.app.pos.mobile.listener;

import android.view.View;

import com.bribedor.app.lib.listener.AbstractListener;
import com.bribedor.app.view.EditTextQuantity;

public class ProductQtyFragmentListener extends AbstractListener{

    /**
     * The increment is final and captured, so a later change in the item's increment needs a new
     * handler.
     */
    public View.OnClickListener getOnAddQuantity(final EditTextQuantity mEdtProductQty, final float mQtyIncrement){
        View.OnClickListener onAddQuantity = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mEdtProductQty.add(mQtyIncrement);
            }
        };
        return onAddQuantity;
    }

    public View.OnClickListener getOnSubstractQuantity(final EditTextQuantity mEdtProductQty, final float mQtyIncrement){
        View.OnClickListener onSubstractQuantity = new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                mEdtProductQty.substract(mQtyIncrement);
            }
        };
        return onSubstractQuantity;
    }
}
