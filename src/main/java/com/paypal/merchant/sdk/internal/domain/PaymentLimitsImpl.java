/*
 * A fixed snapshot of the card limits. The constructor copies the three values from a
 * MerchantStatus once, so later calls on that status are not seen here. The getters return those
 * BigDecimals as they are, null included, and nothing checks that the minimum is below the
 * maximum.
 */
package com.paypal.merchant.sdk.internal.domain;

import com.paypal.merchant.sdk.domain.PaymentLimits;

import java.math.BigDecimal;

/**
 * The limits as the merchant status gave them.
 */
public class PaymentLimitsImpl implements PaymentLimits {

    private final BigDecimal mMaxCardChargeAllowed;
    private final BigDecimal mMinCardChargeAllowed;
    private final BigDecimal mSignatureRequiredAbove;

    /**
     * merchantStatus must not be null. The signature threshold comes from
     * getSignatureRequiredAmount.
     */
    public PaymentLimitsImpl(MerchantStatus merchantStatus) {
        mMaxCardChargeAllowed = merchantStatus.getMaxCardChargeAllowed();
        mMinCardChargeAllowed = merchantStatus.getMinCardChargeAllowed();
        mSignatureRequiredAbove = merchantStatus.getSignatureRequiredAmount();
    }

    @Override
    public BigDecimal getMaxCardChargeAllowed() {
        return mMaxCardChargeAllowed;
    }

    @Override
    public BigDecimal getMinCardChargeAllowed() {
        return mMinCardChargeAllowed;
    }

    @Override
    public BigDecimal getSignatureRequiredAbove() {
        return mSignatureRequiredAbove;
    }
}
