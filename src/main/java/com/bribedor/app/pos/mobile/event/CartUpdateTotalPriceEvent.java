/*
 * Mutable holder for one Checkout, which stays null after construction until setCheckout assigns
 * it.
 */
package com.bribedor.app.pos.mobile.event;

import com.bribedor.app.lib.model.checkout.Checkout;

/**
 * CartUpdateTotalPriceEvent
 */
public class CartUpdateTotalPriceEvent {
    private Checkout mCheckout;

    public CartUpdateTotalPriceEvent() {
    }

    public void setCheckout(Checkout mCheckout) {
        this.mCheckout = mCheckout;
    }

    public Checkout getCheckout() {
        return mCheckout;
    }
}
