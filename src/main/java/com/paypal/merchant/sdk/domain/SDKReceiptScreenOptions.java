package com.paypal.merchant.sdk.domain;

import android.app.Activity;

import java.util.Map;

/**
 * Extra buttons for the SDK's receipt screen, by button text.
 */
public interface SDKReceiptScreenOptions {

    Map<String, SDKTransactionScreenOptionCallback> getScreenOptions();

    interface SDKTransactionScreenOptionCallback {
        void onOptionSelected(Activity activity);
    }
}
