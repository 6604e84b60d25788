/*
 * Logs a tracking page view for each overridden dialog, each page a new child of one parent page
 * made at construction. The parent is "Swipe" by default or whatever name a subclass passes. Every
 * other dialog falls through to the adapter's empty bodies and logs nothing. Dialog arguments such
 * as amounts, listeners and errors are never logged, only the page name.
 */
package com.paypal.merchant.sdk.internal.ui.dialogs;

import android.app.Activity;

import com.paypal.merchant.sdk.TransactionManager;
import com.paypal.merchant.sdk.domain.PPError;
import com.paypal.merchant.sdk.internal.SDKCore;
import com.paypal.merchant.sdk.internal.tracking.PageImpl;
import com.paypal.merchant.sdk.internal.ui.dialogs.SDKUIAlertDialogPresenter.SDKDialogListenerAdapter;

import java.math.BigDecimal;

/**
 * Reports the dialogs of a swipe transaction as page views below the page "Swipe".
 */
public class SDKSwipeTrackingView extends SDKReaderDialogViewAdapter {

    private final PageImpl mParentPage;

    public SDKSwipeTrackingView() {
        this("Swipe");
    }

    protected SDKSwipeTrackingView(String flowPageName) {
        // Created once per view with no parent page; every page logged later names it as its
        // parent.
        mParentPage = PageImpl.createPage(flowPageName, null);
    }

    protected void logPageView(String pageName) {
        // A new child page is made on each call, so the same dialog shown twice logs two page
        // views.
        SDKCore.getTrackingService().logPageView(PageImpl.createPage(pageName, mParentPage));
    }

    @Override
    public void showSwipeCardDialog(Activity activity) {
        logPageView("SwipeCard");
    }

    @Override
    public void showProcessPaymentDialog(Activity activity) {
        logPageView("ProcessingPayment");
    }

    @Override
    public void showRefundProcessingDialog(Activity activity) {
        logPageView("ProcessingRefund");
    }

    @Override
    public void showAmountTooLowDialog(Activity activity, boolean isEnteredAmountGreaterThanZero,
                                       BigDecimal minAllowedAmount, SDKDialogListenerAdapter listener) {
        logPageView("AmountTooLow");
    }

    @Override
    public void showAmountTooHighDialog(Activity activity, BigDecimal maxAllowedAmount,
                                        SDKDialogListenerAdapter listener) {
        logPageView("AmountTooHigh");
    }

    @Override
    public void showRetryDialog(Activity activity, boolean isNoNetwork, SDKDialogListenerAdapter listener) {
        // isNoNetwork true logs "NoNetworkRetry", false logs "PaymentFailedRetry".
        logPageView(isNoNetwork ? "NoNetworkRetry" : "PaymentFailedRetry");
    }

    @Override
    public void showServerErrorMessage(Activity activity, PPError<TransactionManager.PaymentErrors> error,
                                       SDKDialogListenerAdapter listener) {
        // The error is not inspected; every server error logs the same page.
        logPageView("ServerError");
    }

    @Override
    public void showCardIssuerNotAcceptedDialog(Activity activity, SDKDialogListenerAdapter listener) {
        logPageView("CardNotAccepted");
    }

    @Override
    public void showRefundIncorrectCardDialog(Activity activity, SDKDialogListenerAdapter listener) {
        logPageView("RefundIncorrectCard");
    }
}
