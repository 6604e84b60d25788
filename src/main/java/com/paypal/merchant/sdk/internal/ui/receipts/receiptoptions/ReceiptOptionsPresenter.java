package com.paypal.merchant.sdk.internal.ui.receipts.receiptoptions;

import com.paypal.merchant.sdk.PayPalHereSDK;
import com.paypal.merchant.sdk.TransactionManager;
import com.paypal.merchant.sdk.domain.PPError;
import com.paypal.merchant.sdk.domain.SDKReceiptScreenOptions;
import com.paypal.merchant.sdk.internal.SDKCore;
import com.paypal.merchant.sdk.internal.domain.BuyerInfoImpl;
import com.paypal.merchant.sdk.internal.ui.SDKUITransactionController;
import com.paypal.merchant.sdk.internal.ui.receipts.BaseReceiptPresenter;
import com.paypal.merchant.sdk.internal.util.BigDecimalUtils;
import com.paypal.merchant.sdk.internal.util.CurrencyUtil;
import com.paypal.merchant.sdk.internal.util.StringUtil;

import java.util.Map;
import java.util.Set;

/**
 * Every way out of this screen goes through finishTransactionFlow. It notifies the session's
 * listener, unregisters all listeners and closes the activity.
 */
public class ReceiptOptionsPresenter extends BaseReceiptPresenter {

    private ReceiptOptionsActivity mOptionsActivity;
    private ReceiptOptionsReportingDescriptor.Descriptor mReportingDescriptor;

