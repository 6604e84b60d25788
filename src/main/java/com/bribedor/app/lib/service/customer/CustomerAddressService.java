/*
 * Address services for a customer: create and insert take the owning customer and may throw, while
 * createRegion only makes a blank Region to fill and set on an address.
 */
package com.bribedor.app.lib.service.customer;

import com.bribedor.app.lib.model.customer.Customer;
import com.bribedor.app.lib.model.customer.CustomerAddress;
import com.bribedor.app.lib.model.directory.Region;

/**
 * Addresses of customers.
 */
public interface CustomerAddressService {

    CustomerAddress create(Customer customer) throws Exception;

    Region createRegion();

    CustomerAddress insert(Customer customer, CustomerAddress address) throws Exception;
}
