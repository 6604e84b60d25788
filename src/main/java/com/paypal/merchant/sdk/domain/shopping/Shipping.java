package com.paypal.merchant.sdk.domain.shopping;

import com.paypal.merchant.sdk.domain.Address;

import java.math.BigDecimal;

/**
 * The shipping charge of an invoice, its tax rate and the address shipped to.
 */
public interface Shipping extends java.io.Serializable {

    BigDecimal getCost();

    void setCost(BigDecimal shippingCost);

    TaxRate getTaxRate();

    void setTaxRate(TaxRate taxRate);

    void setTaxValue(BigDecimal taxValue);

    Address getAddress();

    void setAddress(Address shippingAddress);

    void setCosts(BigDecimal shippingAmount, BigDecimal shippingTax, String taxName);
}
