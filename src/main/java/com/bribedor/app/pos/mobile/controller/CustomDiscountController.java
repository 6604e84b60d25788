/*
 * Supports the custom discount screen with a discount parameter object and the configured maximum
 * discount. bindSaveQuoteItem only fills a new SaveQuoteParam from the checkout service with the
 * name, value and type; it does not send it anywhere. Both services must be set before their
 * methods are called.
 */
package com.bribedor.app.pos.mobile.controller;

import com.bribedor.app.lib.controller.AbstractChildListController;
import com.bribedor.app.lib.model.checkout.SaveQuoteParam;
import com.bribedor.app.lib.service.checkout.CheckoutService;
import com.bribedor.app.lib.service.config.ConfigService;

public class CustomDiscountController extends AbstractChildListController {

    private ConfigService mConfigService;
    private CheckoutService mCheckoutService;

    public void setConfigService(ConfigService configService) {
        mConfigService = configService;
    }

    public void setCheckoutService(CheckoutService checkoutService) {
        mCheckoutService = checkoutService;
    }

    /**
     * type is copied through unchanged, so the caller decides how the value is read, for example
     * as an amount or a percentage.
     */
    public SaveQuoteParam bindSaveQuoteItem(String discountName, float discountAmount, String type) {
        SaveQuoteParam mSaveQuoteParam = null;

        mSaveQuoteParam = mCheckoutService.createSaveQuoteParam();
        mSaveQuoteParam.setDiscountName(discountName);
        mSaveQuoteParam.setDiscountValue(discountAmount);
        mSaveQuoteParam.setDiscountType(type);

        return mSaveQuoteParam;
    }

    public float getMaximumDiscount() {
        float maximumDiscount = 0;
        // Falls back to 0 when the config lookup throws, so callers see a maximum of 0 rather than
        // an error.
        try {
            maximumDiscount = mConfigService.getConfigMaximumDiscount();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return maximumDiscount;
    }
}
