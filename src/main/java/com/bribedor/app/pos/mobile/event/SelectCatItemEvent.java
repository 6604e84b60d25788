/*
 * Mutable holder for one CartItem, which stays null after construction until setCartItem assigns
 * it.
 */
package com.bribedor.app.pos.mobile.event;

import com.bribedor.app.lib.model.checkout.cart.CartItem;

/**
 * SelectCatItemEvent
 */
public class SelectCatItemEvent {
    private CartItem mCartItem;

    public SelectCatItemEvent() {
    }

    public void setCartItem(CartItem mCartItem) {
        this.mCartItem = mCartItem;
    }

    public CartItem getCartItem() {
        return mCartItem;
    }
}
