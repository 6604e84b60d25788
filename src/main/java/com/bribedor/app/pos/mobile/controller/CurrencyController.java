/*
 * Lists the available currencies and switches the active one, then refreshes the selected order's
 * totals and returns to the home screen. doInputChangeCurrency shows the loading view and starts a
 * background action with the chosen Currency as its only model. The background step passes that
 * currency's code to the config service. On success, post-execute posts the totals of the
 * manager's current order, navigates home and hides the loading view; onCancelledBackground also
 * hides it.
 */
package com.bribedor.app.pos.mobile.controller;

import com.bribedor.app.lib.controller.AbstractChildListController;
import com.bribedor.app.lib.model.Model;
import com.bribedor.app.lib.model.checkout.Checkout;
import com.bribedor.app.lib.model.directory.Currency;
import com.bribedor.app.lib.service.config.ConfigService;
import com.bribedor.app.pos.mobile.listener.CurrencyFragmentListener;
import com.bribedor.app.pos.mobile.manager.BribedorManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CurrencyController extends AbstractChildListController {

    private ConfigService mConfigService;
    private Map<String, Object> mWraper;

    private final int ACTION_TYPE_CHANGE_CURRENCY = 0;

    public void setConfigService(ConfigService configService) {
        mConfigService = configService;
    }

    public void createWapper() {
        if (mWraper == null)
            mWraper = new HashMap<String, Object>();
    }

    /**
     * Returns null instead of throwing when the config service fails, so callers must handle null
     * as well as an empty list.
     */
    public List<Currency> getListCurrency() {
        List<Currency> currencyList = null;
        try {
            currencyList = mConfigService.getCurrencies();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return currencyList;
    }

    private Checkout getCurrentOrder() {
        return BribedorManager.getIntance().getSelectOrder();
    }

    public void doInputChangeCurrency(Currency mCurrency) {
        ((CurrencyFragmentListener)mListener).showViewLoading(true);
        doAction(ACTION_TYPE_CHANGE_CURRENCY, null, mWraper, mCurrency);
    }

    @Override
    public Boolean doActionBackround(int actionType, String actionCode, Map stringObjectMap, Model... models) throws Exception {
        // flag stays false for any unknown action type, which makes onActionPostExecute return
        // early.
        Boolean flag = false;
        switch (actionType) {
            case ACTION_TYPE_CHANGE_CURRENCY:
                Currency mCurrency = (Currency) models[0];
                String mCurrencyCode = mCurrency.getCode();
                mConfigService.changeCurrency(mCurrencyCode);
                flag = true;
                break;
        }
        return flag;
    }

    @Override
    public void onActionPostExecute(boolean success, int actionType, String actionCode, Map wraper, Model... models) {
        if (!success) {
            return;
        }

        switch (actionType) {
            case ACTION_TYPE_CHANGE_CURRENCY:
                // The background step stores no response, so totals are refreshed from the order
                // held by BribedorManager.
                Checkout mCheckout = getCurrentOrder();
                ((CurrencyFragmentListener) mListener).postEventUpdateTotalPrice(mCheckout);
                // The totals event is posted before navigating back home.
                BribedorManager.getIntance().popBackToHome();
                ((CurrencyFragmentListener)mListener).showViewLoading(false);
                break;
        }
    }

    @Override
    public void onCancelledBackground(Exception exp, int actionType, String actionCode, Map wraper, Model... models) {
        // Lets the base class handle the failure first, then clears the loading view that
        // doInputChangeCurrency turned on.
        super.onCancelledBackground(exp, actionType, actionCode, wraper, models);
        ((CurrencyFragmentListener)mListener).showViewLoading(false);
    }
}
