/*
 * A customer address over JSON. Name parts, company, streets, city, region, post code, country,
 * VAT number and phone are plain fields. getFullAddress joins the location fields into one line,
 * which is also the display text.
 */
package com.bribedor.app.pos.api.m2.model;

import com.bribedor.app.lib.model.customer.CustomerAddress;
import com.bribedor.app.lib.model.directory.Region;
import com.bribedor.app.util.StringUtil;

import org.json.JSONObject;

public class POSCustomerAddress extends POSModel implements CustomerAddress {

    public POSCustomerAddress(JSONObject data) {
        super(data);
    }

    @Override
    public String getName() {
        return getFullName();
    }

    @Override
    public String getDisplayContent() {
        return getFullAddress();
    }

    @Override
    public String getTelephone() {
        return getString("telephone");
    }

    @Override
    public void setTelephone(String telephone) {
        put("telephone", telephone);
    }

    /**
     * Street, city, region, post code and country, comma separated, skipping empty parts.
     */
    @Override
    public String getFullAddress() {
        StringBuilder address = new StringBuilder();
        // Parts appear in this order. For example, street1 1 Main St, an empty street2, city
        // Springfield, a null region, postcode 12345 and country US give 1 Main St, Springfield,
        // 12345, US.
        for (String part : new String[]{getString("street1"), getString("street2"), getString("city"),
                getString("region"), getString("postcode"), getString("country_id")}) {
            if (!StringUtil.isNullOrEmpty(part)) {
                // The separator is added only once a part has been written, so the line never
                // starts with a comma.
                address.append(address.length() > 0 ? ", " : "").append(part);
            }
        }
        return address.toString();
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
    public void setCompany(String company) {
        put("company", company);
    }

    @Override
    public void setStreet1(String street1) {
        put("street1", street1);
    }

    @Override
    public void setStreet2(String street2) {
        put("street2", street2);
    }

    @Override
    public void setCity(String city) {
        put("city", city);
    }

    @Override
    public void setPostCode(String postCode) {
        put("postcode", postCode);
    }

    @Override
    public void setCountry(String country) {
        // The country is stored as an id under country_id, and getFullAddress shows that id, not a
        // name.
        put("country_id", country);
    }

    /**
     * The region typed by hand, for a country without a region list.
     */
    @Override
    public void setState(String state) {
        put("region", state);
    }

    @Override
    public void setRegionID(String regionID) {
        // The region id and the typed region field are separate, so setting one leaves the other
        // as it was.
        put("region_id", regionID);
    }

    @Override
    public void setRegion(Region region) {
        // Region objects not built on POSModel are ignored; for the others, their JSON is passed
        // to update on this address.
        if (region instanceof POSModel) {
            update(((POSModel) region).toJSON());
        }
    }

    @Override
    public void setVAT(String vat) {
        put("vat_id", vat);
    }
}
