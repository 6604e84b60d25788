/*
 * Store credit figures in server JSON: the balance is read only, while the amount to use and its
 * maximum can be written back; all read as floats that default to 0.
 */
package com.bribedor.app.pos.api.m2.model;

import com.bribedor.app.lib.model.plugins.StoreCredit;

import org.json.JSONObject;

public class POSStoreCredit extends POSModel implements StoreCredit {

    public POSStoreCredit(JSONObject data) {
        super(data);
    }

    @Override
    public float getBalance() {
        return getFloat("balance");
    }

    @Override
    public float getAmount() {
        return getFloat("amount");
    }

    @Override
    public void setAmount(float amount) {
        put("amount", amount);
    }

    @Override
    public float getMaxAmount() {
        return getFloat("max_amount");
    }

    @Override
    public void setMaxAmount(float maxAmount) {
        put("max_amount", maxAmount);
    }
}
