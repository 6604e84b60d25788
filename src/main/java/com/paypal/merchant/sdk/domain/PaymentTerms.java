package com.paypal.merchant.sdk.domain;

/**
 * When an invoice falls due. The terms are the names the invoicing service uses.
 */
public enum PaymentTerms {
    DUE_ON_RECEIPT("DueOnReceipt"),
    DUE_ON_DATE_SPECIFIED("DueOnDateSpecified");

    private final String mTerms;

    PaymentTerms(String terms) {
        mTerms = terms;
    }

    public String getTerms() {
        return mTerms;
    }
}
