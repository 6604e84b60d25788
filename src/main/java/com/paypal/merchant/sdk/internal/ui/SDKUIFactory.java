package com.paypal.merchant.sdk.internal.ui;

import com.paypal.merchant.sdk.internal.ui.receipts.BaseReceiptActivity;
import com.paypal.merchant.sdk.internal.ui.receipts.BaseReceiptPresenter;

/**
 * Joins a receipt screen and its presenter.
 */
public class SDKUIFactory {

    private SDKUIFactory() {
    }

    /**
     * The presenter sets itself up first, then the screen lays out its views, and then the
     * presenter fills them.
     */
    public static void hookupActivityAndPresenter(BaseReceiptActivity activity, BaseReceiptPresenter presenter) {
        presenter.initComponents();
        activity.initLayout();
        presenter.onLayoutInitialized();
    }
}
