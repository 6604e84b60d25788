/*
 * Mutable holder for one Customer, left null by the no-argument constructor until setCustomer
 * assigns it.
 */
package com.bribedor.app.pos.mobile.event;

import com.bribedor.app.lib.model.customer.Customer;

/**
 * AddNewCustomerEvent
 */
public class AddNewCustomerEvent {
    private Customer mCustomer;

    public AddNewCustomerEvent() {
    }

    public void setCustomer(Customer mCustomer) {
        this.mCustomer = mCustomer;
    }

    public Customer getCustomer() {
        return mCustomer;
    }
}
