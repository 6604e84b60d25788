package com.paypal.merchant.sdk.tracking;

import java.util.Map;

/**
 * Hears the SDK screens being shown and the links tapped on them, e.g. to feed the app's own
 * analytics. Added with SDKCore.addTrackingListener.
 */
public interface TrackingListener {

    /**
     * @param pageName       the page with its parents, separated by ":", e.g.
     *                       "Transaction:PaymentComplete"
     * @param additionalInfo details such as the transaction id; may be empty
     */
    void onPageView(String pageName, Map<String, String> additionalInfo);

    void onLink(String linkName);
}
