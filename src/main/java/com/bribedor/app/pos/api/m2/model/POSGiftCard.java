/*
 * A gift card over JSON holding its coupon code, amount, balance and maximum amount, each read and
 * written as one field. POSPluginsService creates blank cards from null data.
 */
package com.bribedor.app.pos.api.m2.model;

import com.bribedor.app.lib.model.plugins.GiftCard;

import org.json.JSONObject;

public class POSGiftCard extends POSModel implements GiftCard {

    public POSGiftCard(JSONObject data) {
        super(data);
    }

    @Override
    public String getCouponCode() {
        // The coupon code is kept under the key code.
        return getString("code");
    }

    @Override
    public void setCouponCode(String couponCode) {
        put("code", couponCode);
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
    public float getBalance() {
        return getFloat("balance");
    }

    @Override
    public void setBalance(float balance) {
        put("balance", balance);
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
