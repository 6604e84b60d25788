/*
 * Reward point figures read from server JSON as floats that default to 0, with the amount to use
 * writable.
 */
package com.bribedor.app.pos.api.m2.model;

import com.bribedor.app.lib.model.plugins.RewardPoint;

import org.json.JSONObject;

public class POSRewardPoint extends POSModel implements RewardPoint {

    public POSRewardPoint(JSONObject data) {
        super(data);
    }

    @Override
    public float getBalance() {
        return getFloat("balance");
    }

    @Override
    public float getMaxPoints() {
        return getFloat("max_points");
    }

    @Override
    public float getAmount() {
        return getFloat("amount");
    }

    @Override
    public void setAmount(int amount) {
        // Stored as an integer but read back by getAmount as a float, so 50 comes back as 50.0.
        put("amount", amount);
    }
}
