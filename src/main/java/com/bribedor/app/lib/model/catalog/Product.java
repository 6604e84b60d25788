package com.bribedor.app.lib.model.catalog;

import com.bribedor.app.lib.model.Model;

/**
 * Catalog product; the quantity on cart is kept on the device.
 */
public interface Product extends Model {

    String getName();

    void setName(String name);

    String getImage();

    float getFinalPrice();

    float getQty();

    boolean isInStock();

    boolean isDecimal();

    boolean getHasOptions();

    ProductOption getProductOption();

    float getQuantityIncrement();

    void setQuantityIncrement(float quantityIncrement);

    float getQtyOnCart();

    void setQtyOnCart(float qtyOnCart);

    /**
     * Adds one quantity increment to the quantity on cart.
     */
    void addQtyCartWithIncrement();
}
