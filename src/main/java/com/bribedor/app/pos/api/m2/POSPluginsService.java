/*
 * Gift card and reward point actions on a checkout. Each item is turned into JSON and sent to the
 * quote's own route through POSCheckoutService.updateQuote.
 */
package com.bribedor.app.pos.api.m2;

import com.bribedor.app.lib.connection.http.BribedorConnection.HttpAction;
import com.bribedor.app.lib.model.checkout.Checkout;
import com.bribedor.app.lib.model.plugins.GiftCard;
import com.bribedor.app.lib.model.plugins.GiftCardRespone;
import com.bribedor.app.lib.model.plugins.RewardPoint;
import com.bribedor.app.lib.service.plugins.PluginsService;
import com.bribedor.app.pos.api.m2.model.POSGiftCard;

public class POSPluginsService implements PluginsService {

    @Override
    public GiftCard createGiftCard() {
        // A blank card built from null data and filled in through its setters.
        return new POSGiftCard(null);
    }

    @Override
    public GiftCardRespone addGiftCard(Checkout checkout, GiftCard giftCard) throws Exception {
        POSCheckoutService.updateQuote(checkout, HttpAction.POST, "quotes/" + checkout.getID() + "/gift-cards",
                POSCheckoutService.toJSON(giftCard));
        // Returns the gift card read from the passed checkout after the POST, not the result of
        // updateQuote.
        return checkout.getGiftCard();
    }

    @Override
    public Checkout applyRewarPoint(Checkout checkout, RewardPoint rewardPoint) throws Exception {
        // Reward points are sent by PUT and gift cards by POST. Here the result of updateQuote is
        // what gets returned.
        return POSCheckoutService.updateQuote(checkout, HttpAction.PUT, "quotes/" + checkout.getID() + "/reward-points",
                POSCheckoutService.toJSON(rewardPoint));
    }
}
