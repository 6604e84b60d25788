package com.paypal.merchant.sdk.internal.service;

import com.paypal.merchant.sdk.domain.Invoice;
import com.paypal.merchant.sdk.domain.SecureCreditCard;
import com.paypal.merchant.sdk.domain.TransactionRecord;
import com.paypal.merchant.sdk.internal.domain.InvoiceImpl;
import com.paypal.merchant.sdk.internal.domain.InvoiceStatus;

import java.math.BigDecimal;

/**
 * Server calls that take, finish, capture, void and refund payments and send their receipts.
 * Each callback that gets a transaction record gets null on failure.
 */
public interface PaymentService {

    /**
     * @param isAuthPayment true to only authorize the amount, for a later capture
     */
    void takePaymentWithCard(InvoiceImpl invoice, SecureCreditCard card, ServiceCallback<TransactionRecord> callback, boolean isAuthPayment);

    void takePaymentWithCheckinId(InvoiceImpl invoice, String checkinId, ServiceCallback<TransactionRecord> callback, boolean isAuthPayment);

    void takePaymentWithCash(InvoiceImpl invoice, ServiceCallback<TransactionRecord> callback);

    void takePaymentWithCheck(InvoiceImpl invoice, ServiceCallback<TransactionRecord> callback);

    /**
     * @return the body that takePaymentWithCard would send for this card
     */
    String getCardPaymentPayload(InvoiceImpl invoice, SecureCreditCard card, String signature);

    /**
     * @param signature the Base64 signature image, or null
     */
    void finalizePaymentForCard(TransactionRecord record, String signature, ServiceCallback<TransactionRecord> callback);

    /**
     * @param action "Proceed" to complete the payment, "Void" to cancel it
     */
    void finalizePaymentForEmv(TransactionRecord record, String emvData, String signature, String action, ServiceCallback<TransactionRecord> callback);

    void capturePayment(TransactionRecord record, BigDecimal amount, boolean isFinalCapture, ServiceCallback<TransactionRecord> callback);

    void voidAuthorization(TransactionRecord record, ServiceCallback<TransactionRecord> callback);

    /**
     * Refunds a card sale; the callback gets a record of the refund.
     */
    void doRefund(String transactionId, BigDecimal amount, ServiceCallback<TransactionRecord> callback);

    /**
     * Marks a cash or cheque invoice as refunded.
     */
    void doCashOrCheckRefund(String invoiceId, ServiceCallback<InvoiceStatus> callback);

    void doMerchantCheckRefundEligibility(SecureCreditCard card, String invoiceId, String transactionId, ServiceCallback<Boolean> callback);

    void sendReceipt(TransactionRecord record, String emailOrPhone, boolean isEmail, String transactionType, ServiceCallback<Boolean> callback);

    void sendReceipt(Invoice invoice, String emailOrPhone, boolean isEmail, String transactionType, ServiceCallback<Boolean> callback);
}
