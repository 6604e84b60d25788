/*
 * Holds the state of one payment or refund for the SDK screens to read: the invoice or refund
 * amount, controller, payment type, card, signature, responses and response handlers. mIsRefund is
 * fixed at construction and decides what getAmount returns. The fields are protected and only
 * getters are public here, so they are written from this package or a subclass. The card-source
 * checks compare the held card's DataSourceType and read false when no card is held.
 */
package com.paypal.merchant.sdk;

import android.graphics.Bitmap;

import com.paypal.merchant.sdk.TransactionManager.PaymentErrors;
import com.paypal.merchant.sdk.TransactionManager.PaymentResponse;
import com.paypal.merchant.sdk.TransactionManager.PaymentType;
import com.paypal.merchant.sdk.domain.DefaultResponseHandler;
import com.paypal.merchant.sdk.domain.PPError;
import com.paypal.merchant.sdk.domain.SecureCreditCard;
import com.paypal.merchant.sdk.domain.SecureCreditCard.DataSourceType;
import com.paypal.merchant.sdk.domain.TransactionRecord;
import com.paypal.merchant.sdk.internal.CardReaderEventSession;
import com.paypal.merchant.sdk.internal.domain.InvoiceImpl;
import com.paypal.merchant.sdk.internal.domain.InvoiceStatus;

import java.math.BigDecimal;

/**
 * State of one payment or refund, from beginPayment or beginRefund until the next one begins.
 * The transaction manager fills it in; the SDK screens read it.
 */
public class TransactionSession {

    public enum TransactionStatus {
        Unknown,
        TransactionSuccess,
        TransactionFail,
        TransactionCancel,
        TransactionDecline
    }

    /**
     * Fixed for the session's life; selects between mRefundAmount and the invoice total in
     * getAmount.
     */
    protected final boolean mIsRefund;
    protected InvoiceImpl mInvoice;
    protected BigDecimal mRefundAmount;
    protected TransactionRecord mTransactionRecord;
    protected TransactionController mTransactionController;
    protected PaymentType mPaymentType;
    protected SecureCreditCard mCreditCard;
    protected Bitmap mBitmap;
    protected CardReaderEventSession mCardReaderEventSession;
    protected PaymentResponse mPayResponse;
    protected PaymentResponse mTransactionResponse;
    protected DefaultResponseHandler<PaymentResponse, PPError<PaymentErrors>> mTransactionResponseListener;
    /**
     * Cash and check refunds report an InvoiceStatus instead of a PaymentResponse, so they have
     * their own handler and result fields.
     */
    protected DefaultResponseHandler<InvoiceStatus, PPError<PaymentErrors>> mCashorCheckRefundResponseListener;
    protected InvoiceStatus mCashorCheckRefundResponseStatus;
    /**
     * Starts at Unknown, so each of the four isTransaction checks reads false until a result is
     * recorded.
     */
    protected TransactionStatus mFinalTransactionResult = TransactionStatus.Unknown;

    /**
     * Protected, so sessions are created in this package or by subclasses.
     */
    protected TransactionSession(boolean isRefund) {
        mIsRefund = isRefund;
    }

    public boolean isRefund() {
        return mIsRefund;
    }

    /**
     * @return the refund amount for a refund, otherwise the grand total of the invoice
     */
    public BigDecimal getAmount() {
        // A refund returns mRefundAmount even when it is null, and a payment with no invoice also
        // gives null. Example: a payment on an invoice whose grand total is 12.50 returns 12.50
        // whatever mRefundAmount holds.
        if (mIsRefund) {
            return mRefundAmount;
        }
        return mInvoice != null ? mInvoice.getGrandTotal() : null;
    }

    public InvoiceImpl getInvoice() {
        return mInvoice;
    }

    public TransactionRecord getTransactionRecord() {
        return mTransactionRecord;
    }

    public TransactionController getTransactionController() {
        return mTransactionController;
    }

    public PaymentType getPaymentType() {
        return mPaymentType;
    }

    public SecureCreditCard getCreditCard() {
        return mCreditCard;
    }

    /**
     * @return the customer's signature
     */
    public Bitmap getBitmap() {
        return mBitmap;
    }

    public CardReaderEventSession getCardReaderEventSession() {
        return mCardReaderEventSession;
    }

    /**
     * @return the response of the authorization
     */
    public PaymentResponse getPayResponse() {
        return mPayResponse;
    }

    /**
     * @return the response that ends the transaction (finalization or refund)
     */
    public PaymentResponse getFinalizePaymentResponse() {
        return mTransactionResponse;
    }

    public DefaultResponseHandler<PaymentResponse, PPError<PaymentErrors>> getTransactionResponseListener() {
        return mTransactionResponseListener;
    }

    public DefaultResponseHandler<InvoiceStatus, PPError<PaymentErrors>> getCashorCheckRefundResponseListener() {
        return mCashorCheckRefundResponseListener;
    }

    public InvoiceStatus getCashorCheckRefunResponseStatus() {
        return mCashorCheckRefundResponseStatus;
    }

    public boolean isTransactionSuccess() {
        return mFinalTransactionResult == TransactionStatus.TransactionSuccess;
    }

    public boolean isTransactionFailed() {
        return mFinalTransactionResult == TransactionStatus.TransactionFail;
    }

    public boolean isTransactionCancelled() {
        return mFinalTransactionResult == TransactionStatus.TransactionCancel;
    }

    public boolean isTransactionDeclined() {
        return mFinalTransactionResult == TransactionStatus.TransactionDecline;
    }

    /**
     * Each of the three chip and contactless checks matches exactly one DataSourceType, so a
     * MIURA_CONTACTLESS_CHIP card reads false for isChipTransaction.
     */
    public boolean isChipTransaction() {
        return isCardFrom(DataSourceType.MIURA_CHIP);
    }

    public boolean isContactLessChipTransaction() {
        return isCardFrom(DataSourceType.MIURA_CONTACTLESS_CHIP);
    }

    public boolean isContactLessMSDTransaction() {
        return isCardFrom(DataSourceType.MIURA_CONTACTLESS_MSD);
    }

    /**
     * @return true for a keyed-in card
     */
    public boolean isManualCardTransaction() {
        // Judged from the payment type, not the card, so it can be true before any card data is
        // held.
        return mPaymentType == PaymentType.UnencryptedCreditCard;
    }

    /**
     * Cheque is the PaymentType name for checks; CardReader, CheckedInPayment,
     * UnencryptedCreditCard and a null type all give false.
     */
    public boolean isCheckOrCashTransaction() {
        return mPaymentType == PaymentType.Cash || mPaymentType == PaymentType.Cheque;
    }

    /**
     * equals is called on the non-null constant, so a card whose DataSourceType is null gives
     * false rather than throwing.
     */
    private boolean isCardFrom(DataSourceType source) {
        return mCreditCard != null && source.equals(mCreditCard.getDataSourceType());
    }
}
