package com.bribedor.app.lib.model.checkout.cart;

import com.bribedor.app.lib.model.Model;
import com.bribedor.app.lib.model.catalog.Product;

import java.util.Map;

/**
 * A line of the cart: a product with quantity, prices and custom price/discount.
 */
public interface CartItem extends Model {

    Product getProduct();

    String getName();

    String getItemDescription();

    float getQuantity();

    void setQuantity(float quantity);

    float getPrice();

    void setPrice(float price);

    float getUnitPrice();

    void setUnitPrice(float unitPrice);

    float getSpecialPrice();

    boolean checkSpecialPrice();

    void setOriginalPrice(float originalPrice);

    float getDefaultCustomPrice();

    void setDefaultCustomPrice(float defaultCustomPrice);

    void setIsCustomPrice(boolean isCustomPrice);

    void setCustomPrice(float customPrice);

    void setCustomPriceTypeFixed();

    void setCustomPriceTypePercent();

    void setDiscountAmount(float discountAmount);

    void setDiscountTypeFixed();

    void setDiscountTypePercent();

    /**
     * Marks this line as a custom sale.
     */
    void setTypeCustom();

    void setCustomSaleNote(String customSaleNote);

    void setTaxClassId(String taxClassId);

    void setShipable(boolean shipable);

    /**
     * The value chosen for each option of a configurable product, by the option's code.
     */
    void setOptions(Map<String, String> options);
}
