/*
 * Location backed by server JSON, with its name and address under the "name" and "address" keys
 * and its id under "id".
 */
package com.bribedor.app.pos.api.m2.model;

import com.bribedor.app.lib.model.staff.Location;

import org.json.JSONObject;

public class POSLocation extends POSModel implements Location {

    public POSLocation(JSONObject data) {
        super(data);
    }

    @Override
    public void setLocationId(String locationId) {
        // The id goes under the shared "id" key, so getID returns it.
        setID(locationId);
    }

    @Override
    public String getLocationName() {
        return getString("name");
    }

    @Override
    public void setLocationName(String locationName) {
        put("name", locationName);
    }

    @Override
    public String getLocationAddress() {
        return getString("address");
    }

    @Override
    public void setLocationAddress(String locationAddress) {
        put("address", locationAddress);
    }
}
