/*
 * Searches customers through POSLists on the customers route, creates empty customers, and saves
 * new ones by posting their JSON and merging the answer back.
 */
package com.bribedor.app.pos.api.m2;

import com.bribedor.app.lib.connection.http.BribedorConnection.HttpAction;
import com.bribedor.app.lib.model.customer.Customer;
import com.bribedor.app.lib.service.customer.CustomerService;
import com.bribedor.app.pos.api.m2.model.POSCustomer;

import java.util.List;

public class POSCustomerService implements CustomerService {

    @Override
    public List<Customer> retrieve(String searchString, int page, int pageSize) throws Exception {
        return POSLists.retrieve(POSCustomer.class, "customers", searchString, page, pageSize);
    }

    @Override
    public Customer create() {
        return new POSCustomer(null);
    }

    /**
     * Adds the customer on the server and takes its answer (the id) into the same customer.
     */
    @Override
    public Boolean insert(Customer customer) throws Exception {
        POSCustomer posCustomer = (POSCustomer) customer;
        // The same object is updated in place, so the caller's customer gains the fields the
        // server sent; true is returned only when no exception was thrown.
        posCustomer.update(POSApi.callForObject(HttpAction.POST, "customers", posCustomer.toJSON()));
        return true;
    }

    @Override
    public void setDefaultBillingAndShippingAddress(Customer customer) {
        ((POSCustomer) customer).fillDefaultAddresses();
    }
}
