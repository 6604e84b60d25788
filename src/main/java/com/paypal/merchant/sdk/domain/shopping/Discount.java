package com.paypal.merchant.sdk.domain.shopping;

import java.math.BigDecimal;

/**
 * A discount on an invoice or one of its lines. A TotalOff value is an amount. A PercentOff value
 * on the invoice is a whole percent (15 means 15%), on a line item a fraction (0.15).
 */
public interface Discount extends java.io.Serializable {

    Type getType();

    BigDecimal getValue();

    enum Type {
        PercentOff,
        TotalOff
    }
}
