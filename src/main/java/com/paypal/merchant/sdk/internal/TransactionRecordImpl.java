package com.paypal.merchant.sdk.internal;

import com.paypal.merchant.sdk.domain.BuyerInfo;
import com.paypal.merchant.sdk.domain.Invoice;
import com.paypal.merchant.sdk.domain.Merchant;
import com.paypal.merchant.sdk.domain.SecureCreditCard;
import com.paypal.merchant.sdk.domain.TransactionRecord;

import java.util.Currency;
import java.util.Date;

/**
 * Implementation class for {@link TransactionRecord}
 */
public class TransactionRecordImpl implements TransactionRecord {

    private Invoice mInvoiceForRecord;

    private Merchant mSeller = null;

    private String mTransactionId = null;

    private String mPayPalInvoiceId = null;

    private String mCorrelationId = null;

    private Currency mCurrency = null;

    /**
     * No constructor sets this flag, so it is true only after setPaidWithPayPal(true).
     */
    private boolean mPaidWithPaypal = false;

    private Date mTransactionDate = null;

    private BuyerInfo mBuyerInfo;

    private String mAuthCode = null;

    private String mTransactionHandle = null;

    private SecureCreditCard mSecureCreditCard = null;

    private String mResponseCode = null;

    private String mAuthorizationId = null;

    /**
     * Default constructor
     */
    public TransactionRecordImpl() {
    }

    /**
     * Constructor that takes in data from a TransactionRecord
     * @param fromData data from instance implementing TransactionRecord
     */
    public TransactionRecordImpl(TransactionRecord fromData) {
        // fromData must not be null. Buyer info, seller, currency, correlation ID, response code
        // and the paid-with-PayPal flag are not copied and keep their defaults.
        mTransactionId = fromData.getTransactionId();
        mTransactionHandle = fromData.getTransactionHandle();
        mTransactionDate = fromData.getTransactionDate();
        mPayPalInvoiceId = fromData.getPayPalInvoiceId();
        // The invoice and card objects are shared by reference with the source record, not
        // duplicated.
        mInvoiceForRecord = fromData.getInvoice();
        mAuthCode = fromData.getAuthCode();
        mAuthorizationId = fromData.getAuthorizationId();
        mSecureCreditCard = fromData.getSecureCreditCard();
    }

    /**
     * Constructor for card transactions with a transaction handle and auth code.
     * @param transactionId String that represents the transaction ID
     * @param transactionHandle String that represents the transaction handle
     * @param authCode String that represents the auth code associated with the transaction
     * @param payPalInvoiceId String that represents the PayPal Invoice ID
     * @param transactionDate Date object that represents when the transaction was done
     * @param invoice Invoice object for the transaction
     */
    public TransactionRecordImpl(String transactionId, String transactionHandle, String authCode, String payPalInvoiceId, Date transactionDate, Invoice invoice) {
        // The authorization ID is left null. Callers that use an authorization ID should use the
        // five-argument constructor.
        this.mTransactionId = transactionId;
        this.mTransactionHandle = transactionHandle;
        this.mTransactionDate = transactionDate;
        this.mPayPalInvoiceId = payPalInvoiceId;
        this.mInvoiceForRecord = invoice;
        this.mAuthCode = authCode;
    }

    /**
     * Constructor for credit card transactions with an authorization ID
     * @param transactionId String that represents the transaction ID
     * @param authorizationId String that represents the authorization ID associated with the transaction
     * @param payPalInvoiceId String that represents the PayPal Invoice ID
     * @param transactionDate Date object that represents when the transaction was done
     * @param invoice Invoice object for the transaction
     */

    public TransactionRecordImpl(String transactionId, String authorizationId, String payPalInvoiceId, Date transactionDate, Invoice invoice) {
        // The transaction handle and auth code are left null. The overload is told apart from the
        // six-argument one only by argument count.
        this.mTransactionId = transactionId;
        this.mAuthorizationId = authorizationId;
        this.mTransactionDate = transactionDate;
        this.mPayPalInvoiceId = payPalInvoiceId;
        this.mInvoiceForRecord = invoice;
    }

