package com.bribedor.app.lib.model.plugins;

import com.bribedor.app.lib.model.Model;

/**
 * Store credit of the customer and the amount spent on a checkout.
 */
public interface StoreCredit extends Model {

    float getBalance();

    float getAmount();

    void setAmount(float amount);

    float getMaxAmount();

    void setMaxAmount(float maxAmount);
}
