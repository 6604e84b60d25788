package com.paypal.merchant.sdk.domain;

/**
 * A customer who has checked in at the merchant and can pay by that check-in.
 */
public interface CheckedInClient {

    String getCheckInId();

    CheckedInClient copy();
}
