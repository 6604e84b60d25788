/*
 * Supplies the shipping-address screen's handlers: the toolbar back button pops the fragment back
 * stack, and the add button pushes a new-address form.
 */
package com.bribedor.app.pos.mobile.listener;

import android.view.View;

import com.bribedor.app.lib.listener.AbstractListener;
import com.bribedor.app.pos.mobile.fragment.AddNewAddressFragment;
import com.bribedor.app.pos.mobile.manager.BribedorManager;

public class ShippingAddressListener extends AbstractListener {
    public View.OnClickListener getOnClickToolbarBack() {
        View.OnClickListener onClickToolbarBack = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BribedorManager.getIntance().popBackStack();
            }
        };
        return onClickToolbarBack;
    }

    /**
     * Each tap creates and pushes a new AddNewAddressFragment, so repeated taps stack several
     * forms.
     */
    public View.OnClickListener getOnClickAddNewAddress() {
        View.OnClickListener getOnClickAddNewAddress = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AddNewAddressFragment mAddNewAddressFragment = AddNewAddressFragment.newInstance();
                BribedorManager.getIntance().addNextFragment(mAddNewAddressFragment);
            }
        };
        return getOnClickAddNewAddress;
    }
}
