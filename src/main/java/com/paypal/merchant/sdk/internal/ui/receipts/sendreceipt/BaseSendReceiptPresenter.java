package com.paypal.merchant.sdk.internal.ui.receipts.sendreceipt;

import com.paypal.merchant.sdk.internal.SDKCore;
import com.paypal.merchant.sdk.internal.ui.SDKUITransactionController;
import com.paypal.merchant.sdk.internal.ui.receipts.BaseReceiptPresenter;

/**
 * Shared presenter for the send-receipt screen. Subclasses supply the send method, entry
 * validation and the send action; this class handles page tracking, the back action and enabling
 * the send button.
 */
public abstract class BaseSendReceiptPresenter extends BaseReceiptPresenter {

    protected SendReceiptActivity mSendReceiptActivity;
    protected SendReceiptReportingDescriptor.Descriptor mReportingDescriptor;

    abstract boolean validEntry(String entry);

    abstract SendReceiptActivity.SendMethod getSendMethod();

    abstract void handleSendClick();

    public BaseSendReceiptPresenter(final SendReceiptActivity parent,
                                    final SDKUITransactionController sdkuiTransactionController) {
        super(parent, sdkuiTransactionController);
        mSendReceiptActivity = parent;
    }

    @Override
    public void initComponents() {
        super.initComponents();
        // getSendMethod() is called during init and decides which tracking page is used; combined
        // with isRefund it selects one of four descriptors.
        mReportingDescriptor = SendReceiptReportingDescriptor.getDescriptor(SDKCore.getTrackingService(), getSendMethod(), mTransactionSession.isRefund());
        mReportingDescriptor.logPageView();
    }

    /**
     * Called when the user asks to send the receipt by email. Does nothing by default.
     */
    public void handleSendEmailClick(final String email) {
    }

    /**
     * Called when the user asks to send the receipt by phone. Does nothing by default.
     */
    public void handleSendPhoneClick(final String phone, final String countryCode) {
    }

    /**
     * When the user clicks on the back button, finish without sending a receipt.
     */
    public void handleBackClick() {
        mReportingDescriptor.logBackLink();
        mSendReceiptActivity.finishNoReceiptSent();
    }

    /**
     * An user has entered something. Enable the "send" button if the entry is valid,
     * otherwise disable it.
     */
    public void validateEntry(final String entry) {
        // Runs on every text change, so the send button always reflects the current input.
        if (validEntry(entry)) {
            mSendReceiptActivity.enableSendButton();
        } else {
            mSendReceiptActivity.disableSendButton();
        }
    }

    public void reportNextClick() {
        mReportingDescriptor.logNextLink();
    }
}
