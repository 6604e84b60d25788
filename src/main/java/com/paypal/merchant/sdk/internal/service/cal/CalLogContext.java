/*
 * Holds the device model, OS version, session id and carrier, each set on its own. toString joins
 * them as session, model, os and carrier, in that order, and prints "null" for any field that was
 * never set.
 */
package com.paypal.merchant.sdk.internal.service.cal;

/**
 * Device and session facts sent with every CAL message.
 */
public class CalLogContext {
    private String mModelNo;
    private String mOsVersion;
    private String mSessionId;
    private String mCarrier;

    public void setModelNo(String modelNo) {
        mModelNo = modelNo;
    }

    public void setOsVersion(String osVersion) {
        mOsVersion = osVersion;
    }

    public void setSessionId(String sessionId) {
        mSessionId = sessionId;
    }

    public void setCarrier(String carrier) {
        mCarrier = carrier;
    }

    @Override
    public String toString() {
        return "session=" + mSessionId + " model=" + mModelNo + " os=" + mOsVersion + " carrier=" + mCarrier;
    }
}
