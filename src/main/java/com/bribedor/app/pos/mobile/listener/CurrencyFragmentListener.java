/*
 * Connects the currency selection screen to its controller and list panel. setCurrencyController
 * and setCurrencyListPanel each register this listener with the other object, and setRlLoading
 * supplies the loading view; all three must be called before the list is bound or loading is
 * toggled. bindDataToListCurrenctPanel fills the panel from the controller's list and marks the
 * entry matching a currency code. A chosen currency goes to the controller through
 * getOnClickSelectCurrency, and a new checkout total is broadcast with postEventUpdateTotalPrice.
 */
package com.bribedor.app.pos.mobile.listener;

import android.view.View;
import android.widget.RelativeLayout;

import com.bribedor.app.lib.listener.AbstractListener;
import com.bribedor.app.lib.model.checkout.Checkout;
import com.bribedor.app.lib.model.directory.Currency;
import com.bribedor.app.pos.mobile.controller.CurrencyController;
import com.bribedor.app.pos.mobile.event.CheckoutUpdateTotalPriceEvent;
import com.bribedor.app.pos.mobile.manager.BusManager;
import com.bribedor.app.pos.mobile.manager.BribedorManager;
import com.bribedor.app.pos.mobile.panel.CurrencyListPanel;
import com.bribedor.app.util.StringUtil;

import java.util.List;

/**
 * CurrencyFragmentListener Class
 */
public class CurrencyFragmentListener extends AbstractListener  {

    private CurrencyController mCurrencyController;

    private CurrencyListPanel mCurrencyListPanel;

    private RelativeLayout mRlLoading;


    /**
     * setCurrencyController
     *
     * @param mCurrencyController
     */
    public void setCurrencyController(CurrencyController mCurrencyController) {
        this.mCurrencyController = mCurrencyController;
        this.mCurrencyController.setListener(this);
    }

    /**
     * setCurrencyListPanel
     *
     * @param mCurrencyListPanel
     */
    public void setCurrencyListPanel(CurrencyListPanel mCurrencyListPanel) {
        this.mCurrencyListPanel = mCurrencyListPanel;
        // The panel gets this listener so it can call back into it.
        this.mCurrencyListPanel.setCurrencyFragmentListener(this);
    }

    /**
     * setRlLoading
     *
     * @param mRlLoading
     */
    public void setRlLoading(RelativeLayout mRlLoading) {
        this.mRlLoading = mRlLoading;
    }

    /**
     * getOnClickToolbarBack
     */
    public View.OnClickListener getOnClickToolbarBack() {
        View.OnClickListener onClickToolbarBack = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BribedorManager.getIntance().popBackStack();
            }
        };
        return onClickToolbarBack;
    }

    /**
     * getOnClickSelectCurrency
     *
     * @param Currency
     */
    public void getOnClickSelectCurrency(Currency Currency) {
        // Forwards the chosen currency straight to the controller; no check happens here.
        mCurrencyController.doInputChangeCurrency(Currency);
    }

    /**
     * bindDataToListCurrenctPanel
     *
     * @param mCurrencyCode
     */
    public void bindDataToListCurrenctPanel(String mCurrencyCode) {
        List<Currency> mListCurrency = mCurrencyController.getListCurrency();
        // The list is bound before the position is set, so the index refers to the rows just
        // bound.
        mCurrencyListPanel.bindList(mListCurrency);

        /** setPositionSelectCurrency */
        int mIndexCurrency = getIndexCurrentCurrency(mCurrencyCode, mListCurrency);
        mCurrencyListPanel.setPositionSelectCurrency(mIndexCurrency);
    }

    /**
     * get Index of Current Currency
     * @param mCurrencyCode
     * @param mListCurrency
     * @return index of the currency with the given code, 0 if not found
     */
    private int getIndexCurrentCurrency(String mCurrencyCode, List<Currency> mListCurrency) {
        // Codes are compared with StringUtil.checkEqualsString; for a list of USD, EUR, VND and
        // the code EUR the result is 1. An unmatched code or an empty list falls back to 0, the
        // first row.
        for(Currency mCurrency : mListCurrency) {
            String mCode = mCurrency.getCode();
            if (StringUtil.checkEqualsString(mCode, mCurrencyCode)) {
                int mIndex = mListCurrency.indexOf(mCurrency);
                if (mIndex != -1) {
                    return mIndex;
                }
            }
        }

        return 0;
    }

    /**
     * postEventUpdateTotalPrice
     *
     * @param mCheckout
     */
    public void postEventUpdateTotalPrice(Checkout mCheckout) {
        CheckoutUpdateTotalPriceEvent mEvent = new CheckoutUpdateTotalPriceEvent();
        mEvent.setCheckout(mCheckout);
        BusManager.post(mEvent);
    }

    /**
     * showViewLoading
     *
     * @param isShow
     */
    public void showViewLoading(boolean isShow) {
        // GONE rather than INVISIBLE, so the hidden loader takes no layout space.
        mRlLoading.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }
}
