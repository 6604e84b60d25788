package com.bribedor.app.lib.service.checkout;

import com.bribedor.app.lib.model.catalog.Product;
import com.bribedor.app.lib.model.checkout.Checkout;
import com.bribedor.app.lib.model.checkout.cart.CartItem;

/**
 * Cart lines of a checkout. Creating, inserting and totalling work on the device; delete asks
 * the server.
 */
public interface CartService {

    CartItem create(Product product);

    CartItem createCustomSale();

    CartItem insert(Checkout checkout, Product product, float quantity) throws Exception;

    /**
     * Inserts a grouped product's child given by its fields.
     */
    CartItem insert(Checkout checkout, String productId, String productName, float quantity, float price,
                    boolean inStock, String image) throws Exception;

    CartItem insertWithOption(Checkout checkout, CartItem cartItem) throws Exception;

    CartItem insertWithCustomSale(Checkout checkout, CartItem cartItem) throws Exception;

    Boolean delete(Checkout checkout, CartItem cartItem) throws Exception;

    /**
     * Recomputes the checkout's totals from its cart lines.
     */
    void calculateLastTotal(Checkout checkout);
}
