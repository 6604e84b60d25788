package com.paypal.merchant.sdk;

import android.app.Activity;
import android.graphics.Bitmap;

import com.paypal.merchant.sdk.domain.Invoice;
import com.paypal.merchant.sdk.domain.SDKReceiptScreenOptions;

/**
 * Supplied by the app to steer a payment or refund: it provides the activity the SDK screens start
 * from and is told about each step.
 */
public interface TransactionController {

    enum CancelTransactionReason {
        USER_CANCELLED_THROUGH_READER
    }

    enum ContactlessReaderTimeoutOptions {
        RETRY_WITH_CONTACTLESS,
        RETRY_WITHOUT_CONTACTLESS
    }

    interface ContactlessReaderTimeoutOptionsHandler {
        void onTimeout(ContactlessReaderTimeoutOptions option);
    }

    enum PaymentOption {
        Magstripe,
        Magstripe_Contactless,
        EMV_Chip,
        EMV_Contactless,
        EMV_Fallback
    }

    enum TipPromptOptions {
        AMOUNT,
        NONE
    }

    interface TokenExpirationHandler {
        void continueTransaction();

        void abortTransaction();
    }

    enum TransactionControlAction {
        CONTINUE
    }

    Activity getCurrentActivity();

    /**
     * Called before the payment goes to the server.
     *
     * @param cardPayload the payment request the SDK is about to send
     * @return CONTINUE (or null) to let the SDK take the payment
     */
    TransactionControlAction onPreAuthorize(Invoice invoice, String cardPayload);

    void onPostAuthorize(boolean didFail);

    void onUserPaymentOptionSelected(PaymentOption option);

    void onUserRefundOptionSelected(PaymentOption option);

    void onReadyToCancelTransaction(CancelTransactionReason reason);

    void onContactlessReaderTimeout(Activity activity, ContactlessReaderTimeoutOptionsHandler handler);

    void onTokenExpired(Activity activity, TokenExpirationHandler handler);

    /**
     * @return the customer's signature, or null to let the SDK show its signature screen
     */
    Bitmap provideSignatureBitmap();

    /**
     * @return null or NONE for no tip prompt
     */
    TipPromptOptions shouldPromptForTips();

    SDKReceiptScreenOptions getReceiptScreenOptions();
}