    /**
     * Constructor for PayPal transactions; that have no card
     * information and therefore no transaction handle or auth code.
     * @param transactionId String that represents the transaction ID
     * @param payPalInvoiceId String that represents the PayPal Invoice ID
     * @param transactionDate Date object that represents when the transaction was done
     * @param invoice Invoice object for the transaction
     */
    public TransactionRecordImpl(String transactionId,
            String payPalInvoiceId, Date transactionDate, Invoice invoice) {
        // All card fields stay null. The paid-with-PayPal flag still starts false and has to be
        // set separately.
        this.mTransactionId = transactionId;
        this.mTransactionDate = transactionDate;
        this.mPayPalInvoiceId = payPalInvoiceId;
        this.mInvoiceForRecord = invoice;
    }


    @Override
    public Invoice getInvoice() {
        return mInvoiceForRecord;
    }

    @Override
    public BuyerInfo getBuyerInfo() {
        return mBuyerInfo;
    }

    /**
     * Sets the buyer information for this record
     * @param buyerInfo buyer information
     */
    public void setBuyerInfo(BuyerInfo buyerInfo) {
        // Setters store values as given, with no validation or copying.
        this.mBuyerInfo = buyerInfo;
    }

    @Override
    public Merchant getSeller() {
        return mSeller;
    }

    public void setSeller(Merchant m) {
        mSeller = m;
    }

    @Override
    public Currency getCurrency() {
        return mCurrency;
    }

    public void setCurrency(Currency currency) {
        this.mCurrency = currency;
    }

    @Override
    public String getTransactionId() {
        return mTransactionId;
    }

    public void setTransactionId(String transactionId) {
        this.mTransactionId = transactionId;
    }

    @Override
    public String getPayPalInvoiceId() {
        return mPayPalInvoiceId;
    }

    public void setPayPalInvoiceId(String payPalInvoiceId) {
        this.mPayPalInvoiceId = payPalInvoiceId;
    }

    @Override
    public Date getTransactionDate() {
        return mTransactionDate;
    }

    public void setTransactionDate(Date d) {
        mTransactionDate = d;
    }


    @Override
    public boolean getPaidWithPayPal() {
        return mPaidWithPaypal;
    }

    public void setPaidWithPayPal(boolean paidWithPaypal) {
        this.mPaidWithPaypal = paidWithPaypal;
    }


    @Override
    public String getCorrelationId() {

        return mCorrelationId;
    }

    public void setCorrelationId(String correlationId) {
        this.mCorrelationId = correlationId;
    }

    @Override
    public String getAuthCode() {
        return mAuthCode;
    }

    /**
     * Updates auth code related data with the current authCode object
     * @param authCode String that represents the auth code associated with the transaction
     */
    public void setAuthCode(String authCode) {
        mAuthCode = authCode;
    }

    @Override
    public String getTransactionHandle() {
        return mTransactionHandle;
    }

    /**
     * Updates transaction handle related data with the current handle object
     * @param handle String that represents the transaction handle
     */
    public void setTransactionHandle(String handle) {
        mTransactionHandle = handle;
    }

    @Override
    public SecureCreditCard getSecureCreditCard() {
        return mSecureCreditCard;
    }

    /**
     * Updates credit card related data with the current card object
     * @param secureCreditCard containing the credit card related data
     */
    public void setSecureCreditCard(SecureCreditCard secureCreditCard) {
        mSecureCreditCard = secureCreditCard;
    }

    @Override
    public String getResponseCode() {
        return mResponseCode;
    }

    /**
     * Update response code related data with the current code
     * @param respCode String that represents the response code of the transaction
     */
    public void setResponseCode(String respCode) {
        mResponseCode = respCode;
    }

    @Override
    public String getAuthorizationId() {
        return mAuthorizationId;
    }

    /**
     * Updates the Authorization ID
     * @param authId String that represents the authorization ID associated with the transaction
     */
    public void setAuthorizationId(String authId) { mAuthorizationId = authId; }


}
