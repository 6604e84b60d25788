/*
 * Discount settings sent when saving a quote, stored under the plain keys "name", "value" and
 * "type".
 */
package com.bribedor.app.pos.api.m2.model;

import com.bribedor.app.lib.model.checkout.SaveQuoteParam;

import org.json.JSONObject;

public class POSSaveQuoteParam extends POSModel implements SaveQuoteParam {

    public POSSaveQuoteParam(JSONObject data) {
        super(data);
    }

    @Override
    public void setDiscountName(String discountName) {
        // The "name" key is also what the base getDisplayContent returns.
        put("name", discountName);
    }

    @Override
    public void setDiscountValue(float discountValue) {
        put("value", discountValue);
    }

    @Override
    public void setDiscountType(String discountType) {
        put("type", discountType);
    }
}
