package com.paypal.merchant.sdk.domain.shopping;

import java.math.BigDecimal;

/**
 * A named tax rate, held as a fraction: 0.08 is 8%.
 */
public interface TaxRate extends java.io.Serializable {

    String getName();

    void setName(String name);

    BigDecimal getRate();

    void setRate(BigDecimal rateFraction);

    BigDecimal getRateAsPercent();

    long getId();

    void setId(long id);
}
