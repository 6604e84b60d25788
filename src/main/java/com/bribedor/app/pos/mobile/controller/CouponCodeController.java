/*
 * Applies a coupon code to the currently selected order through the controller's background action
 * mechanism. doInputCouponCode wraps the code in a quote parameter made by the checkout service
 * and starts the action. doActionBackround sends that parameter together with the selected order,
 * and stores the returned checkout in the wrapper map under a fixed key. onActionPostExecute reads
 * that key back and hands the checkout to the fragment listener so it can refresh the totals.
 * createWapper must run before a coupon is entered, because the map passed to doAction is the one
 * the background step writes into.
 */
package com.bribedor.app.pos.mobile.controller;

import com.bribedor.app.lib.controller.AbstractChildListController;
import com.bribedor.app.lib.model.Model;
import com.bribedor.app.lib.model.checkout.Checkout;
import com.bribedor.app.lib.model.checkout.QuoteAddCouponParam;
import com.bribedor.app.lib.service.checkout.CheckoutService;
import com.bribedor.app.pos.mobile.listener.CouponCodeFragmentListener;
import com.bribedor.app.pos.mobile.manager.BribedorManager;

import java.util.HashMap;
import java.util.Map;

public class CouponCodeController extends AbstractChildListController {

    private CheckoutService mCheckoutService;
    private Map<String, Object> mWraper;
    /**
     * Only action id this controller has; it routes both the background switch and the
     * post-execute switch.
     */
    private final int ACTION_TYPE_ADD_COUPON_CODE = 0;

    private Checkout mCheckout;

    public void setCheckoutService(CheckoutService checkoutService) {
        mCheckoutService = checkoutService;
    }

    public void createWapper() {
        if (mWraper == null)
            mWraper = new HashMap<String, Object>();
    }

    public void doInputCouponCode(String couponCode) {
        QuoteAddCouponParam couponParam = mCheckoutService.createQuoteAddCouponParam();
        couponParam.setCouponCode(couponCode);
        doAction(ACTION_TYPE_ADD_COUPON_CODE, null, mWraper, couponParam);
    }

    @Override
    public Boolean doActionBackround(int actionType, String actionCode, Map wraper, Model... models) throws Exception {
        switch (actionType) {
            case ACTION_TYPE_ADD_COUPON_CODE:
                // The order is read when the background step runs, not when the code was typed, so
                // it is whichever order is selected at that moment.
                mCheckout = getCurrenctOrder();
                QuoteAddCouponParam mQuoteAddCouponParam = (QuoteAddCouponParam) models[0];
                Checkout checkoutRespone = mCheckoutService.addCouponToQuote(mCheckout, mQuoteAddCouponParam);
                // This key must match the one read in onActionPostExecute, or the listener
                // receives a null checkout.
                wraper.put("add_coupon_code_respone", checkoutRespone);
                return true;
        }
        return false;
    }

    @Override
    public void onActionPostExecute(boolean success, int actionType, String actionCode, Map wraper, Model... models) {
        // On failure nothing is posted, so the listener keeps showing the previous totals.
        if (!success) {
            return;
        }

        switch (actionType) {
            case ACTION_TYPE_ADD_COUPON_CODE:
                Checkout mCheckout = (Checkout) wraper.get("add_coupon_code_respone");
                ((CouponCodeFragmentListener) mListener).postEventCartUpdateTotalPrice(mCheckout);
                break;
        }
    }

    @Override
    public void onCancelledBackground(Exception exp, int actionType, String actionCode, Map wraper, Model... models) {
        super.onCancelledBackground(exp, actionType, actionCode, wraper, models);
    }

    private Checkout getCurrenctOrder() {
        return BribedorManager.getIntance().getSelectOrder();
    }
}
