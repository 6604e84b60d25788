/*
 * Customer contract: the name is read whole but set as first and last name, with setters for
 * contact details, group and subscription, and an address list from which default billing and
 * shipping addresses are read.
 */
package com.bribedor.app.lib.model.customer;

import com.bribedor.app.lib.model.Model;

import java.util.List;

/**
 * Customer; the guest customer's first address is the store address.
 */
public interface Customer extends Model {

    String getName();

    void setFirstName(String firstName);

    void setLastName(String lastName);

    String getEmail();

    void setEmail(String email);

    String getTelephone();

    void setTelephone(String telephone);

    void setGroupID(String groupID);

    /**
     * "true" or "false".
     */
    void setSubscriber(String subscriber);

    List<CustomerAddress> getAddress();

    void setAddressList(List<CustomerAddress> addressList);

    /**
     * Reads a value that CustomerService.setDefaultBillingAndShippingAddress fills from the
     * address list, so call that first.
     */
    CustomerAddress getDefaultBillingAddress();

    CustomerAddress getDefaultShippingAddress();
}
