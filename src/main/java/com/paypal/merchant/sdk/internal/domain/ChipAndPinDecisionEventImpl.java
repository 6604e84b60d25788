/*
 * An immutable event carrying one Miura PaymentApplication. The constructor sets it once, and
 * getPaymentApplication hands it back unchanged.
 */
package com.paypal.merchant.sdk.internal.domain;

import com.paypal.merchant.sdk.domain.ChipAndPinDecisionEvent;
import com.paypal.merchant.sdk.readers.chipnpin.MiuraSupport.PaymentApplication;

public class ChipAndPinDecisionEventImpl implements ChipAndPinDecisionEvent {

    private final PaymentApplication mPaymentApplication;

    public ChipAndPinDecisionEventImpl(PaymentApplication paymentApplication) {
        mPaymentApplication = paymentApplication;
    }

    public PaymentApplication getPaymentApplication() {
        return mPaymentApplication;
    }
}
