/*
 * Applies a gift card to the selected order in the background, then fills the card's amount,
 * balance and maximum from the order. doInputAddGiftCard shows the loading view, stores the card
 * in the wrapper under "giftcard" and passes the current order as the model. The background step
 * sends both to the plugins service and stores the result in the wrapper. Post-execute writes the
 * model order back to the manager's list, copies the used values onto the card and hands the card
 * to the listener. createWapper must run first, since doInputAddGiftCard puts into mWraper
 * directly.
 */
package com.bribedor.app.pos.mobile.controller;

import com.bribedor.app.lib.controller.AbstractChildListController;
import com.bribedor.app.lib.model.Model;
import com.bribedor.app.lib.model.checkout.Checkout;
import com.bribedor.app.lib.model.plugins.GiftCard;
import com.bribedor.app.lib.model.plugins.GiftCardRespone;
import com.bribedor.app.lib.service.plugins.PluginsService;
import com.bribedor.app.pos.mobile.listener.GiftCardFragmentListener;
import com.bribedor.app.pos.mobile.manager.BribedorManager;
import com.bribedor.app.util.ListUtil;
import com.bribedor.app.util.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GiftCardController extends AbstractChildListController {

    private PluginsService mPluginsService;
    private Map<String, Object> mWraper;
    private final int ACTION_TYPE_ADD_GIFTCART = 0;

    public void setPluginsService(PluginsService pluginsService) {
        mPluginsService = pluginsService;
    }

    public void createWapper() {
        if (mWraper == null)
            mWraper = new HashMap<String, Object>();
    }

    private Checkout getCurrentOrder() {
        return BribedorManager.getIntance().getSelectOrder();
    }

    public GiftCard createGiftCard() {
        GiftCard mGiftCard = null;
        mGiftCard = mPluginsService.createGiftCard();
        return mGiftCard;
    }

    public void doInputAddGiftCard(GiftCard mGiftCard) {
        ((GiftCardFragmentListener) mListener).showViewLoading(true);
        Checkout mCheckout = getCurrentOrder();
        // The card travels through the map, not the models array, which carries only the order.
        mWraper.put("giftcard", mGiftCard);
        doAction(ACTION_TYPE_ADD_GIFTCART, null, mWraper, mCheckout);
    }

    @Override
    public Boolean doActionBackround(int actionType, String actionCode, Map stringObjectMap, Model... models) throws Exception {
        switch (actionType) {
            case ACTION_TYPE_ADD_GIFTCART:
                Checkout mCheckout = (Checkout) models[0];
                // Reads from the field map, which is the same map doInputAddGiftCard passed to
                // doAction.
                GiftCard mGiftCard = (GiftCard) mWraper.get("giftcard");
                mWraper.put("add_giftcard_respone", mPluginsService.addGiftCard(mCheckout, mGiftCard));
                return true;
        }
        return false;
    }

    @Override
    public void onActionPostExecute(boolean success, int actionType, String actionCode, Map wraper, Model... models) {
        if (!success) {
            return;
        }

        switch (actionType) {
            case ACTION_TYPE_ADD_GIFTCART:
                // Uses the order object passed in as the model, not the value stored under
                // "add_giftcard_respone".
                Checkout mCheckout = (Checkout) models[0];
                BribedorManager.getIntance().updateOrderToListMultiOrder(mCheckout);
                GiftCard mGiftCard = (GiftCard) mWraper.get("giftcard");
                setAmountToGiftCard(mCheckout, mGiftCard);
                ((GiftCardFragmentListener) mListener).updateGiftCardToList(mGiftCard);
                ((GiftCardFragmentListener) mListener).showViewLoading(false);
                break;
        }
    }

    @Override
    public void onCancelledBackground(Exception exp, int actionType, String actionCode, Map wraper, Model... models) {
        // Lets the base class handle the failure, then hides the loading view shown when the card
        // was submitted.
        super.onCancelledBackground(exp, actionType, actionCode, wraper, models);
        ((GiftCardFragmentListener) mListener).showViewLoading(false);
    }

    /**
     * Codes are matched case-insensitively by lowercasing both: a used code "GC10" and an applied
     * "gc10" both become "gc10" and match. If several used entries match, the values from the last
     * one remain. The maximum is set to the order subtotal. If there are no used codes, the card
     * is left unchanged.
     */
    private void setAmountToGiftCard(Checkout mCheckout, GiftCard mGiftCard){
                float mSubtotal = mCheckout.getSubTotal();

        GiftCardRespone mGiftCardRespone = mCheckout.getGiftCard();
        List<GiftCard> mListGiftCardUse = mGiftCardRespone.getUsedCodes();

        if (!ListUtil.isNullOrEmpty(mListGiftCardUse)){
            for (GiftCard mGiftCardUse: mListGiftCardUse){
                String mGiftCodeUse = mGiftCardUse.getCouponCode().toLowerCase();
                String mGiftCodeApply = mGiftCard.getCouponCode().toLowerCase();
                if (StringUtil.checkEqualsString(mGiftCodeUse, mGiftCodeApply)){
                    float mAmount = mGiftCardUse.getAmount();
                    float mBalance = mGiftCardUse.getBalance();
                    mGiftCard.setAmount(mAmount);
                    mGiftCard.setBalance(mBalance);
                    mGiftCard.setMaxAmount(mSubtotal);
                }
            }
        }
    }
}
