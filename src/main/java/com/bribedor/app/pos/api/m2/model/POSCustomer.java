/*
 * A customer over server JSON, with its addresses as a nested list of POSCustomerAddress models.
 * The default billing and shipping fields hold address ids. fillDefaultAddresses fills those ids
 * from the first address, and findAddress turns an id back into an address. When the customer has
 * no addresses at all, findAddress falls back to the guest customer's first address from
 * ConfigUtil.
 */
package com.bribedor.app.pos.api.m2.model;

import com.bribedor.app.lib.model.customer.Customer;
import com.bribedor.app.lib.model.customer.CustomerAddress;
import com.bribedor.app.util.ConfigUtil;
import com.bribedor.app.util.StringUtil;

import java.util.List;

import org.json.JSONObject;

public class POSCustomer extends POSModel implements Customer {

    public POSCustomer(JSONObject data) {
        super(data);
    }

    @Override
    public String getName() {
        // The name and the display text are both the full name built by POSModel.
        return getFullName();
    }

    @Override
    public String getDisplayContent() {
        return getName();
    }

    @Override
    public void setFirstName(String firstName) {
        put("firstname", firstName);
    }

    @Override
    public void setLastName(String lastName) {
        put("lastname", lastName);
    }

    @Override
    public String getEmail() {
        return getString("email");
    }

    @Override
    public void setEmail(String email) {
        put("email", email);
    }

    @Override
    public String getTelephone() {
        return getString("telephone");
    }

    @Override
    public void setTelephone(String telephone) {
        put("telephone", telephone);
    }

    @Override
    public void setGroupID(String groupID) {
        put("group_id", groupID);
    }

    @Override
    public void setSubscriber(String subscriber) {
        put("subscriber", subscriber);
    }

    @Override
    public List<CustomerAddress> getAddress() {
        return getChildren("addresses", POSCustomerAddress.class);
    }

    @Override
    public void setAddressList(List<CustomerAddress> addressList) {
        // The whole list is written under addresses, the same key getAddress reads.
        setChild("addresses", addressList);
    }

    @Override
    public CustomerAddress getDefaultBillingAddress() {
        return findAddress(getString("default_billing"));
    }

    @Override
    public CustomerAddress getDefaultShippingAddress() {
        return findAddress(getString("default_shipping"));
    }

    /**
     * Makes the first address the default billing and shipping one where none is set.
     */
    public void fillDefaultAddresses() {
        if (!getAddress().isEmpty()) {
            // For example, with addresses A and B, billing set to B and shipping empty, only
            // shipping becomes A's id, and billing stays B.
            for (String key : new String[]{"default_billing", "default_shipping"}) {
                if (StringUtil.isNullOrEmpty(getString(key))) {
                    put(key, getAddress().get(0).getID());
                }
            }
        }
    }

    /**
     * If the customer has addresses but none matches the id, the result is null. The guest
     * fallback applies only when the list is empty.
     */
    private CustomerAddress findAddress(String id) {
        for (CustomerAddress address : getAddress()) {
            // A null or empty id matches no address.
            if (!StringUtil.isNullOrEmpty(id) && id.equals(address.getID())) {
                return address;
            }
        }
        // without an address of its own, the customer takes the store address, as the guest does
        return getAddress().isEmpty() ? ConfigUtil.getCustomerGuest().getAddress().get(0) : null;
    }
}
