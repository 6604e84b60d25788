/*
 * A tax class from the configuration that adds only its type, read from the type field, to
 * POSModel.
 */
package com.bribedor.app.pos.api.m2.model;

import com.bribedor.app.lib.model.config.ConfigTaxClass;

import org.json.JSONObject;

public class POSConfigTaxClass extends POSModel implements ConfigTaxClass {

    public POSConfigTaxClass(JSONObject data) {
        super(data);
    }

    public String getType() {
        return getString("type");
    }
}
