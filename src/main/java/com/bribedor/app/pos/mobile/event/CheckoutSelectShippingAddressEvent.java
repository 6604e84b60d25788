/*
 * Mutable holder for one CustomerAddress, left null by the constructor. Its field is
 * package-private, so same-package code can read it without the getter.
 */
package com.bribedor.app.pos.mobile.event;

import com.bribedor.app.lib.model.customer.CustomerAddress;

/**
 * CheckoutSelectShippingAddressEvent
 */
public class CheckoutSelectShippingAddressEvent {
    CustomerAddress mCustomerAddress;

    public CheckoutSelectShippingAddressEvent() {
    }

    public void setCustomerAddress(CustomerAddress mCustomerAddress) {
        this.mCustomerAddress = mCustomerAddress;
    }

    public CustomerAddress getCustomerAddress() {
        return mCustomerAddress;
    }
}
