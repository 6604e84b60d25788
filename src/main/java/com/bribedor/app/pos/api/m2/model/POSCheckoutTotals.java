/*
 * One row of the checkout's totals list: a code, a display title and a value as a float, each read
 * from the field of the same name.
 */
package com.bribedor.app.pos.api.m2.model;

import com.bribedor.app.lib.model.checkout.CheckoutTotals;

import org.json.JSONObject;

public class POSCheckoutTotals extends POSModel implements CheckoutTotals {

    public POSCheckoutTotals(JSONObject data) {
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
    public float getValue() {
        return getFloat("value");
    }
}
