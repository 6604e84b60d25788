/*
 * Declares the readable and writable state of a checkout: cart items and totals, the customer and
 * address selections, shipping and payment lists with a shipping selection, reward points, store
 * credit, gift card, a note and an order. It declares no behaviour, so implementations decide how
 * the values are filled. Several values are one-way: the billing address, store ID and customer ID
 * can only be set, and the totals, lists and reward values can only be read.
 */
package com.bribedor.app.lib.model.checkout;

import com.bribedor.app.lib.model.Model;
import com.bribedor.app.lib.model.checkout.cart.CartItem;
import com.bribedor.app.lib.model.customer.Customer;
import com.bribedor.app.lib.model.customer.CustomerAddress;
import com.bribedor.app.lib.model.plugins.GiftCardRespone;
import com.bribedor.app.lib.model.plugins.RewardPoint;
import com.bribedor.app.lib.model.plugins.StoreCredit;
import com.bribedor.app.lib.model.sales.Order;

import java.util.List;

/**
 * An open order (quote) of the point of sale; services update it in place, so one instance
 * stands for one order slot.
 */
public interface Checkout extends Model {

    /**
     * Index of this checkout, the only number that can be both read and set.
     */
    int getIndexCheckout();

    void setIndexCheckout(int indexCheckout);

    String getCreateAt();

    void setStoreId(int storeId);

    Customer getCustomer();

    void setCustomer(Customer customer);

    void setCustomerID(String customerID);

    List<CartItem> getCartItem();

    List<CheckoutTotals> getTotals();

    float getGrandTotal();

    float getSubTotal();

    float getDiscountTotal();

    float getTotalCartQty();

    int getRewardPointEarnPointValue();

    /**
     * The billing address has only a setter, while the other address is set and read through the
     * customer address selection.
     */
    void setBillingAddressSelection(CustomerAddress billingAddress);

    CustomerAddress getCustomerAddressSelection();

    void setCustomerAddressSelection(CustomerAddress shippingAddress);

    void setUseBillingStoreAddress(boolean useStoreAddress);

    void setUseShippingStoreAddress(boolean useStoreAddress);

    boolean isHomeDelivery();

    void setHomeDelivery(boolean homeDelivery);

    List<CheckoutShipping> getCheckoutShipping();

    CheckoutShipping getShippingSelection();

    void setShippingSelection(CheckoutShipping shipping);

    List<CheckoutPayment> getCheckoutPayment();

    RewardPoint getRewardPoint();

    StoreCredit getStoreCredit();

    void setStoreCredit(StoreCredit storeCredit);

    GiftCardRespone getGiftCard();

    String getNote();

    void setNote(String note);

    Order getOrderSuccess();

    void setOrderSuccess(Order order);
}
