package com.paypal.merchant.sdk.domain;

/**
 * A location at which the merchant has checked in.
 */
public interface CheckedInMerchantLocation {

    String getLocationId();

    String getStatus();

    String getCreateDate();

    String getUpdateDate();

    double getLatitude();

    double getLongitude();
}
