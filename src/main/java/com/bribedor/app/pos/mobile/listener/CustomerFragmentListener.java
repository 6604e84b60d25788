/*
 * Handles the customer screen's back, guest and add-customer buttons, and broadcasts chosen
 * customers on the bus. The guest button takes the configured guest customer, sets its first
 * address as both billing and shipping address on the current order, posts a customer selection
 * event, then leaves the screen. The add button pushes a new-customer screen, and
 * postEventCustomerSelection is public so the same event can be posted for a customer picked
 * elsewhere.
 */
package com.bribedor.app.pos.mobile.listener;

import android.view.View;

import com.bribedor.app.lib.listener.AbstractListener;
import com.bribedor.app.lib.model.customer.Customer;
import com.bribedor.app.lib.model.customer.CustomerAddress;
import com.bribedor.app.pos.mobile.controller.CustomerController;
import com.bribedor.app.pos.mobile.event.CustomerSelectItemEvent;
import com.bribedor.app.pos.mobile.fragment.AddNewCustomerFragment;
import com.bribedor.app.pos.mobile.manager.BusManager;
import com.bribedor.app.pos.mobile.manager.BribedorManager;
import com.bribedor.app.util.ConfigUtil;

/**
 * CustomerFragmentListener Class
 *
 * Customer
 */
public class CustomerFragmentListener extends AbstractListener {

    private CustomerController mCustomerController;

    /**
     * set CustomerController
     *
     * @param mCustomerController
     */
    public void setCustomerController(CustomerController mCustomerController) {
        this.mCustomerController = mCustomerController;
        this.mCustomerController.setListener(this);
    }

    /**
     * getOnClickToolbarBack
     */
    public View.OnClickListener getOnClickToolbarBack() {
        View.OnClickListener onClickToolbarBack = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pops a single screen, returning to the one that opened the customer list.
                BribedorManager.getIntance().popBackStack();
            }
        };
        return onClickToolbarBack;
    }

    /**
     * process event from button Use Guest (Sell to Guest)
     *
     * @return OnClickListener
     */
    public View.OnClickListener getOnClickUseGuest() {
        View.OnClickListener onClickUseGuest = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Addresses are set first, then the event is posted, then the screen is popped, so
                // subscribers see an order that already holds the guest addresses.
                Customer mGuestCustomer = ConfigUtil.getCustomerGuest();

                /** Add Billing and shipping Guest Address to order */
                addBillingAndShippingAddressToOrder(mGuestCustomer);

                /** post customer selection event */
                postEventCustomerSelection(mGuestCustomer);

                /** go back */
                BribedorManager.getIntance().popBackStack();
            }
        };
        return onClickUseGuest;
    }

    /**
     * get Add New Customer Event
     *
     * @return OnClickListener
     */
    public View.OnClickListener getOnClickAddNewCustomer() {
        View.OnClickListener onClickAddNewCustomer = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                /** next Add New Customer */
                AddNewCustomerFragment mAddNewCustomerFragment = AddNewCustomerFragment.newInstance();
                // A fresh instance is created on each tap.
                BribedorManager.getIntance().addNextFragment(mAddNewCustomerFragment);
            }
        };
        return onClickAddNewCustomer;
    }

    /**
     * post CustomerSelectItemEvent
     *
     * @param mCustomer
     */
    public void postEventCustomerSelection(Customer mCustomer) {
        CustomerSelectItemEvent mCustomerSelectItemEvent = new CustomerSelectItemEvent();
        // The customer is carried in the event as given; each call posts a new event object.
        mCustomerSelectItemEvent.setCustomer(mCustomer);
        BusManager.post(mCustomerSelectItemEvent);
    }

    /**
     * Add Billing and shipping Address to order
     * @param mCustomer
     */
    private void addBillingAndShippingAddressToOrder(Customer mCustomer){
        // Only the first address is used, for both billing and shipping, so the customer needs at
        // least one address.
        CustomerAddress mUseStoreAddress = mCustomer.getAddress().get(0);
        BribedorManager.getIntance().addBillingAddressToOrder(mUseStoreAddress);
        BribedorManager.getIntance().addShippingAddressToOrder(mUseStoreAddress);
    }
}
