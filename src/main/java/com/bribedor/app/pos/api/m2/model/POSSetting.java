/*
 * Setting with a name and a type, each read from and written to its own JSON key; a missing key
 * reads as null.
 */
package com.bribedor.app.pos.api.m2.model;

import com.bribedor.app.lib.model.setting.Setting;

import org.json.JSONObject;

public class POSSetting extends POSModel implements Setting {

    public POSSetting(JSONObject data) {
        super(data);
    }

    @Override
    public void setName(String name) {
        put("name", name);
    }

    @Override
    public String getName() {
        return getString("name");
    }

    @Override
    public void setType(String type) {
        put("type", type);
    }

    @Override
    public String getType() {
        return getString("type");
    }
}
