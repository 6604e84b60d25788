/*
 * Builds a customer from form input and inserts it through CustomerService. doInputAddNewCustomer
 * shows a loading view, fills a customer created by the service and passes it to doAction.
 * doActionBackround stores the insert result in the field map. onActionPostExecute reads that
 * result back, and if it is true, posts the new customer and pops the screen; the loading view is
 * hidden either way. createWapper must run first, because both callbacks use the map it creates.
 */
package com.bribedor.app.pos.mobile.controller;

import com.bribedor.app.lib.controller.AbstractChildListController;
import com.bribedor.app.lib.model.Model;
import com.bribedor.app.lib.model.customer.Customer;
import com.bribedor.app.lib.service.config.ConfigService;
import com.bribedor.app.lib.service.customer.CustomerService;
import com.bribedor.app.pos.mobile.listener.AddNewCustomerFragmentListener;
import com.bribedor.app.pos.mobile.manager.BribedorManager;

import java.util.HashMap;
import java.util.Map;

public class AddNewCustomerController extends AbstractChildListController {

    private ConfigService mConfigService;
    private CustomerService mCustomerService;

    private Map<String, Object> mWraper;

    private final int ACTION_TYPE_ADD_NEW_CUSTOMER = 0;

    @Override
    public void setConfigService(ConfigService mConfigService){
        this.mConfigService = mConfigService;
    }

    public void setCustomerService(CustomerService mCustomerService){
        this.mCustomerService = mCustomerService;
    }

    public void createWapper(){
        if(mWraper == null){
            mWraper = new HashMap<>();
        }
    }

    public Map<String, String> getListCustomerGroup(){
        Map<String, String> listCustomerGroup = null;
        try {
            listCustomerGroup = mConfigService.getCustomerGroup();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return listCustomerGroup;
    }


    public void doInputAddNewCustomer(String mFirstName, String mLastName, String mEmail, String mPhone, String mGroupId, boolean mSubscribe){
        ((AddNewCustomerFragmentListener)mListener).showViewLoading(true);
        Customer mCustomer = mCustomerService.create();
        // The email doubles as the customer ID, so two customers with the same email get the same
        // ID.
        mCustomer.setID(mEmail);
        mCustomer.setFirstName(mFirstName);
        mCustomer.setLastName(mLastName);
        mCustomer.setEmail(mEmail);
        mCustomer.setTelephone(mPhone);
        mCustomer.setGroupID(mGroupId);
        // Stored as the text "true" or "false".
        mCustomer.setSubscriber(String.valueOf(mSubscribe));
        doAction(ACTION_TYPE_ADD_NEW_CUSTOMER,null, mWraper,mCustomer);
    }

    @Override
    public Boolean doActionBackround(int actionType, String actionCode, Map wraper, Model... arrModel) throws Exception {
        Boolean mResult = false;
        if(actionType == ACTION_TYPE_ADD_NEW_CUSTOMER){
            Customer mCustomer = (Customer)arrModel[0];
            // Writes to the mWraper field, not the wraper parameter, because onActionPostExecute
            // reads the result back from the field.
            mWraper.put("add_new_customer_respone",mCustomerService.insert(mCustomer));
            mResult = true;
        }
        return mResult;
    }

    @Override
    public void onActionPostExecute(boolean success, int actionType, String actionCode, Map wraper, Model... arrModel) {
        if(success) {
            if (actionType == ACTION_TYPE_ADD_NEW_CUSTOMER) {
                // The cast and unboxing throw if the stored response is null or not a Boolean, so
                // insert must return a Boolean.
                boolean mSuccess = (Boolean) mWraper.get("add_new_customer_respone");
                if(mSuccess) {
                    Customer customer = (Customer) arrModel[0];
                    ((AddNewCustomerFragmentListener) mListener).postEventAddNewCustomer(customer);
                    BribedorManager.getIntance().popBackStack();
                }
                ((AddNewCustomerFragmentListener) mListener).showViewLoading(false);
            }
        }
    }

    @Override
    public void onCancelledBackground(Exception exp, int actionType, String actionCode, Map wraper, Model... arrModel) {
        // Base handling runs first, then the loading view is hidden so a failed insert leaves the
        // form usable.
        super.onCancelledBackground(exp, actionType, actionCode, wraper, arrModel);
        ((AddNewCustomerFragmentListener)mListener).showViewLoading(false);
    }
}
