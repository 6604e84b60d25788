package com.bribedor.app.lib.model.plugins;

import com.bribedor.app.lib.model.Model;

import java.util.List;

/**
 * Gift cards used on a checkout.
 */
public interface GiftCardRespone extends Model {

    List<GiftCard> getUsedCodes();
}