    public ReceiptOptionsPresenter(ReceiptOptionsActivity parent,
                                   SDKUITransactionController sdkuiTransactionController) {
        super(parent, sdkuiTransactionController);
        // Typed reference so screen-specific view methods can be called.
        mOptionsActivity = parent;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void initComponents() {
        super.initComponents();

        // The descriptor is chosen once, from the session state at this point; all click logging
        // below goes through it.
        mReportingDescriptor = ReceiptOptionsReportingDescriptor.getDescriptor(
                SDKCore.getTrackingService(), mTransactionSession);
        mReportingDescriptor.logPageView();
    }

    /**
     * {@inheritDoc}
     *
     * Finishes the flow right away when there is neither a transaction record nor an invoice.
     */
    @Override
    public void onLayoutInitialized() {
        super.onLayoutInitialized();

        // With neither record nor invoice, the flow ends at once as "no receipt sent", before any
        // titles or buttons are set up.
        if (mTransactionSession.getTransactionRecord() == null && mTransactionSession.getInvoice() == null) {
            finishTransactionFlow(false);
        } else {
            // Order matters: titles and buttons first, then buyer info relabels the email/text
            // buttons.
            mSDKUITransactionController.showReceiptOptionsDialog();
            setupTitles();
            addReceiptOptionButtons();
            // Check and set whether we have buyerInfo from presenter.
            checkForBuyerInfo();
        }
    }

    private void checkForBuyerInfo() {
        if (mBuyerInfo != null) {
            String email = mBuyerInfo.getMaskedEmail();
            String phoneCode = mBuyerInfo.getPhoneCallingCode();
            String phone = mBuyerInfo.getMaskedPhone();

            // Show email address on the email button
            if (StringUtil.isNotEmpty(email)) {
                mOptionsActivity.showMaskedEmail(email);
            }

            // Show phone number with calling code on the text button
            if (StringUtil.isNotEmpty(phone)) {
                // e.g. calling code "+1" and masked phone "***-***-1234" give "+1 ***-***-1234".
                String phoneWithCode = phoneCode + " " + phone;
                mOptionsActivity.showMaskedPhone(phoneWithCode);
            }
        }
    }

    /**
     * Sets up the main titles based on the transaction state & the amount on ActionBar
     *
     */
    private void setupTitles() {
        // The first matching state wins. A cancelled refund uses the refund-failure title, and a
        // declined outcome has no refund variant. If no state matches, the layout's default titles
        // stay.
        if(mTransactionSession.isTransactionSuccess()) {
            if(mTransactionSession.isRefund()) {
                mOptionsActivity.setRefundSuccessTitle();
            } else {
                mOptionsActivity.setPaymentCompleteTitle();
            }
        } else if(mTransactionSession.isTransactionFailed()) {
            if(mTransactionSession.isRefund()) {
                mOptionsActivity.setRefundFailureTitle();
            } else {
                mOptionsActivity.setPaymentFailedTitle();
            }
        } else if(mTransactionSession.isTransactionCancelled()) {
            if(mTransactionSession.isRefund()) {
                mOptionsActivity.setRefundFailureTitle();
            } else {
                mOptionsActivity.setPaymentCancelledTitle();
            }
        } else if(mTransactionSession.isTransactionDeclined()){
            mOptionsActivity.setPaymentDeclineTitle();
        }

        // Actionbar title: Amount in active currency
        String currencySymbol = CurrencyUtil.getCurrencySymbol(
                PayPalHereSDK.getMerchantManager().getActiveMerchant().getMerchantCurrency()
                        .getCurrencyCode());
        // e.g. symbol "$" and formatted amount "12.50" give "$12.50". The symbol comes from the
        // active merchant's currency, not from the session.
        String actionBarTitle = currencySymbol + BigDecimalUtils.formatAsString(
                mTransactionSession.getAmount());

        mOptionsActivity.setActionBarTitle(actionBarTitle);
    }

    private void addReceiptOptionButtons() {
        /* Customizable options from the receipt screen options */

        SDKReceiptScreenOptions screenOption = getScreenOptions();
        // With no options or no map, only "NO RECEIPT" is shown. Custom buttons follow the map's
        // entry order.
        if ((screenOption) != null) {

            Map<String, SDKReceiptScreenOptions.SDKTransactionScreenOptionCallback> options =
                    screenOption.getScreenOptions();

            if (options != null) {

                Set<Map.Entry<String, SDKReceiptScreenOptions.SDKTransactionScreenOptionCallback>> entries =
                        options.entrySet();
                for (
                        Map.Entry<String, SDKReceiptScreenOptions.SDKTransactionScreenOptionCallback> current :
                        entries) {

                    String txt = current.getKey().toString();
                    SDKReceiptScreenOptions.SDKTransactionScreenOptionCallback callback = current.getValue();
                    // Entries with a null callback are skipped.
                    if (txt != null && callback != null) {
                        mOptionsActivity.addButton(txt, callback);
                    }
                }
            }
        }

        // Always added, and always after the custom options.
        mOptionsActivity.addNoReceiptButton();
    }

    public SDKReceiptScreenOptions getScreenOptions() {
        return mTransactionSession.getTransactionController().getReceiptScreenOptions();
    }

    /**
     * Gets the {@link TransactionManager.PaymentResponse} with updated settings [receipt sent or NOT].
     *
     * with  {@link SDKUITransactionController.PaymentResponseImpl#setReceiptSent(boolean)} flag.
     * This page is terminal so it can finish with response.
     *
     * @param receiptSent - Flag specifying if the receipt was "sent" or NOT.
     * @return {@link TransactionManager.PaymentResponse} with updated receipt sent flag.
     */
    public TransactionManager.PaymentResponse getFinalizePaymentResponseWithUpdatedReceiptOptions(boolean receiptSent) {
        TransactionManager.PaymentResponse response = mTransactionSession.getFinalizePaymentResponse();
        // Assumes the session's response is a PaymentResponseImpl; any other type throws
        // ClassCastException here.
        SDKUITransactionController.PaymentResponseImpl responseImpl = (SDKUITransactionController.PaymentResponseImpl) response;

        if (receiptSent) {
            responseImpl.setReceiptSent(true);
        } else {
            responseImpl.setReceiptSent(false);
        }

        return response;
    }

    /**
     * Plumbs the final response directed to either payment or refund listener
     */
    private void finishTransactionFlow(boolean receiptSent) {
        // The refund listener is used only when one is set. Otherwise refunds also report through
        // the transaction response listener. With neither listener set, nothing is notified, but
        // the flow still finishes.
        if (mTransactionSession.isRefund() && mTransactionSession.getCashorCheckRefundResponseListener() != null) {
            if (mTransactionSession.isTransactionSuccess()) {
                mTransactionSession.getCashorCheckRefundResponseListener().onSuccess(mTransactionSession.getCashorCheckRefunResponseStatus());
            } else {
                mTransactionSession.getCashorCheckRefundResponseListener().onError(new PPError<>(TransactionManager.PaymentErrors.ErrorHandledBySDK));
            }
        } else {
            if (mTransactionSession.getTransactionResponseListener() != null) {
                if (mTransactionSession.isTransactionSuccess()) {
                    // Finish with the response, as well as whether the receipt was sent or not.
                    mTransactionSession.getTransactionResponseListener()
                            .onSuccess(getFinalizePaymentResponseWithUpdatedReceiptOptions(receiptSent));
                } else {
                    // The receipt flag travels as the string "true" or "false" inside the error.
                    mTransactionSession.getTransactionResponseListener().onError(
                            new PPError<>(TransactionManager.PaymentErrors.ErrorHandledBySDK, String.valueOf
                                    (receiptSent)));
                }
            }
        }

        // Runs on every path, after the listener callbacks above.
        mSDKUITransactionController.unRegisterAllListeners(true);

        if (receiptSent) {
            mOptionsActivity.finishReceiptSent();
        } else {
            mOptionsActivity.finishNoReceiptSent();
        }
    }

    //////////////////////////////////////////////////////////////
    ////////////////////Button Click Handlers////////////////////
    //////////////////////////////////////////////////////////////

    /**
     * Fires {@link ReceiptOptionsPresenter#finishTransactionFlow}
     * with receiptSent set to false
     */
    public void handleNoReceiptClicked() {
        mReportingDescriptor.logNoneLink();
        finishTransactionFlow(false);
    }

    /**
     * Perform Action Open email screen or send email via service.
     */
    public void handleSendReceiptViaEmailClicked() {
        mReportingDescriptor.logEmailLink();

        /* Check Buyer Info and based of availability of phone/email, navigate */
        if (mBuyerInfo != null && StringUtil.isNotEmpty(mBuyerInfo.getMaskedEmail())) {
            // Masked email available: send the receipt directly without navigating.
            sendEmailReceipt();

        } else {
            /* Go to EmailReceiptScreen */
            goToEmailReceipt();
        }
    }

    /**
     * Perform Action Open text screen or send text via service.
     */
    public void handleSendReceiptViaTextClicked() {
        mReportingDescriptor.logTextLink();

        /* Check Buyer Info and based of availability of phone/email, navigate */
        if (mBuyerInfo != null && StringUtil.isNotEmpty(mBuyerInfo.getMaskedPhone())) {
            sendTextReceipt();

        } else {
            /* GoTo Text Receipt Screen */
            goToTextReceipt();
        }
    }

    /**
     * Uses {@link BuyerInfoImpl#getEmail()} to pass to {@link ReceiptOptionsActivity}
     * to navigate to EmailReceipt screen. Eventually will pass the entered ref back
     * in {@link android.app.Activity#onActivityResult(int, int, android.content.Intent)}
     */
    public void goToEmailReceipt() {
        /* Prefill with the buyer's email if known, otherwise leave empty for input. */
        String emailRef = "";

        // Prefills with the unmasked email, not the masked one shown on the button.
        if (mBuyerInfo != null && StringUtil.isNotEmpty(mBuyerInfo.getEmail())) {
            emailRef = mBuyerInfo.getEmail();
        }

        mOptionsActivity.goToEmailReceiptScreen(emailRef);
    }

    /**
     * Uses {@link BuyerInfoImpl#getPhone()} to pass to {@link ReceiptOptionsActivity}
     * to navigate to TextReceipt screen. Eventually will pass the entered ref back
     * in {@link android.app.Activity#onActivityResult(int, int, android.content.Intent)}
     */
    public void goToTextReceipt() {
        /* Prefill with the buyer's phone if known, otherwise leave empty for input. */
        String phoneRef = "";

        if (mBuyerInfo != null && StringUtil.isNotEmpty(mBuyerInfo.getPhone())) {
            phoneRef = mBuyerInfo.getPhone();
        }

        mOptionsActivity.goToTextReceiptScreen(phoneRef);
    }

    private void sendEmailReceipt() {
        String emailAddress = mBuyerInfo.getMaskedEmail();

        // The new builder carries only the masked contact. The outcome arrives through
        // handleReceiptSuccess or handleReceiptFailure.
        BuyerInfoImpl.Builder buyerInfoImplBuilder = new BuyerInfoImpl.Builder();
        buyerInfoImplBuilder.setMaskedEmail(emailAddress);
        setupBuyerInfo(buyerInfoImplBuilder);
        sendReceipt(emailAddress);
    }

    private void sendTextReceipt() {
        String maskedPhone = mBuyerInfo.getMaskedPhone();
        String phoneCallingCode = mBuyerInfo.getPhoneCallingCode();

        BuyerInfoImpl.Builder buyerInfoImplBuilder = new BuyerInfoImpl.Builder();
        buyerInfoImplBuilder.setMaskedPhone(maskedPhone);
        buyerInfoImplBuilder.setPhoneCallingCode(phoneCallingCode);
        setupBuyerInfo(buyerInfoImplBuilder);
        sendReceipt(maskedPhone);
    }

    /**
     * Determines what to do based off of resultCode.
     * 6003 keeps this screen open, 6006 finishes with the receipt sent,
     * any other result finishes without a receipt.
     * @param requestCode the request code of the finished screen
     * @param resultCode the result code of the finished screen
     */
    public void handleActivityResult(int requestCode, int resultCode) {

        // requestCode is not consulted. 6003 keeps the screen open and 6006 finishes as sent. Any
        // other code, including RESULT_CANCELED (0), finishes as not sent.
        if (6003 != resultCode) {
            boolean sent = false;

            if (6006 == resultCode) {
                sent = true;
            }
            finishTransactionFlow(sent);
        }
    }

    //////////////////////////////////////////////////////////////
    ///////////////////Receipt result handlers////////////////////
    //////////////////////////////////////////////////////////////

    @Override
    protected void handleReceiptSuccess() {
        finishTransactionFlow(true);
    }

    @Override
    protected void handleReceiptFailure() {
        // A failed send still ends the flow, reported as not sent; this screen offers no retry.
        finishTransactionFlow(false);
    }
}
