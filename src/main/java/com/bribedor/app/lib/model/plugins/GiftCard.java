/*
 * Gift card contract pairing the code with the amount applied, the remaining balance and a maximum
 * amount, each readable and settable.
 */
package com.bribedor.app.lib.model.plugins;

import com.bribedor.app.lib.model.Model;

/**
 * Gift card code applied to a checkout.
 */
public interface GiftCard extends Model {

    String getCouponCode();

    void setCouponCode(String couponCode);

    float getAmount();

    void setAmount(float amount);

    float getBalance();

    void setBalance(float balance);

    float getMaxAmount();

    void setMaxAmount(float maxAmount);
}
