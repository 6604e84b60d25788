package com.paypal.merchant.sdk.internal.domain;

/**
 * Merchant settings kept by the server: the name on card statements and the VAT / tax id.
 */
public interface MerchantPreferences {

    String getCCStatementName();

    String getVATID();
}
