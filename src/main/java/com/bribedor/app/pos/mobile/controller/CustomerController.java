/*
 * Lists customers and attaches the chosen one to the selected order. The customer service is also
 * registered as the list service, so the base list controller loads customers through it. When a
 * customer is picked, bindItem sets their default billing and shipping addresses and copies them
 * to the order through the manager. It then posts a selection event and returns to the previous
 * screen.
 */
package com.bribedor.app.pos.mobile.controller;

import com.bribedor.app.lib.controller.AbstractListController;
import com.bribedor.app.lib.model.customer.Customer;
import com.bribedor.app.lib.model.customer.CustomerAddress;
import com.bribedor.app.lib.service.customer.CustomerService;
import com.bribedor.app.pos.mobile.listener.CustomerFragmentListener;
import com.bribedor.app.pos.mobile.manager.BribedorManager;

import java.util.List;

public class CustomerController extends AbstractListController<Customer> {

    private CustomerService mCustomerService;

    public void setCustomerService(CustomerService customerService) {
        mCustomerService = customerService;
        // Registering here means one setter call is enough for both the customer-specific calls
        // and the base list loading.
        setListService(mCustomerService);
    }

    public synchronized void onRetrievePostExecute(List<Customer> items) {
        super.onRetrievePostExecute(items);
    }

    public void bindItem(Customer item) {
        super.bindItem(item);
        // The defaults must be set first, because addBillingAndShippingAddressToOrder reads them
        // right after.
        mCustomerService.setDefaultBillingAndShippingAddress(item);
        addBillingAndShippingAddressToOrder(item);
        ((CustomerFragmentListener)mListener).postEventCustomerSelection(item);
        BribedorManager.getIntance().popBackStack();
    }

    public void addBillingAndShippingAddressToOrder(Customer mCustomer) {
        CustomerAddress mBillingAddress = mCustomer.getDefaultBillingAddress();
        CustomerAddress mShippingAddress = mCustomer.getDefaultShippingAddress();
        BribedorManager.getIntance().addBillingAddressToOrder(mBillingAddress);
        BribedorManager.getIntance().addShippingAddressToOrder(mShippingAddress);
    }
}
