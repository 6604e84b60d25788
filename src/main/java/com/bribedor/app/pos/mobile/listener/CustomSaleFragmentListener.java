/*
 * Passes a custom sale item to the controller, filling in a default name when none is given; the
 * controller is bound and given this listener back through setCustomSaleController, which must run
 * first.
 */
package com.bribedor.app.pos.mobile.listener;

import com.bribedor.app.lib.listener.AbstractListener;
import com.bribedor.app.pos.mobile.R;
import com.bribedor.app.pos.mobile.controller.CustomSaleController;
import com.bribedor.app.util.StringUtil;

/**
 * CustomSaleFragmentListener Class
 *
 * Custom Sale
 */
public class CustomSaleFragmentListener extends AbstractListener {

    private CustomSaleController mCustomSaleController;

    /**
     * set CustomSaleController
     *
     * @param mCustomSaleController
     */
    public void setCustomSaleController(CustomSaleController mCustomSaleController) {
        this.mCustomSaleController = mCustomSaleController;
        this.mCustomSaleController.setListener(this);
    }

    /**
     * addCustomerToOrder
     *
     * @param mCustomSaleName
     * @param mCustomSaleNote
     * @param mCustomSalePrice
     * @param mTaxClassId
     * @param isShipable
     */
    public void addCustomerToOrder(
            String mCustomSaleName, String mCustomSaleNote,
            float mCustomSalePrice, String mTaxClassId, boolean isShipable) {
        // A null or empty name becomes the localized custom product label; note, price, tax class
        // and shipping flag pass through unchanged.
        String mName = StringUtil.isNullOrEmpty(mCustomSaleName) ?
                mContext.getResources().getString(R.string.custom_product) : mCustomSaleName;
        mCustomSaleController.addCustomerToOrder(mName, mCustomSaleNote, mCustomSalePrice, mTaxClassId, isShipable);
    }
}
