package com.bribedor.app.lib.model.checkout;

import com.bribedor.app.lib.model.Model;

/**
 * Parameter of adding a coupon code to a quote.
 */
public interface QuoteAddCouponParam extends Model {

    void setCouponCode(String couponCode);
}
