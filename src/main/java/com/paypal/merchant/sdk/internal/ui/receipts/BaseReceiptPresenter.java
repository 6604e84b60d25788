package com.paypal.merchant.sdk.internal.ui.receipts;

import com.paypal.merchant.sdk.PayPalHereSDK;
import com.paypal.merchant.sdk.TransactionManager;
import com.paypal.merchant.sdk.TransactionSession;
import com.paypal.merchant.sdk.domain.BuyerInfo;
import com.paypal.merchant.sdk.domain.DefaultResponseHandler;
import com.paypal.merchant.sdk.domain.Invoice;
import com.paypal.merchant.sdk.domain.PPError;
import com.paypal.merchant.sdk.domain.TransactionRecord;
import com.paypal.merchant.sdk.internal.SendReceiptErrors;
import com.paypal.merchant.sdk.internal.TransactionManagerImpl;
import com.paypal.merchant.sdk.internal.TransactionRecordImpl;
import com.paypal.merchant.sdk.internal.domain.BuyerInfoImpl;
import com.paypal.merchant.sdk.internal.ui.SDKUITransactionController;
import com.paypal.merchant.sdk.internal.util.Logging;

/**
 * Shared presenter of the receipt screens: it holds the session and the buyer the receipt goes
 * to, and sends the receipt.
 */
public abstract class BaseReceiptPresenter {

    private static final String LOG_TAG = BaseReceiptPresenter.class.getSimpleName();

    private final BaseReceiptActivity mActivity;
    protected final SDKUITransactionController mSDKUITransactionController;
    protected TransactionSession mTransactionSession;
    protected BuyerInfo mBuyerInfo;

    public BaseReceiptPresenter(BaseReceiptActivity activity, SDKUITransactionController sdkuiTransactionController) {
        mActivity = activity;
        mSDKUITransactionController = sdkuiTransactionController;
    }

    /**
     * The buyer starts as the one the server returned with the transaction record, if any.
     */
    public void initComponents() {
        mTransactionSession = ((TransactionManagerImpl) PayPalHereSDK.getTransactionManager()).getTransactionSession();
        TransactionRecord record = mTransactionSession.getTransactionRecord();
        mBuyerInfo = record != null ? record.getBuyerInfo() : null;
    }

    /**
     * Called once the screen has laid out its views.
     */
    public void onLayoutInitialized() {
    }

    public BuyerInfo getBuyerInfo() {
        return mBuyerInfo;
    }

    /**
     * Makes the built buyer the receipt's destination: it replaces the buyer of the transaction
     * record and of its invoice, which decide between email and text.
     */
    protected void setupBuyerInfo(BuyerInfoImpl.Builder builder) {
        mBuyerInfo = builder.build();
        TransactionRecord record = mTransactionSession.getTransactionRecord();
        if (record instanceof TransactionRecordImpl) {
            ((TransactionRecordImpl) record).setBuyerInfo(mBuyerInfo);
        }
        Invoice invoice = record != null ? record.getInvoice() : mTransactionSession.getInvoice();
        if (invoice != null) {
            invoice.setBuyerInfo(mBuyerInfo);
        }
    }

    /**
     * Sends the receipt of the transaction record, or of the invoice when there is no record.
     */
    protected void sendReceipt(String emailOrPhone) {
        DefaultResponseHandler<Boolean, PPError<SendReceiptErrors>> handler =
                new DefaultResponseHandler<Boolean, PPError<SendReceiptErrors>>() {
                    @Override
                    public void onSuccess(Boolean sent) {
                        handleReceiptSuccess();
                    }

                    @Override
                    public void onError(PPError<SendReceiptErrors> error) {
                        Logging.e(LOG_TAG, "sendReceipt onError: " + error.getErrorCode());
                        handleReceiptFailure();
                    }
                };
        TransactionManager transactionManager = PayPalHereSDK.getTransactionManager();
        TransactionRecord record = mTransactionSession.getTransactionRecord();
        if (record != null) {
            transactionManager.sendReceipt(record, emailOrPhone, getSendReceiptTransactionType(), handler);
        } else {
            transactionManager.sendReceipt(mTransactionSession.getInvoice(), emailOrPhone, getSendReceiptTransactionType(), handler);
        }
    }

    /**
     * @return null for a sale
     */
    private TransactionManager.SendReceiptTransactionType getSendReceiptTransactionType() {
        if (mTransactionSession.isRefund()) {
            return TransactionManager.SendReceiptTransactionType.RefundTransaction;
        } else if (mTransactionSession.isTransactionDeclined()) {
            return TransactionManager.SendReceiptTransactionType.DeclinedTransaction;
        } else if (mTransactionSession.isTransactionCancelled()) {
            return TransactionManager.SendReceiptTransactionType.CancelledTransaction;
        }
        return null;
    }

    protected void handleReceiptSuccess() {
        mActivity.finishReceiptSent();
    }

    protected void handleReceiptFailure() {
        mActivity.finishNoReceiptSent();
    }
}
