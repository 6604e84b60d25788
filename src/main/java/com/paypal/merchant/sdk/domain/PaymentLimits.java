package com.paypal.merchant.sdk.domain;

import java.math.BigDecimal;

/**
 * The card amounts a merchant may charge, and the amount above which a signature is needed.
 */
public interface PaymentLimits extends java.io.Serializable {

    BigDecimal getMaxCardChargeAllowed();

    BigDecimal getMinCardChargeAllowed();

    BigDecimal getSignatureRequiredAbove();
}
