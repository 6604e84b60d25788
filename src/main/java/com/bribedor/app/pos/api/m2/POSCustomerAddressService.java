/*
 * Creates empty address and region models and saves a new address through the customer's addresses
 * route, refreshing the customer from the server's answer.
 */
package com.bribedor.app.pos.api.m2;

import com.bribedor.app.lib.connection.http.BribedorConnection.HttpAction;
import com.bribedor.app.lib.model.customer.Customer;
import com.bribedor.app.lib.model.customer.CustomerAddress;
import com.bribedor.app.lib.model.directory.Region;
import com.bribedor.app.lib.service.customer.CustomerAddressService;
import com.bribedor.app.pos.api.m2.model.POSCustomer;
import com.bribedor.app.pos.api.m2.model.POSCustomerAddress;
import com.bribedor.app.pos.api.m2.model.POSRegion;

import java.util.List;

public class POSCustomerAddressService implements CustomerAddressService {

    @Override
    public CustomerAddress create(Customer customer) {
        // The customer argument is not used here; the address is tied to a customer only when
        // insert posts it under that customer's id.
        return new POSCustomerAddress(null);
    }

    @Override
    public Region createRegion() {
        return new POSRegion(null);
    }

    /**
     * Adds the address on the server, which answers with the customer: its address list is read
     * again, and the saved address (the last one) is returned.
     */
    @Override
    public CustomerAddress insert(Customer customer, CustomerAddress address) throws Exception {
        POSCustomer posCustomer = (POSCustomer) customer;
        posCustomer.update(POSApi.callForObject(HttpAction.POST, "customers/" + customer.getID() + "/addresses",
                ((POSCustomerAddress) address).toJSON()));
        List<CustomerAddress> addresses = customer.getAddress();
        // Takes the last address as the saved one; if the refreshed list is empty, null is
        // returned rather than an index error.
        return addresses.isEmpty() ? null : addresses.get(addresses.size() - 1);
    }
}
