/*
 * Declares the setters of a payment line; isDefault is the only value that can also be read back,
 * and amount and real amount are set separately.
 */
package com.bribedor.app.lib.model.checkout;

import com.bribedor.app.lib.model.Model;

/**
 * Payment method line of a checkout; flags are "0"/"1" strings.
 */
public interface CheckoutPayment extends Model {

    void setTitle(String title);

    void setCode(String code);

    void setType(String type);

    void setAmount(float amount);

    void setRealAmount(float realAmount);

    void setPaylater(String paylater);

    void setReferenceNumber(String referenceNumber);

    void setIsReferenceNumber(String isReferenceNumber);

    String getIsDefault();

    void setIsDefault(String isDefault);
}
