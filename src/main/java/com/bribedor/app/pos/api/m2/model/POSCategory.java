/*
 * A category model over server JSON, giving its name and its tree level as an int from the level
 * field.
 */
package com.bribedor.app.pos.api.m2.model;

import com.bribedor.app.lib.model.catalog.Category;

import org.json.JSONObject;

public class POSCategory extends POSModel implements Category {

    public POSCategory(JSONObject data) {
        super(data);
    }

    @Override
    public String getName() {
        return getString("name");
    }

    @Override
    public int getLevel() {
        return getInt("level");
    }
}
