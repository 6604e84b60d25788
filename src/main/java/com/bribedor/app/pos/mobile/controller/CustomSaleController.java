/*
 * Creates a one-off custom sale line, adds it to the selected order, recalculates the totals and
 * broadcasts them. addCustomerToOrder takes a new custom-sale cart item from the cart service and
 * fills in its fields. It then inserts the item into the current order. On success, the order
 * total is recalculated, the order is stored back into the manager's order list, and it is posted
 * on the bus as a CheckoutUpdateTotalPriceEvent. addDefaultTaxClass separately registers a tax
 * class of type PRODUCT with the given name through the config service and returns the resulting
 * list.
 */
package com.bribedor.app.pos.mobile.controller;

import android.util.Log;

import com.bribedor.app.lib.controller.AbstractChildListController;
import com.bribedor.app.lib.model.catalog.Product;
import com.bribedor.app.lib.model.checkout.Checkout;
import com.bribedor.app.lib.model.checkout.cart.CartItem;
import com.bribedor.app.lib.model.config.ConfigTaxClass;
import com.bribedor.app.lib.service.checkout.CartService;
import com.bribedor.app.lib.service.config.ConfigService;
import com.bribedor.app.pos.mobile.event.CheckoutUpdateTotalPriceEvent;
import com.bribedor.app.pos.mobile.manager.BusManager;
import com.bribedor.app.pos.mobile.manager.BribedorManager;
import com.bribedor.app.util.ConfigUtil;

import java.util.List;

public class CustomSaleController extends AbstractChildListController {

    private ConfigService mConfigService;
    private CartService mCartService;
    private final String DEFAULT_TAX_CLASS_ID = "";
    private final String DEFAULT_TAX_CLASS_TYPE = "PRODUCT";
    /**
     * Set in updateCustomeSaleToCart and read by postEventUpdateTotalPrice, so the event carries
     * the order that was just updated.
     */
    private Checkout mCheckout;

    public void setConfigService(ConfigService configService) {
        mConfigService = configService;
    }

    public void setCartService(CartService cartService) {
        mCartService = cartService;
    }

    private Checkout getCurrentCheckout() {
        return BribedorManager.getIntance().getSelectOrder();
    }

    public List<ConfigTaxClass> addDefaultTaxClass(String name) {
        List<ConfigTaxClass> mListTaxClass = null;
        mListTaxClass = mConfigService.addDefaultTaxClass(DEFAULT_TAX_CLASS_ID, name, DEFAULT_TAX_CLASS_TYPE);
        return mListTaxClass;
    }

    public void addCustomerToOrder(String customSaleName, String customSaleNote, float customSalePrice,
                                   String taxClassId, boolean isShipable) {
        CartItem mCartItem = mCartService.createCustomSale();
        addDataToCartItem(mCartItem, customSaleName, customSaleNote, customSalePrice, taxClassId, isShipable);
        updateCustomeSaleToCart(mCartItem);
    }

    private void addDataToCartItem(CartItem mCartItem, String customSaleName, String customSaleNote,
                                   float customSalePrice, String taxClassId, boolean isShipable) {
        // A custom sale always enters with quantity 1. Every price field gets the same
        // base-converted amount, so unit, original and custom prices agree.
        mCartItem.setQuantity(1.0f);
        mCartItem.setTypeCustom();
        mCartItem.setPrice(ConfigUtil.convertToBasePrice(customSalePrice));
        mCartItem.setUnitPrice(ConfigUtil.convertToBasePrice(customSalePrice));
        mCartItem.setCustomPrice(ConfigUtil.convertToBasePrice(customSalePrice));
        mCartItem.setOriginalPrice(ConfigUtil.convertToBasePrice(customSalePrice));
        mCartItem.setDefaultCustomPrice(ConfigUtil.convertToBasePrice(customSalePrice));
        mCartItem.setShipable(isShipable);
        mCartItem.setTaxClassId(taxClassId);
        mCartItem.setCustomSaleNote(customSaleNote);

        // The display name is set on the item's product rather than on the cart item itself.
        Product mProduct = mCartItem.getProduct();
        mProduct.setName(customSaleName);
    }

    private void updateCustomeSaleToCart(CartItem cartItem) {
        mCheckout = getCurrentCheckout();

        try {
            mCartService.insertWithCustomSale(mCheckout, cartItem);
            // Totals are recalculated only after the insert succeeds. If either step throws, the
            // error is logged and no event is posted.
            updateTotalPriceCurrentOrder(mCheckout);
        } catch (Exception e) {
            Log.e("CustomSaleController", "Could not add custom sale to cart", e);
        }
    }

    private void updateTotalPriceCurrentOrder(Checkout mCheckout) {
        mCartService.calculateLastTotal(mCheckout);
        // Recalculation runs before the order is written back, so both the stored order and the
        // posted event carry the new totals.
        BribedorManager.getIntance().updateOrderToListMultiOrder(mCheckout);
        postEventUpdateTotalPrice();
    }

    private void postEventUpdateTotalPrice() {
        CheckoutUpdateTotalPriceEvent mEvent = new CheckoutUpdateTotalPriceEvent();
        mEvent.setCheckout(mCheckout);
        BusManager.post(mEvent);
    }
}
