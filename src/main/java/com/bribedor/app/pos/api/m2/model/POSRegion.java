/*
 * Region written into server JSON under the "region_id", "region" and "region_code" keys.
 */
package com.bribedor.app.pos.api.m2.model;

import com.bribedor.app.lib.model.directory.Region;

import org.json.JSONObject;

public class POSRegion extends POSModel implements Region {

    public POSRegion(JSONObject data) {
        super(data);
    }

    @Override
    public void setRegionID(int regionID) {
        // The id is stored as text, so 12 becomes "12".
        put("region_id", String.valueOf(regionID));
    }

    @Override
    public void setRegionName(String regionName) {
        put("region", regionName);
    }

    @Override
    public void setRegionCode(String regionCode) {
        put("region_code", regionCode);
    }
}
