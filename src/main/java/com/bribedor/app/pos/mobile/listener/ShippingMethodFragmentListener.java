/*
 * Supplies the shipping-method screen's toolbar back handler, which pops the fragment back stack.
 */
package com.bribedor.app.pos.mobile.listener;

import android.view.View;

import com.bribedor.app.lib.listener.AbstractListener;
import com.bribedor.app.pos.mobile.manager.BribedorManager;

public class ShippingMethodFragmentListener extends AbstractListener {
    public View.OnClickListener getOnClickToolbarBack() {
        View.OnClickListener onClickToolbarBack = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BribedorManager.getIntance().popBackStack();
            }
        };
        return onClickToolbarBack;
    }
}
