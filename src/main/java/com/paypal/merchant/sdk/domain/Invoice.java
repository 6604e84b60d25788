/*
 * Describes a cart-backed invoice: items with quantities held in an item-to-quantity map, and
 * optional discount, shipping, tip and tax settings, together with the totals derived from them.
 * Tax can be inclusive and calculated before or after the discount. One addItem form takes an
 * autoRecalculate flag, and recalculate is a separate method. save, send and cancel report through
 * a Boolean handler with BasicErrors.
 */
package com.paypal.merchant.sdk.domain;

import com.paypal.merchant.sdk.domain.shopping.Discount;
import com.paypal.merchant.sdk.domain.shopping.Shipping;
import com.paypal.merchant.sdk.domain.shopping.Tip;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * A shopping cart and the invoice it is paid through: items and quantities, tax, discount,
 * shipping, tip and the totals worked out from them.
 */
public interface Invoice extends java.io.Serializable {

    BigDecimal getGrandTotal();

    BigDecimal getSubTotal();

    Discount getDiscount();

    void setDiscount(Discount discount);

    Shipping getShipping();

    void setShipping(Shipping shipping);

    Merchant getSeller();

    /**
     * Takes an amount together with its display name, and has no matching getter here.
     */
    void setCustomAmount(BigDecimal customAmount, String customAmountName);

    String getMemo();

    String getCardLastFour();

    String getId();

    String getAsJSON();

    void save(DefaultResponseHandler<Boolean, PPError<PPError.BasicErrors>> handler);

    void send(DefaultResponseHandler<Boolean, PPError<PPError.BasicErrors>> handler);

    void cancel(DefaultResponseHandler<Boolean, PPError<PPError.BasicErrors>> handler);

    BigDecimal getTipAmount();

    Tip getTip();

    void setTip(Tip tip);

    boolean getTaxEnabled();

    void setTaxEnabled(boolean enabled);

    BigDecimal getTaxAmount();

    void clearAllItems();

    List<InvoiceItem> getItems();

    /**
     * Quantities are BigDecimal, so fractional quantities can be held. Items are the HashMap keys,
     * so InvoiceItem's equals and hashCode decide which entries count as the same item.
     */
    HashMap<InvoiceItem, BigDecimal> getItemQuantities();

    void addItem(InvoiceItem item, BigDecimal quantityToAdd, boolean autoRecalculate);

    void addItem(InvoiceItem item, BigDecimal quantityToAdd);

    void removeItem(InvoiceItem item);

    void setQuantityForItem(InvoiceItem item, BigDecimal newQuantity);

    BigDecimal getQuantityForItem(InvoiceItem item);

    Invoice getCopy();

    boolean getTaxInclusive();

    void setTaxInclusive(boolean useInclusiveTax);

    boolean getTaxCalculatedAfterDiscount();

    void setTaxCalculatedAfterDiscount(boolean taxCalculatedAfterDiscount);

    void recalculate();

    BigDecimal getTotalOfAllQuantities();

    InvoiceItem getItemById(String itemId);

    BigDecimal getDiscountTotal();

    Status getStatus();

    String getInvoiceNumber();

    void setInvoiceNumber(String number);

    PaymentMethod getPaymentMethod();

    Date getDueDate();

    void setDueDate(Date dueDate);

    Date getInvoiceDate();

    BuyerInfo getBuyerInfo();

    void setBuyerInfo(BuyerInfo buyerInfo);

    String getBuyerEmail();

    void setBuyerEmail(String buyerEmail);

    String getReferrerCode();

    void setReferrerCode(String referrerCode);

    String getCashierId();

    void setCashierId(String cashierId);

    void addReceiptDetails(ReceiptDetails receiptDetails);

    ReceiptDetails getReceiptDetails();

    void setSoftDescriptor(String softDescriptor);

    String getSoftDescriptor();

    /**
     * There is no status setter here, so a status can be read but not assigned through this
     * interface.
     */
    enum Status {
        DRAFT,
        SAVED,
        PENDING,
        PAID,
        MARKED_AS_PAID,
        FAILURE,
        CANCELED,
        REFUNDED
    }
}
