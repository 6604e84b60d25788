/*
 * Reads the maximum discount from a ConfigService injected through the overridden setter, falling
 * back to zero when the read fails.
 */
package com.bribedor.app.pos.mobile.controller;

import com.bribedor.app.lib.controller.AbstractChildListController;
import com.bribedor.app.lib.service.config.ConfigService;

/**
 * Class CartItemDiscountController
 */
public class CartItemDiscountController extends AbstractChildListController {

    /******************  VARIABLES *******************/
    // service
    private ConfigService mConfigService;

    /**
     * set service
     * @param mConfigService
     */
    @Override
    public void setConfigService(ConfigService mConfigService) {
        this.mConfigService = mConfigService;
    }

    /**
     * get maximum discount
     * @return
     */
    public float getMaximumDiscount(){
        // Zero is returned both as the default and whenever the lookup throws, including when no
        // service was set; the exception is only printed.
        float mMaximumDiscount = 0;
        try {
            mMaximumDiscount = mConfigService.getConfigMaximumDiscount();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mMaximumDiscount;
    }

}
