/*
 * Saves the selected order's cart and then its shipping on the server, in two chained background
 * actions, before opening the cart screen. doInputSaveCart stamps the store id on the order,
 * writes the order back to the manager's list and starts save-cart. Its post-execute stores the
 * returned checkout and starts save-shipping with it. The second post-execute stores that result,
 * navigates to the cart and hides the progress bar. The progress bar stays shown across both steps
 * and is also hidden on cancel.
 */
package com.bribedor.app.pos.mobile.controller;

import com.bribedor.app.lib.controller.AbstractChildListController;
import com.bribedor.app.lib.model.Model;
import com.bribedor.app.lib.model.checkout.Checkout;
import com.bribedor.app.lib.service.checkout.CheckoutService;
import com.bribedor.app.pos.mobile.listener.HomeFragmentListener;
import com.bribedor.app.pos.mobile.manager.BribedorManager;
import com.bribedor.app.util.ConfigUtil;

import java.util.HashMap;
import java.util.Map;

public class HomeController extends AbstractChildListController {

    private CheckoutService mCheckoutService;
    /**
     * Action ids are dispatched in both doActionBackround and onActionPostExecute, so each id must
     * appear in both switches.
     */
    private final int ACTION_TYPE_SAVE_CART = 0;
    private final int ACTION_TYPE_SAVE_SHIPPING = 1;
    private Map<String, Object> mWraper;

    public void setCheckoutService(CheckoutService checkoutService) {
        mCheckoutService = checkoutService;
    }

    public void createWapper() {
        if (mWraper == null)
            mWraper = new HashMap<String, Object>();
    }

    public void doInputSaveCart() {
        ((HomeFragmentListener)mListener).showProgessBarLoading(true);
        Checkout mCheckout = getCurrentOrder();
        int mStoreID = ConfigUtil.getStoreId();
        mCheckout.setStoreId(mStoreID);
        // The order is written back with its store id before the request, so the manager's list
        // matches what is sent.
        BribedorManager.getIntance().updateOrderToListMultiOrder(mCheckout);
        doAction(ACTION_TYPE_SAVE_CART, null, mWraper, mCheckout);
    }

    private void doInputSaveShipping(Checkout mCheckout) {
        ((HomeFragmentListener)mListener).showProgessBarLoading(true);
        doAction(ACTION_TYPE_SAVE_SHIPPING, null, mWraper, mCheckout);
    }

    @Override
    public Boolean doActionBackround(int actionType, String actionCode, Map wraper, Model... models) throws Exception {
        // Both actions expect the checkout as the only model, so it is cast once before branching.
        Checkout mCheckout = (Checkout) models[0];
        switch (actionType){
            case ACTION_TYPE_SAVE_CART:
                wraper.put("save_cart_respone", mCheckoutService.saveCart(mCheckout));
                return true;
            case ACTION_TYPE_SAVE_SHIPPING:
                // Shipping is saved for the checkout returned by the save-cart step, with null as
                // the second argument.
                wraper.put("save_shipping_respone", mCheckoutService.saveShipping(mCheckout, null));
                return true;
        }
        return false;
    }

    @Override
    public void onActionPostExecute(boolean success, int actionType, String actionCode, Map wraper, Model... models) {
        switch (actionType) {
            case ACTION_TYPE_SAVE_CART:
                Checkout mCheckoutSaveCart = (Checkout) wraper.get("save_cart_respone");
                BribedorManager.getIntance().updateOrderToListMultiOrder(mCheckoutSaveCart);
                // Chains the second request with the server's checkout, so shipping is saved
                // against the cart as the server returned it.
                doInputSaveShipping(mCheckoutSaveCart);
                break;
            case ACTION_TYPE_SAVE_SHIPPING:
                Checkout mCheckoutSaveShipping = (Checkout) wraper.get("save_shipping_respone");
                BribedorManager.getIntance().updateOrderToListMultiOrder(mCheckoutSaveShipping);
                //move to cartFragment
                ((HomeFragmentListener)mListener).navigationToCartFragment();
                ((HomeFragmentListener)mListener).showProgessBarLoading(false);
                break;
        }
    }

    @Override
    public void onCancelledBackground(Exception exp, int actionType, String actionCode, Map wraper, Model... models) {
        super.onCancelledBackground(exp, actionType, actionCode, wraper, models);
        ((HomeFragmentListener)mListener).showProgessBarLoading(false);
    }

    /**
     * The manager's selected order is the single source for the order being saved.
     */
    private Checkout getCurrentOrder(){
        return BribedorManager.getIntance().getSelectOrder();
    }
}
