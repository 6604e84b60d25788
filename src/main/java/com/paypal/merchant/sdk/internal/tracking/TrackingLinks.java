/*
 * Names the tappable links that screens report to tracking; each link gives one string name.
 */
package com.paypal.merchant.sdk.internal.tracking;

/**
 * A tracked link (a button or choice on an SDK screen).
 */
public interface TrackingLinks {

    String getLinkName();

    enum Receipt implements TrackingLinks {
        EmailReceiptOptions,
        TextReceiptOptions,
        NoneReceiptOptions,
        PrintReceiptOptions,
        RefundEmailReceiptOptions,
        RefundTextReceiptOptions,
        RefundNoneReceiptOptions,
        RefundPrintReceiptOptions,
        EmailBack,
        EmailNext,
        TextBack,
        TextNext,
        RefundReceiptEmailBack,
        RefundReceiptEmailNext,
        RefundReceiptTextBack,
        RefundReceiptTextNext;

        @Override
        public String getLinkName() {
            // Prefixes the constant name with the group, so EmailNext reports as
            // "Receipt:EmailNext"; renaming a constant changes the reported name.
            return "Receipt:" + name();
        }
    }
}
