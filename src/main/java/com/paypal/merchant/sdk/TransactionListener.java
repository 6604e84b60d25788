/*
 * Defines the callback through which registered listeners learn each stage of the active payment;
 * each event carries one PaymentEventType, read through getEventType.
 */
package com.paypal.merchant.sdk;

/**
 * Hears the progress of the active payment.
 */
public interface TransactionListener {

    enum PaymentEventType {
        Idle,
        GettingPaymentInfo,
        CardDataReceived,
        ProcessingPayment,
        WaitingForSignature,
        TransactionApproved,
        TransactionDeclined,
        TransactionCancelInProgress,
        TransactionCanceled
    }

    interface PaymentEvent {
        PaymentEventType getEventType();
    }

    void onPaymentEvent(PaymentEvent event);
}
