/*
 * Holds a card reader's serial, batch, family and whether its swiper is in or out, all set by the
 * constructor. It also holds an eligibility that the constructor leaves null until setEligibility
 * is called.
 */
package com.paypal.merchant.sdk.internal.domain;

/**
 * Encapsulates information about a card reader
 */
public class CardReaderInfo {
    public enum Status { SWIPER_IN, SWIPER_OUT }
    public enum Eligibility { ALLOWED, DISALLOWED, MUST_REGISTER}

    String mSerial;
    String mBatch;
    String mFamily;
    Status mStatus;
    Eligibility mEligibility;

    public CardReaderInfo(String serial,String batch,String family,Status status){
        mSerial = serial;
        mBatch = batch;
        mFamily = family;
        mStatus = status;
    }

    public String getSerial(){
        return mSerial;
    }

    public String getBatch(){
        return mBatch;
    }

    public String getFamily(){
        return mFamily;
    }

    public Status getStatus(){
        return mStatus;
    }

    /**
     * A freshly constructed reader returns null here, not DISALLOWED, until setEligibility runs.
     */
    public Eligibility getEligibility(){ return  mEligibility; }

    public void setEligibility(Eligibility eligibility){ mEligibility = eligibility;}
}
