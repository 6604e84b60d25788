/*
 * Holds either one merchant account id or a list of merchants, depending on which constructor ran.
 * The other field stays null, so each getter returns null when the object was built in the other
 * mode.
 */
package com.paypal.merchant.sdk.internal.domain;

import com.paypal.merchant.sdk.domain.Merchant;

import java.util.ArrayList;

/**
 * Contains information about currently active merchants.
 */
public class ActiveMerchantsInfo {
    private ArrayList<Merchant> mMerchantsList;
    private ArrayList<String> mMerchantAccountIds;

    // Single merchant id
    public ActiveMerchantsInfo(String theOneMerchantId) {
        mMerchantAccountIds = new ArrayList<>();
        mMerchantAccountIds.add(theOneMerchantId);

    }

    // Multiple merchants
    public ActiveMerchantsInfo(ArrayList<Merchant> merchantsList) {
        mMerchantsList = merchantsList;
    }

    /**
     * Returns the single id, or null for an instance built from a merchant list, since that
     * constructor never creates the id list.
     */
    public String getMerchantId() {
        return mMerchantAccountIds != null && !mMerchantAccountIds.isEmpty() ? mMerchantAccountIds.get(0) : null;
    }

    public ArrayList<Merchant> getMerchantsList() {
        return mMerchantsList;
    }
}
