/*
 * Mutable holder for one package-private Customer field, null after construction until setCustomer
 * assigns it.
 */
package com.bribedor.app.pos.mobile.event;

import com.bribedor.app.lib.model.customer.Customer;

/**
 * CustomerSelectItemEvent
 */
public class CustomerSelectItemEvent {
    Customer mCustomer;

    public CustomerSelectItemEvent() {
    }

    public Customer getCustomer() {
        return mCustomer;
    }

    public void setCustomer(Customer mCustomer) {
        this.mCustomer = mCustomer;
    }
}
