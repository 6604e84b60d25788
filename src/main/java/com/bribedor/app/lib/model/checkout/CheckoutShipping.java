package com.bribedor.app.lib.model.checkout;

import com.bribedor.app.lib.model.Model;

/**
 * Shipping method of a checkout; isDefault is "1" for the default one.
 */
public interface CheckoutShipping extends Model {

    String getCode();

    String getTitle();

    float getPrice();

    String getIsDefault();
}
