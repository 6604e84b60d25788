package com.paypal.merchant.sdk.readers.chipnpin.MiuraSupport;

/**
 * A payment application on a chip card that the terminal offers for selection: its AID as hex
 * text and its label.
 */
public class PaymentApplication {
    private String mAid;
    private String mApplicationLabel;

    public String getAid() {
        return mAid;
    }

    public void setAid(String aid) {
        mAid = aid;
    }

    public String getApplicationLabel() {
        return mApplicationLabel;
    }

    public void setApplicationLabel(String applicationLabel) {
        mApplicationLabel = applicationLabel;
    }
}
