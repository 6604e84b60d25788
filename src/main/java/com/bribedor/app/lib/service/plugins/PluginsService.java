/*
 * Gift card and reward point operations on a checkout: createGiftCard makes a blank card to fill,
 * addGiftCard returns the used codes rather than a checkout, applyRewarPoint returns a checkout.
 */
package com.bribedor.app.lib.service.plugins;

import com.bribedor.app.lib.model.checkout.Checkout;
import com.bribedor.app.lib.model.plugins.GiftCard;
import com.bribedor.app.lib.model.plugins.GiftCardRespone;
import com.bribedor.app.lib.model.plugins.RewardPoint;

/**
 * Gift cards and reward points of a checkout.
 */
public interface PluginsService {

    GiftCard createGiftCard();

    GiftCardRespone addGiftCard(Checkout checkout, GiftCard giftCard) throws Exception;

    Checkout applyRewarPoint(Checkout checkout, RewardPoint rewardPoint) throws Exception;
}
