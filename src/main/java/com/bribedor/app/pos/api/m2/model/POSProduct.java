/*
 * Catalog product backed by server JSON. Prices and quantities read as floats that default to 0,
 * flags as booleans that default to false, and the nested "options" object becomes a cached
 * POSProductOption. The cart quantity and its step are stored in the same JSON, so they travel
 * with the product when it is serialized.
 */
package com.bribedor.app.pos.api.m2.model;

import com.bribedor.app.lib.model.catalog.Product;
import com.bribedor.app.lib.model.catalog.ProductOption;

import org.json.JSONObject;

public class POSProduct extends POSModel implements Product {

    public POSProduct(JSONObject data) {
        super(data);
    }

    @Override
    public String getName() {
        return getString("name");
    }

    @Override
    public void setName(String name) {
        put("name", name);
    }

    @Override
    public String getImage() {
        return getString("image");
    }

    @Override
    public float getFinalPrice() {
        return getFloat("final_price");
    }

    public float getPrice() {
        return getFloat("price");
    }

    public float getSpecialPrice() {
        return getFloat("special_price");
    }

    @Override
    public float getQty() {
        return getFloat("qty");
    }

    @Override
    public boolean isInStock() {
        return getBoolean("in_stock");
    }

    @Override
    public boolean isDecimal() {
        return getBoolean("is_decimal");
    }

    @Override
    public boolean getHasOptions() {
        return getBoolean("has_options");
    }

    @Override
    public ProductOption getProductOption() {
        // Null when "options" is missing or not an object; otherwise the same instance on every
        // call.
        return getChild("options", POSProductOption.class);
    }

    @Override
    public float getQuantityIncrement() {
        return getFloat("qty_increment");
    }

    @Override
    public void setQuantityIncrement(float quantityIncrement) {
        put("qty_increment", quantityIncrement);
    }

    @Override
    public float getQtyOnCart() {
        return getFloat("qty_on_cart");
    }

    @Override
    public void setQtyOnCart(float qtyOnCart) {
        put("qty_on_cart", qtyOnCart);
    }

    @Override
    public void addQtyCartWithIncrement() {
        // With 2 on the cart and an increment of 0.5 this stores 2.5; a missing increment reads as
        // 0 and leaves the count unchanged.
        setQtyOnCart(getQtyOnCart() + getQuantityIncrement());
    }
}
