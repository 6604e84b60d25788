package com.paypal.merchant.sdk.domain;

import com.paypal.merchant.sdk.domain.shopping.Discount;
import com.paypal.merchant.sdk.domain.shopping.TaxRate;

import java.math.BigDecimal;

/**
 * A line of an invoice: a priced product with its tax rate and optional line discount.
 */
public interface InvoiceItem extends java.io.Serializable {

    String getInventoryId();

    void setInventoryId(String inventoryId);

    BigDecimal getPrice();

    void setPrice(BigDecimal price);

    TaxRate getTaxRate();

    void setTaxRate(TaxRate rate);

    String getName();

    void setName(String name);

    int getOrder();

    void setOrder(int order);

    String getDescription();

    void setDescription(String description);

    Discount getLineItemDiscount();

    void setLineItemDiscount(Discount lineItemDiscount);
}
