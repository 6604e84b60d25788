/*
 * Mutable holder for one package-private Checkout field, null after construction until setCheckout
 * assigns it.
 */
package com.bribedor.app.pos.mobile.event;

import com.bribedor.app.lib.model.checkout.Checkout;

/**
 * CheckoutUpdateTotalPriceEvent
 */
public class CheckoutUpdateTotalPriceEvent {
    Checkout mCheckout;

    public CheckoutUpdateTotalPriceEvent() {
    }

    public Checkout getCheckout() {
        return mCheckout;
    }

    public void setCheckout(Checkout mCheckout) {
        this.mCheckout = mCheckout;
    }
}
