/*
 * Backs the product detail panel: it loads a product's options in the background, builds a cart
 * item for the panel, and adds items to the currently selected order. Every cart update follows
 * the same order — fetch the selected checkout from BribedorManager, insert, recalculate the
 * total, write the order back to the multi-order list, and post a CheckoutUpdateTotalPriceEvent —
 * so views listening on the bus see the new total.
 */
package com.bribedor.app.pos.mobile.controller;

import android.util.Log;

import com.bribedor.app.lib.controller.AbstractChildListController;
import com.bribedor.app.lib.model.Model;
import com.bribedor.app.lib.model.catalog.Product;
import com.bribedor.app.lib.model.checkout.Checkout;
import com.bribedor.app.lib.model.checkout.cart.CartItem;
import com.bribedor.app.lib.service.catalog.ProductOptionService;
import com.bribedor.app.lib.service.checkout.CartService;
import com.bribedor.app.pos.mobile.event.CheckoutUpdateTotalPriceEvent;
import com.bribedor.app.pos.mobile.event.CloseDialogShowProductDetailEvent;
import com.bribedor.app.pos.mobile.listener.ProductFragmentListener;
import com.bribedor.app.pos.mobile.manager.BusManager;
import com.bribedor.app.pos.mobile.manager.BribedorManager;

import java.util.HashMap;
import java.util.Map;

public class ProductDetailController extends AbstractChildListController {
    private CartService mCartService;
    private ProductOptionService mProductOptionService;
    private Map<String, Object> mWraper;
    private final int ACTION_TYPE_LOAD_PRODUCT_OPTION = 0;

    /**
     * Holds the checkout last fetched by an update method; postEventUpdateTotalPrice reads this
     * field, not a parameter.
     */
    private Checkout mCheckout;

    public void setCartService(CartService cartService) {
        mCartService = cartService;
    }

    public void setProductOptionService(ProductOptionService service) {
        mProductOptionService = service;
    }

    public void createWapper() {
        if (mWraper == null) {
            mWraper = new HashMap<>();
        }
    }

    private Checkout getCurrentCheckout() {
        return BribedorManager.getIntance().getSelectOrder();
    }

    public void doInputLoadProductOption(Product mProduct) {
        ((ProductFragmentListener) mListener).showViewLoading(true);
        doAction(ACTION_TYPE_LOAD_PRODUCT_OPTION, null, mWraper, mProduct);
    }

    @Override
    public Boolean doActionBackround(int actionType, String actionCode, Map wraper, Model... models) throws Exception {
        boolean result = false;
        // Read before the action type is checked, so every action needs at least one model, a
        // Product.
        Product mProduct = (Product) models[0];
        if (actionType == ACTION_TYPE_LOAD_PRODUCT_OPTION) {
            wraper.put("product_option_respone", mProductOptionService.retrieve(mProduct));
            result = true;
        }
        return result;
    }

    @Override
    public void onActionPostExecute(boolean success, int actionType, String actionCode, Map wraper, Model... models) {
        if (success && actionType == ACTION_TYPE_LOAD_PRODUCT_OPTION) {
            Product mProduct = (Product) models[0];
            // The cart item is built from the product model passed with the action; the loading
            // view is hidden below whether or not the step succeeded.
            CartItem mCartItem = mCartService.create(mProduct);
            ((ProductFragmentListener) mListener).bindDataToProductDetailPanel(mCartItem);
        }
        ((ProductFragmentListener) mListener).showViewLoading(false);
    }

    @Override
    public void onCancelledBackground(Exception exp, int actionType, String actionCode, Map wraper, Model... models) {
        super.onCancelledBackground(exp, actionType, actionCode, wraper, models);
        ((ProductFragmentListener) mListener).showViewLoading(false);
    }

    public void updateToCart(CartItem mCartItem) {
        mCheckout = getCurrentCheckout();
        try {
            // If insertion throws, the error is logged and the total recalculation and event are
            // skipped.
            mCartService.insertWithOption(mCheckout, mCartItem);
            updateTotalPriceCurrentOrder(mCheckout);
        } catch (Exception e) {
            Log.e("ProductDetailController", "Could not add item to cart", e);
        }
    }

    public void updateToCart(CartItem cartItem, String productID, String productName, float quantity, float price, float qtyIncrement, boolean in_stock, String image) {
        mCheckout = getCurrentCheckout();
        try {
            CartItem mCartItem = mCartService.insert(mCheckout, productID, productName, quantity, price, in_stock, image);
            // Set after insertion, on the product of the cart item the service returned.
            mCartItem.getProduct().setQuantityIncrement(qtyIncrement);
            updateTotalPriceCurrentOrder(mCheckout);
        } catch (Exception e) {
            Log.e("ProductDetailController", "Could not add item to cart", e);
        }
    }

    public void updateToCartNoOption(CartItem cartItem) {
        mCheckout = getCurrentCheckout();
        try {
            // Adds the item's product with its chosen quantity, without options.
            mCartService.insert(mCheckout, cartItem.getProduct(), cartItem.getQuantity());
            updateTotalPriceCurrentOrder(mCheckout);
        } catch (Exception e) {
            Log.e("ProductDetailController", "Could not add item to cart", e);
        }
    }

    public void closeDialogShowProductDetail() {
        CloseDialogShowProductDetailEvent mEvent = new CloseDialogShowProductDetailEvent();
        // Closing is left to whatever subscribes to this event on the bus.
        BusManager.post(mEvent);
    }

    private void updateTotalPriceCurrentOrder(Checkout mCheckout) {
        // The total is recalculated before the order is written back, so the multi-order list and
        // the event both see the new total.
        mCartService.calculateLastTotal(mCheckout);
        BribedorManager.getIntance().updateOrderToListMultiOrder(mCheckout);
        postEventUpdateTotalPrice();
    }

    private void postEventUpdateTotalPrice() {
        CheckoutUpdateTotalPriceEvent mEvent = new CheckoutUpdateTotalPriceEvent();
        // Uses the mCheckout field, which each caller sets just before calling
        // updateTotalPriceCurrentOrder, so the event carries the order that was updated.
        mEvent.setCheckout(mCheckout);
        BusManager.post(mEvent);
    }
}
