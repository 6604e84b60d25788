/*
 * Extends TransactionSession with setters for fields it inherits and with extra fields for
 * currency and the EMV reader flow. Code that holds this mutable type fills in the invoice, card,
 * responses, listeners and final result as a transaction proceeds. No method here synchronizes, so
 * a write on one thread is not guaranteed visible on another without ordering from outside.
 */
package com.paypal.merchant.sdk.internal;

import android.graphics.Bitmap;

import com.paypal.merchant.sdk.TransactionController;
import com.paypal.merchant.sdk.TransactionManager.PaymentErrors;
import com.paypal.merchant.sdk.TransactionManager.PaymentResponse;
import com.paypal.merchant.sdk.TransactionManager.PaymentType;
import com.paypal.merchant.sdk.TransactionSession;
import com.paypal.merchant.sdk.domain.Currency;
import com.paypal.merchant.sdk.domain.DefaultResponseHandler;
import com.paypal.merchant.sdk.domain.PPError;
import com.paypal.merchant.sdk.domain.SecureCreditCard;
import com.paypal.merchant.sdk.domain.TransactionRecord;
import com.paypal.merchant.sdk.internal.domain.InvoiceImpl;
import com.paypal.merchant.sdk.internal.domain.InvoiceStatus;

import java.math.BigDecimal;

/**
 * The transaction manager's writable view of a {@link TransactionSession}, plus the reader state
 * of the EMV flow.
 */
public class MutableTransactionSession extends TransactionSession {

    /**
     * Two separate currency fields, a java.util.Currency and the SDK's own Currency. Each has its
     * own setter, and nothing here keeps the two in step.
     */
    private java.util.Currency mCurrency;
    private Currency mSDKCurrency;
    private String mEMVDataForFinalize;
    private InvoiceImpl.InvoiceUpdateListener mInvoiceListener;
    /**
     * All these flags start false and change only through their setters. None is reset
     * automatically, so a session used for another attempt keeps its earlier values until they are
     * set again.
     */
    private boolean mReaderActivatedForContactLessTransaction;
    private boolean mTransactionAttemptNotified;
    private boolean mWaitingForContactlessPIN;
    private boolean mFallbackSwipe;
    private boolean mFallbackToAContactTransaction;
    private boolean mIsOfflinePin;
    private boolean mMaxOnlinePinRetryErrorReceived;
    private boolean mWrongOnlineErrorReceived;

    /**
     * isRefund is only passed to the base constructor; this class has no setter for it.
     */
    public MutableTransactionSession(boolean isRefund) {
        super(isRefund);
    }

    /**
     * True when either contactless kind holds, chip or MSD; both checks are inherited from the
     * base class.
     */
    public boolean isContactLessTransaction() {
        return isContactLessChipTransaction() || isContactLessMSDTransaction();
    }

    /**
     * This setter and those up to setFinalTransactionResult write fields inherited from
     * TransactionSession, not fields of this class.
     */
    public void setInvoice(InvoiceImpl invoice) {
        mInvoice = invoice;
    }

    public void setRefundAmount(BigDecimal amount) {
        mRefundAmount = amount;
    }

    public void setTransactionRecord(TransactionRecord record) {
        mTransactionRecord = record;
    }

    public void setTransactionController(TransactionController controller) {
        mTransactionController = controller;
    }

    public void setPaymentType(PaymentType paymentType) {
        mPaymentType = paymentType;
    }

    public void setCreditCard(SecureCreditCard card) {
        mCreditCard = card;
    }

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public void setCardReaderEventSession(CardReaderEventSession session) {
        mCardReaderEventSession = session;
    }

    /**
     * The pay response and the transaction response live in two different fields and are set
     * independently of each other.
     */
    public void setPayResponse(PaymentResponse response) {
        mPayResponse = response;
    }

    public void setTransactionResponse(PaymentResponse response) {
        mTransactionResponse = response;
    }

    public void setTransactionResponseListener(
            DefaultResponseHandler<PaymentResponse, PPError<PaymentErrors>> listener) {
        mTransactionResponseListener = listener;
    }

    public void setCashorCheckRefundResponseListener(
            DefaultResponseHandler<InvoiceStatus, PPError<PaymentErrors>> listener) {
        // The refund listener and the refund status set just below are stored separately; setting
        // one does not touch the other.
        mCashorCheckRefundResponseListener = listener;
    }

    public void setCashorCheckRefunResponseStatus(InvoiceStatus status) {
        mCashorCheckRefundResponseStatus = status;
    }

    /**
     * Nothing checks whether a result was already stored, so a later call replaces it.
     */
    public void setFinalTransactionResult(TransactionStatus result) {
        mFinalTransactionResult = result;
    }

    public java.util.Currency getCurrency() {
        return mCurrency;
    }

    public void setCurrency(java.util.Currency currency) {
        mCurrency = currency;
    }

    public Currency getSDKCurrency() {
        return mSDKCurrency;
    }

    public void setSDKCurrency(Currency currency) {
        mSDKCurrency = currency;
    }

    /**
     * @return the EMV data the reader sent with its approve or decline request
     */
    public String getEMVDataForFinalize() {
        return mEMVDataForFinalize;
    }

    /**
     * The string is stored as passed, including null; it is not parsed or validated here.
     */
    public void setEMVDataForFinalize(String emvData) {
        mEMVDataForFinalize = emvData;
    }

    public InvoiceImpl.InvoiceUpdateListener getInvoiceListener() {
        return mInvoiceListener;
    }

    public void setInvoiceListener(InvoiceImpl.InvoiceUpdateListener listener) {
        mInvoiceListener = listener;
    }

    public boolean isReaderActivatedForContactLessTransaction() {
        return mReaderActivatedForContactLessTransaction;
    }

    public void setReaderActivatedForContactLessTransaction(boolean activated) {
        mReaderActivatedForContactLessTransaction = activated;
    }

    /**
     * @return true once the controller has been told which payment option the customer chose
     */
    public boolean isTransactionAttemptNotified() {
        return mTransactionAttemptNotified;
    }

    public void setTransactionAttemptNotified(boolean notified) {
        mTransactionAttemptNotified = notified;
    }

    public boolean isWaitingForContactlessPIN() {
        return mWaitingForContactlessPIN;
    }

    public void setWaitingForContactlessPIN(boolean waiting) {
        mWaitingForContactlessPIN = waiting;
    }

    public void setFallbackSwipe(boolean fallbackSwipe) {
        mFallbackSwipe = fallbackSwipe;
    }

    public void setFallbackToAContactTransaction(boolean fallback) {
        mFallbackToAContactTransaction = fallback;
    }

    public void setIsOfflinePin(boolean isOfflinePin) {
        mIsOfflinePin = isOfflinePin;
    }

    public void setMaxOnlinePinRetryErrorReceived(boolean received) {
        mMaxOnlinePinRetryErrorReceived = received;
    }

    public void setWrongOnlineErrorReceived(boolean received) {
        mWrongOnlineErrorReceived = received;
    }
}
