/*
 * Wraps one cart line's JSON as a CartItem. Every getter reads, and every setter writes, a single
 * field of the data held by POSModel, and the product is a nested child model. The price fields
 * are kept apart: price, unit, special, original, default custom and custom. The custom price and
 * the discount each pair an amount with a type of fixed or percent.
 */
package com.bribedor.app.pos.api.m2.model;

import com.bribedor.app.lib.model.catalog.Product;
import com.bribedor.app.lib.model.checkout.cart.CartItem;

import org.json.JSONObject;

import java.util.Map;

public class POSCartItem extends POSModel implements CartItem {

    public POSCartItem(JSONObject data) {
        super(data);
    }

    /**
     * The same two type values serve both custom_price_type and discount_type.
     */
    private static final String TYPE_FIXED = "fixed";
    private static final String TYPE_PERCENT = "percent";

    @Override
    public Product getProduct() {
        // The nested product is read as a POSProduct from the product field.
        return getChild("product", POSProduct.class);
    }

    public void setProduct(Product product) {
        setChild("product", product);
    }

    @Override
    public String getName() {
        return getString("name");
    }

    public void setName(String name) {
        put("name", name);
    }

    @Override
    public String getItemDescription() {
        return getString("description");
    }

    @Override
    public float getQuantity() {
        return getFloat("qty");
    }

    @Override
    public void setQuantity(float quantity) {
        put("qty", quantity);
    }

    @Override
    public float getPrice() {
        return getFloat("price");
    }

    @Override
    public void setPrice(float price) {
        put("price", price);
    }

    @Override
    public float getUnitPrice() {
        return getFloat("unit_price");
    }

    @Override
    public void setUnitPrice(float unitPrice) {
        put("unit_price", unitPrice);
    }

    @Override
    public float getSpecialPrice() {
        return getFloat("special_price");
    }

    public void setSpecialPrice(float specialPrice) {
        put("special_price", specialPrice);
    }

    /**
     * Whether a special price below the original one applies.
     */
    @Override
    public boolean checkSpecialPrice() {
        // Both bounds matter. A special price of 8 with an original of 10 gives true. A special
        // price of 0, or 12 against an original of 10, gives false.
        return getSpecialPrice() > 0 && getSpecialPrice() < getFloat("original_price");
    }

    /**
     * The original price has only a setter here; checkSpecialPrice reads the field directly.
     */
    @Override
    public void setOriginalPrice(float originalPrice) {
        put("original_price", originalPrice);
    }

    @Override
    public float getDefaultCustomPrice() {
        return getFloat("default_custom_price");
    }

    @Override
    public void setDefaultCustomPrice(float defaultCustomPrice) {
        put("default_custom_price", defaultCustomPrice);
    }

    /**
     * Only sets the flag. The amount and its type are written by setCustomPrice and the type
     * setters.
     */
    @Override
    public void setIsCustomPrice(boolean isCustomPrice) {
        put("is_custom_price", isCustomPrice);
    }

    @Override
    public void setCustomPrice(float customPrice) {
        put("custom_price", customPrice);
    }

    @Override
    public void setCustomPriceTypeFixed() {
        put("custom_price_type", TYPE_FIXED);
    }

    @Override
    public void setCustomPriceTypePercent() {
        put("custom_price_type", TYPE_PERCENT);
    }

    @Override
    public void setDiscountAmount(float discountAmount) {
        put("discount_amount", discountAmount);
    }

    @Override
    public void setDiscountTypeFixed() {
        put("discount_type", TYPE_FIXED);
    }

    @Override
    public void setDiscountTypePercent() {
        put("discount_type", TYPE_PERCENT);
    }

    @Override
    public void setTypeCustom() {
        // Writes the fixed value custom into the type field; no other value for this field is
        // written in this class.
        put("type", "custom");
    }

    @Override
    public void setCustomSaleNote(String customSaleNote) {
        put("custom_sale_note", customSaleNote);
    }

    @Override
    public void setTaxClassId(String taxClassId) {
        put("tax_class_id", taxClassId);
    }

    @Override
    public void setShipable(boolean shipable) {
        put("is_shipable", shipable);
    }

    @Override
    public void setOptions(Map<String, String> options) {
        // The option map is stored as a nested JSON object with string keys and values.
        put("options", new JSONObject(options));
    }
}
