package com.bribedor.app.lib.model.checkout;

import com.bribedor.app.lib.model.Model;

/**
 * One total line of a checkout (shipping, discount, tax, ...).
 */
public interface CheckoutTotals extends Model {

    String getCode();

    String getTitle();

    float getValue();
}
