package com.paypal.merchant.sdk.internal.domain.shopping;

import com.paypal.merchant.sdk.domain.shopping.Discount;

import java.math.BigDecimal;

/**
 * The "no discount" value that invoices start with.
 */
public enum DiscountImpl implements Discount {
    Empty;

    @Override
    public Type getType() {
        return Type.TotalOff;
    }

    @Override
    public BigDecimal getValue() {
        return BigDecimal.ZERO;
    }

    public static class Validator {
        /**
         * Any discount but null and Empty; like ShippingImpl.Validators, Empty is matched by
         * identity.
         */
        public static boolean isValid(Discount discount) {
            return discount != null && discount != Empty;
        }
    }
}
