/*
 * Wraps a checkout quote's JSON. Line items, totals, customer, addresses, shipping and payment
 * methods, plugins and the resulting order each sit under their own key as nested models, while
 * amounts and flags are plain fields. Lists are read as typed child models, and single choices are
 * written back with setChild. The same object therefore carries both the options on offer and the
 * choices made.
 */
package com.bribedor.app.pos.api.m2.model;

import com.bribedor.app.lib.model.checkout.Checkout;
import com.bribedor.app.lib.model.checkout.CheckoutPayment;
import com.bribedor.app.lib.model.checkout.CheckoutShipping;
import com.bribedor.app.lib.model.checkout.CheckoutTotals;
import com.bribedor.app.lib.model.checkout.cart.CartItem;
import com.bribedor.app.lib.model.customer.Customer;
import com.bribedor.app.lib.model.customer.CustomerAddress;
import com.bribedor.app.lib.model.plugins.GiftCardRespone;
import com.bribedor.app.lib.model.plugins.RewardPoint;
import com.bribedor.app.lib.model.plugins.StoreCredit;
import com.bribedor.app.lib.model.sales.Order;

import java.util.List;

import org.json.JSONObject;

public class POSCheckout extends POSModel implements Checkout {

    public POSCheckout(JSONObject data) {
        super(data);
    }

    @Override
    public int getIndexCheckout() {
        // The checkout's index is kept in the JSON under index, so it stays with the data.
        return getInt("index");
    }

    @Override
    public void setIndexCheckout(int indexCheckout) {
        put("index", indexCheckout);
    }

    @Override
    public String getCreateAt() {
        return getString("created_at");
    }

    public void setCreateAt(String createAt) {
        put("created_at", createAt);
    }

    @Override
    public void setStoreId(int storeId) {
        put("store_id", storeId);
    }

    @Override
    public Customer getCustomer() {
        return getChild("customer", POSCustomer.class);
    }

    @Override
    public void setCustomer(Customer customer) {
        setChild("customer", customer);
    }

    @Override
    public void setCustomerID(String customerID) {
        // Writes only customer_id. The nested customer set by setCustomer sits under its own key,
        // and the two are not kept in step.
        put("customer_id", customerID);
    }

    @Override
    public List<CartItem> getCartItem() {
        // Items come from the items array as POSCartItem models.
        return getChildren("items", POSCartItem.class);
    }

    @Override
    public List<CheckoutTotals> getTotals() {
        return getChildren("totals", POSCheckoutTotals.class);
    }

    @Override
    public float getGrandTotal() {
        // Grand total, subtotal, discount and item quantity are each read from their own field;
        // none is worked out from the items here.
        return getFloat("grand_total");
    }

    @Override
    public float getSubTotal() {
        return getFloat("subtotal");
    }

    @Override
    public float getDiscountTotal() {
        return getFloat("discount");
    }

    /**
     * The total quantity is a float because item quantities are floats.
     */
    @Override
    public float getTotalCartQty() {
        return getFloat("items_qty");
    }

    @Override
    public int getRewardPointEarnPointValue() {
        return getInt("reward_points_earn");
    }

    @Override
    public void setBillingAddressSelection(CustomerAddress billingAddress) {
        // Billing uses billing_address and shipping uses shipping_address, even though the
        // shipping accessors are named after the customer address.
        setChild("billing_address", billingAddress);
    }

    public CustomerAddress getBillingAddressSelection() {
        return getChild("billing_address", POSCustomerAddress.class);
    }

    @Override
    public CustomerAddress getCustomerAddressSelection() {
        return getChild("shipping_address", POSCustomerAddress.class);
    }

    @Override
    public void setCustomerAddressSelection(CustomerAddress shippingAddress) {
        setChild("shipping_address", shippingAddress);
    }

    /**
     * Billing and shipping have separate flags, and each one chooses the store address on its own.
     */
    @Override
    public void setUseBillingStoreAddress(boolean useStoreAddress) {
        put("use_billing_store_address", useStoreAddress);
    }

    @Override
    public void setUseShippingStoreAddress(boolean useStoreAddress) {
        put("use_shipping_store_address", useStoreAddress);
    }

    @Override
    public boolean isHomeDelivery() {
        return getBoolean("home_delivery");
    }

    @Override
    public void setHomeDelivery(boolean homeDelivery) {
        put("home_delivery", homeDelivery);
    }

    @Override
    public List<CheckoutShipping> getCheckoutShipping() {
        // The methods on offer are in shipping_methods; the chosen one is a single object under
        // shipping_method.
        return getChildren("shipping_methods", POSCheckoutShipping.class);
    }

    @Override
    public CheckoutShipping getShippingSelection() {
        return getChild("shipping_method", POSCheckoutShipping.class);
    }

    @Override
    public void setShippingSelection(CheckoutShipping shipping) {
        setChild("shipping_method", shipping);
    }

    @Override
    public List<CheckoutPayment> getCheckoutPayment() {
        // Payment methods are only read as a list; this class holds no single chosen payment.
        return getChildren("payment_methods", POSCheckoutPayment.class);
    }

    @Override
    public RewardPoint getRewardPoint() {
        return getChild("reward_point", POSRewardPoint.class);
    }

    @Override
    public StoreCredit getStoreCredit() {
        return getChild("store_credit", POSStoreCredit.class);
    }

    @Override
    public void setStoreCredit(StoreCredit storeCredit) {
        setChild("store_credit", storeCredit);
    }

    @Override
    public GiftCardRespone getGiftCard() {
        // The gift card comes back as the response type POSGiftCardRespone, not as a POSGiftCard.
        return getChild("gift_card", POSGiftCardRespone.class);
    }

    @Override
    public String getNote() {
        return getString("note");
    }

    @Override
    public void setNote(String note) {
        put("note", note);
    }

    @Override
    public Order getOrderSuccess() {
        // The placed order sits under order and is read as a POSOrder.
        return getChild("order", POSOrder.class);
    }

    @Override
    public void setOrderSuccess(Order order) {
        setChild("order", order);
    }
}
