/*
 * A region of a country in the configuration, giving its name and code from the fields of those
 * names.
 */
package com.bribedor.app.pos.api.m2.model;

import com.bribedor.app.lib.model.config.ConfigRegion;

import org.json.JSONObject;

public class POSConfigRegion extends POSModel implements ConfigRegion {

    public POSConfigRegion(JSONObject data) {
        super(data);
    }

    @Override
    public String getName() {
        return getString("name");
    }

    @Override
    public String getCode() {
        return getString("code");
    }
}
