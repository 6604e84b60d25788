package com.bribedor.app.lib.service.customer;

import com.bribedor.app.lib.model.customer.Customer;
import com.bribedor.app.lib.service.ListService;

/**
 * Lists and adds customers.
 */
public interface CustomerService extends ListService<Customer> {

    Customer create();

    Boolean insert(Customer customer) throws Exception;

    /**
     * Fills the customer's default billing and shipping addresses from its address list.
     */
    void setDefaultBillingAndShippingAddress(Customer customer);
}
