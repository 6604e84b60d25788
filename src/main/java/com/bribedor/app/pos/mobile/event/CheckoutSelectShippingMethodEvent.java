/*
 * Mutable holder for one CheckoutShipping, left null by the constructor. Its field is
 * package-private, so same-package code can bypass the accessor pair.
 */
package com.bribedor.app.pos.mobile.event;

import com.bribedor.app.lib.model.checkout.CheckoutShipping;

/**
 * CheckoutSelectShippingMethodEvent
 */
public class CheckoutSelectShippingMethodEvent {
    CheckoutShipping mCheckoutShipping;

    public CheckoutSelectShippingMethodEvent() {
    }

    public void setCheckoutShipping(CheckoutShipping mCheckoutShipping) {
        this.mCheckoutShipping = mCheckoutShipping;
    }

    public CheckoutShipping getCheckoutShipping() {
        return mCheckoutShipping;
    }
}
