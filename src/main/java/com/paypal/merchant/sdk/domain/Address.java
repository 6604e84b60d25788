/*
 * Describes a postal address and phone number as serializable getter and setter pairs, with a
 * Builder that collects the same fields before build. The Builder has no setId, so an id can be
 * given only to a built Address through setId.
 */
package com.paypal.merchant.sdk.domain;

/**
 * A postal address with an optional phone number.
 */
public interface Address extends java.io.Serializable {

    String getId();

    void setId(String id);

    String getLine1();

    void setLine1(String line1);

    String getLine2();

    void setLine2(String line2);

    String getCity();

    void setCity(String city);

    String getState();

    void setState(String state);

    String getCountryCode();

    void setCountryCode(String countryCode);

    String getPostalCode();

    void setPostalCode(String postalCode);

    String getPhoneNumber();

    void setPhoneNumber(String phoneNumber);

    interface Builder {

        Builder setLine1(String line1);

        Builder setLine2(String line2);

        Builder setCity(String city);

        Builder setState(String state);

        Builder setCountryCode(String countryCode);

        Builder setPostalCode(String postalCode);

        Builder setPhoneNumber(String phoneNumber);

        Address build();
    }
}
