/*
 * Store read from server JSON. Every getter returns text, even for numeric or flag fields such as
 * sort_order, so 3 comes back as "3", and a missing key gives null.
 */
package com.bribedor.app.pos.api.m2.model;

import com.bribedor.app.lib.model.store.Store;

import org.json.JSONObject;

public class POSStore extends POSModel implements Store {

    public POSStore(JSONObject data) {
        super(data);
    }

    @Override
    public String getWebsiteId() {
        return getString("website_id");
    }

    @Override
    public String getCode() {
        return getString("code");
    }

    @Override
    public String getName() {
        return getString("name");
    }

    @Override
    public String getGroupId() {
        return getString("group_id");
    }

    @Override
    public String getSortOrder() {
        return getString("sort_order");
    }

    @Override
    public String getIsActive() {
        return getString("is_active");
    }
}
