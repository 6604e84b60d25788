/*
 * Order read from server JSON; each field is a plain read of one key, and the grand total is a
 * float that is 0 when missing.
 */
package com.bribedor.app.pos.api.m2.model;

import com.bribedor.app.lib.model.sales.Order;

import org.json.JSONObject;

public class POSOrder extends POSModel implements Order {

    public POSOrder(JSONObject data) {
        super(data);
    }

    @Override
    public String getDisplayContent() {
        return getIncrementId();
    }

    @Override
    public String getIncrementId() {
        return getString("increment_id");
    }

    @Override
    public String getCustomerEmail() {
        return getString("customer_email");
    }

    @Override
    public String getStatus() {
        return getString("status");
    }

    @Override
    public float getBaseGrandTotal() {
        return getFloat("base_grand_total");
    }

    @Override
    public String getCreatedAt() {
        return getString("created_at");
    }
}
