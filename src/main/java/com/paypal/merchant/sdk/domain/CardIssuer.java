package com.paypal.merchant.sdk.domain;

/**
 * Card brands that a merchant account may be unable to accept. The code name is how the server
 * lists the brand among a merchant's unavailable features.
 */
public enum CardIssuer {
    AMEX("AMEX"),
    DISCOVER("DISCOVER");

    private final String mCodeName;

    CardIssuer(String codeName) {
        mCodeName = codeName;
    }

    public String getCodeName() {
        return mCodeName;
    }
}
