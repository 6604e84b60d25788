/*
 * Declares the SDK's payment, refund and receipt operations. Most operations report through a
 * DefaultResponseHandler whose error side is a PPError typed by one of the nested error enums or a
 * receipt or cancel error enum. cancelPayment is the exception and returns its PPError directly. A
 * payment can be taken through the SDK's own screens or with a TransactionController the caller
 * passes in. finalizePayment takes a TransactionRecord and a signature Bitmap, with the same
 * handler type as processPayment. Listeners added by registerListener receive TransactionListener
 * events until unregisterListener removes them.
 */
package com.paypal.merchant.sdk;

import android.graphics.Bitmap;

import com.paypal.merchant.sdk.domain.CheckedInClient;
import com.paypal.merchant.sdk.domain.DefaultResponseHandler;
import com.paypal.merchant.sdk.domain.Invoice;
import com.paypal.merchant.sdk.domain.PPError;
import com.paypal.merchant.sdk.domain.SecureCreditCard;
import com.paypal.merchant.sdk.domain.TransactionRecord;
import com.paypal.merchant.sdk.internal.CancelPaymentErrors;
import com.paypal.merchant.sdk.internal.SendReceiptErrors;
import com.paypal.merchant.sdk.internal.domain.InvoiceStatus;

import java.math.BigDecimal;

/**
 * Takes payments and refunds and sends receipts.
 */
public interface TransactionManager {

    /**
     * Error categories carried in the PPError given to payment, refund and refund-eligibility
     * handlers, including the cash and check refund handlers.
     */
    enum PaymentErrors {
        AmountModifiedDuringContactLessTransaction,
        AmountTooHigh,
        AmountTooLow,
        BadConfiguration,
        EmptyShoppingCart,
        ErrorHandledBySDK,
        Failure,
        InvalidInvoiceDetail,
        InvalidOperation,
        InvalidRefundAmount,
        InvalidTransactionRecord,
        MerchantAccountLimited,
        NetworkError,
        NetworkTimeout,
        NoActiveMerchant,
        NoDeviceForCardPresentPayment,
        NoPaymentInfoPresent,
        NoTransactionControllerSet,
        NotYetImplemented,
        PaymentDeclined,
        ServerError,
        SessionTimedOut,
        TransactionCancelledBecauseOfNoNetwork,
        Unknown,
        UnknownLocationError,
        UpgradePPHSDK
    }

    enum InitiateTransactionEnum {
        Sale,
        Refund
    }

    /**
     * TransactionSession treats UnencryptedCreditCard as a keyed-in card, and Cash and Cheque as
     * non-card payments.
     */
    enum PaymentType {
        CardReader,
        UnencryptedCreditCard,
        Cash,
        Cheque,
        CheckedInPayment
    }

    enum SendReceiptTransactionType {
        DeclinedTransaction,
        CancelledTransaction,
        RefundTransaction
    }

    /**
     * Result given to payment, refund and finalize handlers; the signature flag and receipt flag
     * are read alongside the record.
     */
    interface PaymentResponse {
        TransactionRecord getTransactionRecord();

        boolean getIsSignatureRequiredToFinalize();

        boolean isReceiptSent();
    }

    void setTransactionController(TransactionController controller);

    /**
     * Takes no TransactionController, unlike the processPayment overloads below.
     */
    void processPaymentWithSDKUI(PaymentType type,
            DefaultResponseHandler<PaymentResponse, PPError<PaymentErrors>> handler);

    /**
     * The three overloads choose the payer by argument type: a PaymentType alone, a
     * SecureCreditCard already read or keyed in, or a CheckedInClient; all report through the same
     * handler type.
     */
    void processPayment(PaymentType type, TransactionController controller,
            DefaultResponseHandler<PaymentResponse, PPError<PaymentErrors>> handler);

    void processPayment(SecureCreditCard card, TransactionController controller,
            DefaultResponseHandler<PaymentResponse, PPError<PaymentErrors>> handler);

    void processPayment(CheckedInClient client, TransactionController controller,
            DefaultResponseHandler<PaymentResponse, PPError<PaymentErrors>> handler);

    void processCheckinPaymentWithSDKUI(CheckedInClient client, TransactionController controller,
            DefaultResponseHandler<PaymentResponse, PPError<PaymentErrors>> handler);

    void showTapOrInsertCardDialogOnReader();

    void finalizePayment(TransactionRecord record, Bitmap signature,
            DefaultResponseHandler<PaymentResponse, PPError<PaymentErrors>> handler);

    /**
     * Returns its outcome synchronously as a PPError of CancelPaymentErrors rather than through a
     * handler.
     */
    PPError<CancelPaymentErrors> cancelPayment();

    /**
     * One beginRefund names the record to refund and its controller, the other takes no arguments;
     * processRefund and processCashOrCheckRefund receive only an amount, not the record.
     */
    void beginRefund(TransactionRecord record, TransactionController controller);

    void beginRefund();

    void processRefund(BigDecimal amount,
            DefaultResponseHandler<PaymentResponse, PPError<PaymentErrors>> handler);

    void processCashOrCheckRefund(BigDecimal amount,
            DefaultResponseHandler<InvoiceStatus, PPError<PaymentErrors>> handler);

    /**
     * doRefund and doCashOrCheckRefund name the record or invoice id in the call itself;
     * doRefund's handler receives a TransactionRecord rather than a PaymentResponse.
     */
    void doRefund(TransactionRecord record, BigDecimal amount,
            DefaultResponseHandler<TransactionRecord, PPError<PaymentErrors>> handler);

    void doCashOrCheckRefund(String invoiceId,
            DefaultResponseHandler<InvoiceStatus, PPError<PaymentErrors>> handler);

    void checkRefundEligibility(SecureCreditCard card, TransactionRecord record,
            DefaultResponseHandler<Boolean, PPError<PaymentErrors>> handler);

    /**
     * Both overloads take an email address or phone number in one String;
     * SendReceiptTransactionType names the kind of receipt.
     */
    void sendReceipt(TransactionRecord record, String emailOrPhoneNumber,
            SendReceiptTransactionType type,
            DefaultResponseHandler<Boolean, PPError<SendReceiptErrors>> handler);

    void sendReceipt(Invoice invoice, String emailOrPhoneNumber, SendReceiptTransactionType type,
            DefaultResponseHandler<Boolean, PPError<SendReceiptErrors>> handler);

    void registerListener(TransactionListener listener);

    void unregisterListener(TransactionListener listener);
}
