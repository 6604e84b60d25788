/*
 * Request body for applying a coupon; the code is stored under "coupon_code", and a null code is
 * kept as JSON null.
 */
package com.bribedor.app.pos.api.m2.model;

import com.bribedor.app.lib.model.checkout.QuoteAddCouponParam;

import org.json.JSONObject;

public class POSQuoteAddCouponParam extends POSModel implements QuoteAddCouponParam {

    public POSQuoteAddCouponParam(JSONObject data) {
        super(data);
    }

    @Override
    public void setCouponCode(String couponCode) {
        put("coupon_code", couponCode);
    }
}
