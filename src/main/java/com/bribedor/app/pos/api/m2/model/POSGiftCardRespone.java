/*
 * Wraps a gift card answer from the server and exposes its "used_codes" array as a list of
 * POSGiftCard models, built on the first call and then kept.
 */
package com.bribedor.app.pos.api.m2.model;

import com.bribedor.app.lib.model.plugins.GiftCard;
import com.bribedor.app.lib.model.plugins.GiftCardRespone;

import java.util.List;

import org.json.JSONObject;

public class POSGiftCardRespone extends POSModel implements GiftCardRespone {

    public POSGiftCardRespone(JSONObject data) {
        super(data);
    }

    @Override
    public List<GiftCard> getUsedCodes() {
        return getChildren("used_codes", POSGiftCard.class);
    }
}
