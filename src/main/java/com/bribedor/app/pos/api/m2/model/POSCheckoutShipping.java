/*
 * A shipping method on offer that can only be read. Code and title are strings, price is a float,
 * and the default flag is a string, each taken from its own field.
 */
package com.bribedor.app.pos.api.m2.model;

import com.bribedor.app.lib.model.checkout.CheckoutShipping;

import org.json.JSONObject;

public class POSCheckoutShipping extends POSModel implements CheckoutShipping {

    public POSCheckoutShipping(JSONObject data) {
        super(data);
    }

    @Override
    public String getCode() {
        return getString("code");
    }

    @Override
    public String getTitle() {
        return getString("title");
    }

    @Override
    public float getPrice() {
        return getFloat("price");
    }

    @Override
    public String getIsDefault() {
        // Returned as a string, not a boolean.
        return getString("is_default");
    }
}
