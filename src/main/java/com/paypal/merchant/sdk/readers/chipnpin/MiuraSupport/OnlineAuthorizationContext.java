/*
 * Carries what the terminal reports for an online authorisation. The EMV data, the signature flag,
 * the contactless type and the terminal id are fixed in the constructor; the card's first and last
 * four digits are filled in later by setters.
 */
package com.paypal.merchant.sdk.readers.chipnpin.MiuraSupport;

/**
 * What the terminal hands over when a card transaction must be authorised online.
 */
public class OnlineAuthorizationContext {
    /**
     * The array is stored as given and handed out by the getter as the same object, so changes to
     * it show through the context.
     */
    private final byte[] mEmvData;
    private final boolean mSignatureRequired;
    private final Bond.ContactLessType mContactLessType;
    private final String mTerminalId;
    /**
     * Both digit fields stay null until their setters run; only the last four can be read back.
     */
    private String mFirstFourCardDigits;
    private String mLastFourCardDigits;

    public OnlineAuthorizationContext(byte[] emvData, boolean signatureRequired,
                                      Bond.ContactLessType contactLessType, String terminalId) {
        mEmvData = emvData;
        mSignatureRequired = signatureRequired;
        mContactLessType = contactLessType;
        mTerminalId = terminalId;
    }

    public byte[] getEmvData() {
        return mEmvData;
    }

    public boolean isSignatureRequired() {
        return mSignatureRequired;
    }

    public Bond.ContactLessType getContactLessType() {
        return mContactLessType;
    }

    public String getLastFourCardDigits() {
        return mLastFourCardDigits;
    }

    public void setFirstFourCardDigits(String firstFourCardDigits) {
        mFirstFourCardDigits = firstFourCardDigits;
    }

    public void setLastFourCardDigits(String lastFourCardDigits) {
        mLastFourCardDigits = lastFourCardDigits;
    }
}
