package com.bribedor.app.lib.model.plugins;

import com.bribedor.app.lib.model.Model;

/**
 * Reward points of the customer and the amount spent on a checkout.
 */
public interface RewardPoint extends Model {

    float getBalance();

    float getMaxPoints();

    float getAmount();

    void setAmount(int amount);
}
