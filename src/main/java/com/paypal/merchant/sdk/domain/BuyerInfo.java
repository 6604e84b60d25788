/*
 * Describes an invoice's customer: plain and masked email and phone, phone calling code, receipt
 * preference token and customer id, names, business name, shipping and billing address. It is
 * serializable. Its Builder sets these same fields before build returns the object, and also takes
 * a PayPal id that has no getter here.
 */
package com.paypal.merchant.sdk.domain;

import com.paypal.merchant.sdk.domain.shopping.Shipping;

/**
 * The customer of an invoice: contact details, addresses and receipt preferences.
 */
public interface BuyerInfo extends java.io.Serializable {

    Shipping getShipping();

    void setShipping(Shipping shipping);

    Address getBillingAddress();

    void setBillingAddress(Address billingAddress);

    /**
     * Has no setter; the only PayPal-related input is the Builder's setPayPalId.
     */
    boolean isPayPalUser();

    String getEmail();

    void setEmail(String email);

    String getMaskedEmail();

    void setMaskedEmail(String maskedEmail);

    String getPhone();

    void setPhone(String phone);

    String getPhoneCallingCode();

    void setPhoneCallingCode(String phoneCallingCode);

    String getMaskedPhone();

    void setMaskedPhone(String maskedPhone);

    String getReceiptPreferenceToken();

    void setReceiptPreferenceToken(String receiptPreferenceToken);

    String getReceiptCustomerId();

    void setReceiptCustomerId(String receiptCustomerId);

    String getFirstName();

    String getLastName();

    String getFullName();

    /**
     * First and last name are set together; getFirstName and getLastName read them back, and there
     * are no separate setters.
     */
    void setFullName(String firstName, String lastName);

    String getBusinessName();

    void setBusinessName(String businessName);

    interface Builder {

        Builder setFullName(String firstName, String lastName);

        Builder setReceiptPreferenceToken(String token);

        Builder setMaskedPhone(String maskedPhone);

        Builder setPhoneCallingCode(String callingCode);

        Builder setMaskedEmail(String maskedEmail);

        Builder setReceiptCustomerId(String id);

        Builder setEmail(String email);

        /**
         * The Builder calls this setPhoneNumber, while the interface's own pair is getPhone and
         * setPhone.
         */
        Builder setPhoneNumber(String phone);

        Builder setBusinessName(String businessName);

        Builder setShipping(Shipping shipping);

        Builder setBillingAddress(Address billingAddress);

        Builder setPayPalId(String id);

        BuyerInfo build();
    }
}
