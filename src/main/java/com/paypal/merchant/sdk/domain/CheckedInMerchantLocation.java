package com.paypal.merchant.sdk.domain;

/**
 * A location at which the merchant has checked in.
 */
public interface CheckedInMerchantLocation extends java.io.Serializable {

    String getLocationId();

    String getStatus();

    String getCreateDate();

    String getUpdateDate();

    double getLatitude();

    double getLongitude();
}
