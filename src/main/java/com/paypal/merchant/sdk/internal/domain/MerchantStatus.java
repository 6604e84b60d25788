/*
 * Holds a merchant's account status and card-charge limits as plain mutable fields, with no
 * validation. The status is stored as a raw string. The nested Status enum lists named values, but
 * nothing here converts between the string and the enum, so callers that compare against Status
 * must convert it themselves.
 */
package com.paypal.merchant.sdk.internal.domain;

import java.math.BigDecimal;
import java.util.List;

public class MerchantStatus {

    private String mStatus;
    private List<String> mPaymentTypes;
    /**
     * The minimum and maximum charge limits are independent fields; nothing here checks that the
     * minimum is below the maximum or that either is set.
     */
    private BigDecimal mMaxCardChargeAllowed;
    private BigDecimal mMinCardChargeAllowed;
    private BigDecimal mSignatureRequiredAmount;
    private BigDecimal mCaptureTolerancePercentage;

    public enum Status{
        Ready,
        Eligible,
        Ineligible,
        Restricted

    }

    public String getStatus(){
        return mStatus;
    }

    public void setStatus(String status){
        mStatus = status;
    }

    public List<String> getPaymentTypes(){
        return mPaymentTypes;
    }

    public void setPaymentTypes(List<String> paymentTypes){
        mPaymentTypes= paymentTypes;
    }

    public BigDecimal getMaxCardChargeAllowed(){
        return mMaxCardChargeAllowed;
    }

    public void setMaxCardChargeAllowed(BigDecimal amount){
        mMaxCardChargeAllowed = amount;
    }

    public BigDecimal getMinCardChargeAllowed(){
        return mMinCardChargeAllowed;
    }

    public void setMinCardChargeAllowed(BigDecimal amount){
        mMinCardChargeAllowed = amount;
    }

    public BigDecimal getSignatureRequiredAmount(){
        return mSignatureRequiredAmount;
    }

    public void setSignatureRequiredAmount(BigDecimal amount){
        mSignatureRequiredAmount = amount;
    }

    public BigDecimal getCaptureTolerancePercentage(){
        return mCaptureTolerancePercentage;
    }

    public void setCaptureTolerancePercentage(BigDecimal percentage){
        mCaptureTolerancePercentage = percentage;
    }
}
