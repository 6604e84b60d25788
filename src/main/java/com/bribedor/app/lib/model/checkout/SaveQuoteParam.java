package com.bribedor.app.lib.model.checkout;

import com.bribedor.app.lib.model.Model;

/**
 * Parameter of a custom cart discount.
 */
public interface SaveQuoteParam extends Model {

    void setDiscountName(String discountName);

    void setDiscountValue(float discountValue);

    void setDiscountType(String discountType);
}
