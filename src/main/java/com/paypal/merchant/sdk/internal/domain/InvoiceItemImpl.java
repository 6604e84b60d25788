/*
 * Models one invoice line (name, price, tax rate, order position, inventory id and an optional
 * discount) as plain mutable state set through constructors and setters. Two ways to match items
 * exist: equals, which keys on inventory id and order and throws when the same id carries a
 * different tax or price, and compare, which matches on the item's content and never throws.
 * hashCode uses only inventory id and order, so it stays consistent with equals.
 */
package com.paypal.merchant.sdk.internal.domain;

import com.paypal.merchant.sdk.domain.InvoiceItem;
import com.paypal.merchant.sdk.domain.shopping.Discount;
import com.paypal.merchant.sdk.domain.shopping.TaxRate;
import com.paypal.merchant.sdk.internal.domain.shopping.TaxRateImpl;
import com.paypal.merchant.sdk.internal.exception.InvalidArgumentException;

import java.math.BigDecimal;

/**
 * Concrete implementation of {@link InvoiceItem}.
 */
public final class InvoiceItemImpl implements InvoiceItem {

  // The id that stored records carry: declared, it no longer changes as methods are added.
  private static final long serialVersionUID = -2275419124088752852L;

  private String mName;

  private int mOrder;

  private String mDescription;

  private String mInventoryId;

  private BigDecimal mPrice;

  /**
   * Instance of tax applied to the item.
   */
  private TaxRate mTaxRate;

  /**
   * Instance of the discount applicable to the item.
   */
  private Discount mDiscount = null;

  @Override
  public String getInventoryId() {
    return this.mInventoryId;
  }

  @Override
  public void setInventoryId(final String inventoryId) {
    this.mInventoryId = inventoryId;
  }

  @Override
  public BigDecimal getPrice() {
    return this.mPrice;
  }

  @Override
  public void setPrice(final BigDecimal price) {
    this.mPrice = price;
  }

  @Override
  public TaxRate getTaxRate() {
    return mTaxRate;
  }

  @Override
  public void setTaxRate(final TaxRate rate) {
    this.mTaxRate = rate;
  }

  @Override
  public String getName() {
    return mName;
  }

  @Override
  public void setName(final String name) {
    this.mName = name;
  }

  @Override
  public int getOrder() {
    return mOrder;
  }

  @Override
  public void setOrder(final int order) {
    this.mOrder = order;
  }

  @Override
  public String getDescription() {
    return mDescription;
  }

  @Override
  public void setDescription(final String description) {
    this.mDescription = description;
  }

  /**
   * The result depends only on inventory id, tax rate, price and order. Price uses compareTo, so
   * 1.0 and 1.00 count as equal even though BigDecimal.equals would not. Because the constructors
   * without an id set it to "0", two such items with prices 5 and 7 share id "0" and make this
   * method throw rather than return false.
   */
  @Override
  public boolean equals(final Object other) {
    boolean retBool = false;
    if (other instanceof InvoiceItemImpl) {
      InvoiceItemImpl invoiceItem = (InvoiceItemImpl) other;
      boolean isEqualItemId = getInventoryId() == null ? invoiceItem.getInventoryId() == null : getInventoryId().equals(invoiceItem.getInventoryId());
      retBool = getName().equals(invoiceItem.getName());
      boolean isEqualTax = getTaxRate().equals(invoiceItem.getTaxRate());
      boolean isEqualPrice = getPrice().compareTo(invoiceItem.getPrice()) == 0;
      boolean isOrderEqual = getOrder() == invoiceItem.getOrder();
      retBool = getLineItemDiscount() == null ? invoiceItem.getLineItemDiscount() == null : getLineItemDiscount().equals(invoiceItem.getLineItemDiscount());
      // The check runs before the final result is set, so a conflict throws even when the orders
      // differ.
      if (isEqualItemId && (!isEqualTax || !isEqualPrice)) {
        // Same inventory id but a different tax or price is a conflict.
        throw new InvalidArgumentException(invoiceItem.getName(), "An item with the same inventory id already exists with either a different name, price or tax value.");
      }
      retBool = isEqualItemId && isEqualTax && isEqualPrice && isOrderEqual;
    }

    return retBool;
  }

  @Override
  public int hashCode() {
    // A null id contributes 0, so an item with no id and order 2 hashes to 2.
    int result = getInventoryId() == null ? 0 : getInventoryId().hashCode();
    return 31 * result + getOrder();
  }

  /**
   * Unlike equals, this matches on name, tax, price, order and discount and ignores the inventory
   * id, so it never throws the id conflict. A null discount matches only another null discount.
   */
  public boolean compare(final InvoiceItem itm) {
    boolean retBool = getName().equals(itm.getName());

    retBool &= getTaxRate().equals(itm.getTaxRate());
    retBool &= getPrice().compareTo(itm.getPrice()) == 0;
    retBool &= getOrder() == itm.getOrder();
    retBool &= getLineItemDiscount() == null ? itm.getLineItemDiscount() == null : getLineItemDiscount().equals(itm.getLineItemDiscount());

    return retBool;
  }

  public InvoiceItemImpl(final String name, final BigDecimal price) {
    this.mName = name;
    this.mPrice = price;
    // Items built without a tax rate start with TaxRateImpl.NoTax, order 0 and inventory id "0".
    this.mTaxRate = TaxRateImpl.NoTax;
    this.mOrder = 0;
    this.mInventoryId = "0";
  }

  public InvoiceItemImpl(final String name, final BigDecimal price, final TaxRate taxRate) {
    this.mName = name;
    this.mPrice = price;
    this.mTaxRate = taxRate;
    this.mOrder = 0;
    this.mInventoryId = "0";
  }

  /**
   * Only the id-taking constructors leave the id as given, which may be null; equals and hashCode
   * both accept a null id.
   */
  public InvoiceItemImpl(final String name, final String appSpecificInventoryId, final BigDecimal price) {
    this.mName = name;
    this.mInventoryId = appSpecificInventoryId;
    this.mPrice = price;
    this.mTaxRate = TaxRateImpl.NoTax;
    this.mOrder = 0;
  }

  public InvoiceItemImpl(final String name, final String appSpecificInventoryId, final BigDecimal price, final TaxRate taxRate) {
    this.mName = name;
    this.mInventoryId = appSpecificInventoryId;
    this.mPrice = price;
    this.mTaxRate = taxRate;
    this.mOrder = 0;
  }

  @Override
  public Discount getLineItemDiscount() {
    return this.mDiscount;
  }

  @Override
  public void setLineItemDiscount(final Discount lineItemDiscount) {
    this.mDiscount = lineItemDiscount;
  }
}
