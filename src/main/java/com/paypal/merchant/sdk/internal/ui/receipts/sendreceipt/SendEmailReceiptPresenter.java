/*
 * Presenter for the email receipt screen. Once the layout is ready, it puts the shared activity
 * into email mode and prefills the buyer's stored address. The activity's send button calls
 * handleSendClick, which has the activity read the input and call back handleSendEmailClick with
 * that text. That method either records the address as buyer info and sends the receipt, or shows
 * an invalid-email toast.
 */
package com.paypal.merchant.sdk.internal.ui.receipts.sendreceipt;

import android.util.Patterns;

import com.paypal.merchant.sdk.domain.BuyerInfo;
import com.paypal.merchant.sdk.internal.domain.BuyerInfoImpl;
import com.paypal.merchant.sdk.internal.ui.SDKUITransactionController;
import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.merchant.sdk.internal.util.StringUtil;

public class SendEmailReceiptPresenter extends BaseSendReceiptPresenter {

    private static final String LOG_TAG = SendEmailReceiptPresenter.class.getSimpleName();

    public SendEmailReceiptPresenter(final SendReceiptActivity parent,
                                     final SDKUITransactionController sdkuiTransactionController) {
        super(parent, sdkuiTransactionController);
    }

    @Override
    public void onLayoutInitialized() {
        super.onLayoutInitialized();
        // The activity's email setup runs first, so an address set by populateExistingEmail
        // replaces any value the setup copied from the intent.
        mSendReceiptActivity.setUpForEmailReceipt();
        populateExistingEmail();
    }

    private void populateExistingEmail() {
        final BuyerInfo buyerInfo = getBuyerInfo();
        // Buyer info is not used to prefill on refunds; a null, empty or DEFAULT_EMAIL address is
        // also skipped.
        if (buyerInfo != null && !mTransactionSession.isRefund()) {
            final String existingEmail = buyerInfo.getEmail();
            if (existingEmail != null &&
                    !existingEmail.equals(SendReceiptActivity.DEFAULT_EMAIL) &&
                    !existingEmail.isEmpty()) {
                mSendReceiptActivity.setInput(existingEmail);
            }
        }
    }

    @Override
    public void handleSendEmailClick(final String emailAddress) {
        // The next click is reported before validation, so rejected attempts are tracked too.
        reportNextClick();
        Logging.d(LOG_TAG, "handleSendEmailClick email: " + emailAddress);
        if (validEntry(emailAddress)) {
            sendEmailReceipt(emailAddress);
        } else {
            mSendReceiptActivity.showInvalidEmailToast();
        }
    }

    @Override
    SendReceiptActivity.SendMethod getSendMethod() {
        return SendReceiptActivity.SendMethod.EMAIL;
    }

    @Override
    void handleSendClick() {
        Logging.d(LOG_TAG, "handleSendClick");
        mSendReceiptActivity.handleEmailSendClick();
    }

    private void sendEmailReceipt(final String emailAddress) {
        Logging.d(LOG_TAG, "sendEmailReceipt Email: " + emailAddress);
        final BuyerInfoImpl.Builder infoBuilder = new BuyerInfoImpl.Builder();
        infoBuilder.setEmail(emailAddress);
        setupBuyerInfo(infoBuilder);
        sendReceipt(emailAddress);
    }

    @Override
    boolean validEntry(final String entry) {
        // The non-empty check runs first, so a null entry returns false without reaching the
        // pattern matcher.
        return StringUtil.isNotEmpty(entry) && Patterns.EMAIL_ADDRESS.matcher(entry).matches();
    }
}
