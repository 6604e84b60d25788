/*
 * Describes a PayPal account holder as serializable getter and setter pairs for country, account
 * type, email, payer id, phone and names, plus two read-only country checks. Names are set
 * separately through first and last setters, or together through setFullName.
 */
package com.paypal.merchant.sdk.domain;

import com.paypal.merchant.sdk.internal.domain.Country;

/**
 * A PayPal account holder.
 */
public interface PayPalUser extends java.io.Serializable {

    Country getUserCountry();

    void setUserCountry(Country country);

    String getAccountType();

    void setAccountType(String accountType);

    String getEmail();

    void setEmail(String email);

    String getPayerId();

    void setPayerId(String payerId);

    String getPhoneNumber();

    void setPhoneNumber(String phoneNumber);

    String getFirstName();

    void setFirstName(String firstName);

    String getLastName();

    void setLastName(String lastName);

    String getFullName();

    void setFullName(String firstName, String lastName);

    boolean isNonFullMobileCountry();

    boolean isInCommercialCountry();
}
