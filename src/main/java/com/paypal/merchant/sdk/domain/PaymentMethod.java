package com.paypal.merchant.sdk.domain;

/**
 * How an invoice is paid. The method is the payment type name the server uses.
 */
public enum PaymentMethod {
    CASH("cash"),
    CHECK("check"),
    CHECKIN("tab"),
    CREDITCARD("card");

    private final String mMethod;

    PaymentMethod(String method) {
        mMethod = method;
    }

    public String getMethod() {
        return mMethod;
    }
}
