/*
 * Address contract: mostly setters for name, company, two street lines, city, post code, country,
 * state, region and VAT, with name, telephone and a combined full address read back as text.
 */
package com.bribedor.app.lib.model.customer;

import com.bribedor.app.lib.model.Model;
import com.bribedor.app.lib.model.directory.Region;

/**
 * Address of a customer.
 */
public interface CustomerAddress extends Model {

    String getName();

    String getTelephone();

    void setTelephone(String telephone);

    String getFullAddress();

    void setFirstName(String firstName);

    void setLastName(String lastName);

    void setCompany(String company);

    void setStreet1(String street1);

    void setStreet2(String street2);

    void setCity(String city);

    void setPostCode(String postCode);

    void setCountry(String country);

    void setState(String state);

    /**
     * The region can be set as an id string here or as a Region object from
     * CustomerAddressService.createRegion.
     */
    void setRegionID(String regionID);

    void setRegion(Region region);

    void setVAT(String vat);
}
