/*
 * A payment method on the checkout. Its title, code, type, amounts and reference data are written
 * into the JSON, and only the default flag can be read back.
 */
package com.bribedor.app.pos.api.m2.model;

import com.bribedor.app.lib.model.checkout.CheckoutPayment;

import org.json.JSONObject;

public class POSCheckoutPayment extends POSModel implements CheckoutPayment {

    public POSCheckoutPayment(JSONObject data) {
        super(data);
    }

    @Override
    public void setTitle(String title) {
        put("title", title);
    }

    @Override
    public void setCode(String code) {
        put("code", code);
    }

    @Override
    public void setType(String type) {
        put("type", type);
    }

    @Override
    public void setAmount(float amount) {
        put("amount", amount);
    }

    @Override
    public void setRealAmount(float realAmount) {
        // amount and real_amount are two separate fields, and nothing here links them.
        put("real_amount", realAmount);
    }

    @Override
    public void setPaylater(String paylater) {
        // The pay-later value is kept as a string under is_pay_later, not as a boolean.
        put("is_pay_later", paylater);
    }

    @Override
    public void setReferenceNumber(String referenceNumber) {
        put("reference_number", referenceNumber);
    }

    @Override
    public void setIsReferenceNumber(String isReferenceNumber) {
        // The reference flag and the reference number are separate string fields.
        put("is_reference_number", isReferenceNumber);
    }

    @Override
    public String getIsDefault() {
        return getString("is_default");
    }

    @Override
    public void setIsDefault(String isDefault) {
        put("is_default", isDefault);
    }
}
