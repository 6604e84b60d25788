package com.paypal.merchant.sdk.internal.domain;

import java.math.BigDecimal;

/**
 * A money amount returned by the REST payment services.
 */
public interface Amount {

    BigDecimal getTotal();

    String getCurrency();
}
