/*
 * Adds an address to a customer, either through CustomerAddressService or, for a guest, only in
 * memory. doInputAddNewAddress shows a loading view, puts the address into the shared wrapper map
 * and calls doAction with the selected order's customer. doActionBackround inserts the address
 * through the service. onActionPostExecute takes the address out of the customer's list, posts the
 * customer, pops the screen and hides the loading view. createWapper must run before
 * doInputAddNewAddress, because the map is only created there.
 */
package com.bribedor.app.pos.mobile.controller;

import com.bribedor.app.lib.controller.AbstractChildListController;
import com.bribedor.app.lib.model.Model;
import com.bribedor.app.lib.model.checkout.Checkout;
import com.bribedor.app.lib.model.config.ConfigCountry;
import com.bribedor.app.lib.model.customer.Customer;
import com.bribedor.app.lib.model.customer.CustomerAddress;
import com.bribedor.app.lib.model.directory.Region;
import com.bribedor.app.lib.service.config.ConfigService;
import com.bribedor.app.lib.service.customer.CustomerAddressService;
import com.bribedor.app.pos.mobile.listener.AddNewAddressFragmentListener;
import com.bribedor.app.pos.mobile.manager.BribedorManager;
import com.bribedor.app.util.ConfigUtil;
import com.bribedor.app.util.ListUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddNewAddressController extends AbstractChildListController {

    private ConfigService mConfigService;
    private CustomerAddressService mCustomerAddressService;

    /**
     * Shared by the input call and the callbacks: customer_address is put in before doAction, and
     * add_new_address_respone is written in the background step.
     */
    private Map<String, Object> mWraper;

    /**
     * The only action code these callbacks handle; any other type returns false in the background
     * step and is ignored afterwards.
     */
    private final int ACTION_TYPE_ADD_NEW_ADDRESS = 0;


    @Override
    public void setConfigService(ConfigService mConfigService){
        this.mConfigService = mConfigService;
    }

    public void setCustomerAddressService(CustomerAddressService mCustomerAddressService){
        this.mCustomerAddressService = mCustomerAddressService;
    }

    public void createWapper(){
        // Created once and then reused, so each new address overwrites the previous entries under
        // the same keys.
        if(mWraper == null){
            mWraper = new HashMap<>();
        }
    }

    private Checkout getCurrentOrder(){
        return BribedorManager.getIntance().getSelectOrder();
    }

    /**
     * Returns null if the service throws, after printing the stack trace, so callers must handle
     * null.
     */
    public Map<String, ConfigCountry> getListCountry(){
        Map<String, ConfigCountry> country = null;
        try {
            country = mConfigService.getCountry();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return country;
    }

    public CustomerAddress createCustomerAdrress(){
        CustomerAddress address = null;
        try {
            // Same null-on-failure rule as getListCountry.
            address = mCustomerAddressService.create(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return address;
    }

    public Region createRegion(){
        // Not wrapped in try, unlike the other lookups, so a service exception reaches the caller.
        Region mRegion = mCustomerAddressService.createRegion();
        return mRegion;
    }

    public void doInputAddNewAddress(CustomerAddress mCustomerAddress){
        ((AddNewAddressFragmentListener)mListener).showViewLoading(true);
        // The customer comes from the order selected in BribedorManager. It is passed as
        // arrModel[0] and read back in doActionBackround and onActionPostExecute.
        Customer mCustomer = getCurrentOrder().getCustomer();
        // Throws NullPointerException if createWapper has not been called yet.
        mWraper.put("customer_address", mCustomerAddress);
        doAction(ACTION_TYPE_ADD_NEW_ADDRESS,null, mWraper,mCustomer);
    }

    /**
     * Guest path, with no service call: the new address goes last (the store address stays
     * first), the customer is saved as the guest in ConfigUtil, and the screen is popped.
     */
    public void addAddressToCustomerGuest(Customer mCustomer, CustomerAddress mCustomerAddress){
        List<CustomerAddress> mListCustomerAddress = mCustomer.getAddress();
        // A null or empty address list is replaced by a new one-element list instead of being
        // appended to.
        if(!ListUtil.isNullOrEmpty(mListCustomerAddress)){
            mListCustomerAddress.add(mCustomerAddress);
            mCustomer.setAddressList(mListCustomerAddress);
        }else{
            List<CustomerAddress> mListCustomerAddress1 = new ArrayList<>();
            mListCustomerAddress1.add(mCustomerAddress);
            mCustomer.setAddressList(mListCustomerAddress1);
        }
        ConfigUtil.setCustomerGuest(mCustomer);
        BribedorManager.getIntance().popBackStack();
    }

    @Override
    public Boolean doActionBackround(int actionType, String actionCode, Map wraper, Model... arrModel) throws Exception {
        Boolean mResult = false;
        if(actionType == ACTION_TYPE_ADD_NEW_ADDRESS){
            Customer mCustomer = (Customer)arrModel[0];
            CustomerAddress mCustomerAddress = (CustomerAddress)wraper.get("customer_address");
            // mResult becomes true whenever insert returns without throwing, whatever value it
            // returns.
            wraper.put("add_new_address_respone",mCustomerAddressService.insert(mCustomer,mCustomerAddress));
            mResult = true;
        }
        return mResult;
    }

    @Override
    public void onActionPostExecute(boolean success, int actionType, String actionCode, Map wraper, Model... arrModel) {
        if(success) {
            if (actionType == ACTION_TYPE_ADD_NEW_ADDRESS) {
                Customer customer = (Customer) arrModel[0];
                List<CustomerAddress> listCustomerAddress = customer.getAddress();
                CustomerAddress address = (CustomerAddress) wraper.get("customer_address");
                // List.remove(Object) matches by equals, so this drops the address object that was
                // passed in. If it is not in the list, the list is unchanged, and a null list
                // throws.
                listCustomerAddress.remove(address);
                ((AddNewAddressFragmentListener) mListener).postEventUpdateCustomerToOrder(customer);
                BribedorManager.getIntance().popBackStack();
                ((AddNewAddressFragmentListener) mListener).showViewLoading(false);
            }
        }
    }

    @Override
    public void onCancelledBackground(Exception exp, int actionType, String actionCode, Map wraper, Model... arrModel) {
        // Base handling runs first, then the loading view is hidden so the screen is not left
        // blocked after a failure.
        super.onCancelledBackground(exp, actionType, actionCode, wraper, arrModel);
        ((AddNewAddressFragmentListener)mListener).showViewLoading(false);
    }
}
