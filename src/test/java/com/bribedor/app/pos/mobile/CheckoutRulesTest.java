/*
 * Robolectric tests that drive the POS main activity through the cart and checkout screens and
 * check each refusal. The refusals covered are an empty cart, the caps on line and cart discounts,
 * the server's refusals of coupons, gift cards, store credit and a delivery with no shipping
 * method, and the local checks on reward points and the receipt email. Each test builds its start
 * with shared helpers such as cartWithTwoLines or checkout, acts on views by id, then asserts on a
 * dialog, a toast, a field error or the selected order. A server answer is awaited with waitUntil
 * on the latest toast, and idle then lets the main looper run whatever that answer posted.
 */
package com.bribedor.app.pos.mobile;

import static com.bribedor.app.pos.mobile.CartJobsTest.addLine;
import static com.bribedor.app.pos.mobile.CartJobsTest.cartWithTwoLines;
import static com.bribedor.app.pos.mobile.CartJobsTest.content;
import static com.bribedor.app.pos.mobile.CartJobsTest.list;
import static com.bribedor.app.pos.mobile.CartJobsTest.openCart;
import static com.bribedor.app.pos.mobile.CartJobsTest.openCartDiscount;
import static com.bribedor.app.pos.mobile.CartJobsTest.openLine;
import static com.bribedor.app.pos.mobile.CartJobsTest.settle;
import static com.bribedor.app.pos.mobile.CartJobsTest.showTab;
import static com.bribedor.app.pos.mobile.CartJobsTest.tab;
import static com.bribedor.app.pos.mobile.CheckoutJobsTest.alertMessage;
import static com.bribedor.app.pos.mobile.CheckoutJobsTest.applyGiftCard;
import static com.bribedor.app.pos.mobile.CheckoutJobsTest.applyStoreCredit;
import static com.bribedor.app.pos.mobile.CheckoutJobsTest.checkout;
import static com.bribedor.app.pos.mobile.CheckoutJobsTest.giftRow;
import static com.bribedor.app.pos.mobile.CheckoutJobsTest.openDialog;
import static com.bribedor.app.pos.mobile.CheckoutJobsTest.order;
import static com.bribedor.app.pos.mobile.CheckoutJobsTest.payments;
import static com.bribedor.app.pos.mobile.CheckoutJobsTest.placeOrder;
import static com.bribedor.app.pos.mobile.CheckoutJobsTest.rowOf;
import static com.bribedor.app.pos.mobile.CheckoutJobsTest.storeCreditBalance;
import static com.bribedor.app.pos.mobile.CheckoutJobsTest.switchHomeDelivery;
import static com.bribedor.app.pos.mobile.PosTestSupport.clickRow;
import static com.bribedor.app.pos.mobile.PosTestSupport.dialogMessage;
import static com.bribedor.app.pos.mobile.PosTestSupport.idle;
import static com.bribedor.app.pos.mobile.PosTestSupport.launch;
import static com.bribedor.app.pos.mobile.PosTestSupport.openPos;
import static com.bribedor.app.pos.mobile.PosTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.bribedor.app.pos.api.m2.model.POSCustomerAddress;
import com.bribedor.app.pos.mobile.activity.MainActivity;
import com.bribedor.app.pos.mobile.fragment.CartItemDiscountFragment;
import com.bribedor.app.pos.mobile.fragment.CheckoutFragment;
import com.bribedor.app.pos.mobile.fragment.CouponCodeFragment;
import com.bribedor.app.pos.mobile.fragment.CustomDiscountFragment;
import com.bribedor.app.pos.mobile.fragment.GiftCartFragment;
import com.bribedor.app.pos.mobile.fragment.HomeFragment;
import com.bribedor.app.pos.mobile.fragment.RewardPointFragment;
import com.bribedor.app.util.ConfigUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/**
 * The rules and refusals that the cart and checkout jobs rest on: the discount cap of the
 * configuration, the server's coupon, gift card, store credit and delivery checks, and the caps the
 * screens put on amounts.
 */
public class CheckoutRulesTest extends FreshStandInTest {

    @Test
    public void anEmptyCartDoesNotOpen() {
        MainActivity main = openPos(launch());
        // With nothing in the order, the add-to-cart button opens a dialog instead of moving on to
        // the cart.
        main.findViewById(R.id.rl_add_to_cart).performClick();

        assertEquals(main.getString(R.string.err_checkout_add_item), dialogMessage());
        // The content frame still holds the home fragment, so the refusal leaves the screen where
        // it was.
        assertTrue(content(main) instanceof HomeFragment);
    }

    @Test
    public void aLineDiscountIsCappedByTheMaximumDiscount() throws Exception {
        MainActivity main = cartWithTwoLines();
        showTab(openLine(main, 0), 1);
        // The line dialog is found by its fragment tag, and the discount fragment is the one in
        // tab 1 shown just above.
        EditText amount = (EditText) tab(CheckoutJobsTest.dialog(main, "cart_item_dialog_fragment_tag"),
                CartItemDiscountFragment.class).getView().findViewById(R.id.edt_cart_item_discount_amount);
        // The field clamps the typed value as soon as it is set, so the text can be read back at
        // once without idling.
        amount.setText("15");

        // 50 % of 20.00
        assertEquals("$10.00", amount.getText().toString());
        // The error names the capped amount, formatted as currency like the field's text.
        assertEquals(main.getString(R.string.err_discount, "$10.00"), String.valueOf(amount.getError()));
    }

    @Test
    public void aCartDiscountIsCappedByTheMaximumDiscount() throws Exception {
        MainActivity main = cartWithTwoLines();
        View discount = openCartDiscount(main, CustomDiscountFragment.class).getView();
        EditText amount = (EditText) discount.findViewById(R.id.edt_custom_discount_amount);
        // In amount mode 40 exceeds half of the 48.71 grand total, which is 24.355, and the field
        // shows 24.35.
        amount.setText("40");
        // 50 % of the grand total 48.71
        assertEquals("24.35", amount.getText().toString());

        // Switching to percent mode makes the same field hold a percentage, so the cap becomes 50
        // instead of an amount.
        discount.findViewById(R.id.btn_amount_percent).performClick();
        amount.setText("80");
        assertEquals("50.00", amount.getText().toString());
        // The percent-mode error names the maximum percent, 50, not an amount.
        assertEquals(main.getString(R.string.custom_discount_maximum_discount_percent, "50"), String.valueOf(amount.getError()));
    }

    @Test
    public void theServerRefusesAnUnknownCoupon() throws Exception {
        MainActivity main = cartWithTwoLines();
        // checkCoupon returns only after the server's answer has raised a toast.
        checkCoupon(main, "NOPE");

        assertEquals("The coupon code \"NOPE\" is not valid.", ShadowToast.getTextOfLatestToast());
        // A refused code adds no discount to the order.
        assertEquals(0, order().getDiscountTotal(), 0.001);
        // The discount icon stays visible after the refusal.
        assertEquals(View.VISIBLE, main.findViewById(R.id.im_discount).getVisibility());
    }

    @Test
    public void theServerRefusesACouponBelowItsSubtotal() throws Exception {
        MainActivity main = openPos(launch());
        // The one line keeps the subtotal below the $30.00 that the refusal message names.
        addLine("p-pen", "Pen", 1, 5);
        openCart(main);
        checkCoupon(main, "FIVEOFF");

        assertEquals("The coupon code \"FIVEOFF\" needs a subtotal of at least $30.00.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, order().getDiscountTotal(), 0.001);
    }

    @Test
    public void aGiftCardPaysNoMoreThanItsBalance() throws Exception {
        MainActivity main = checkout(-1);
        GiftCartFragment giftCards = openDialog(main, R.id.ll_giftcard, "giftcard_dialog_fragment_tag", GiftCartFragment.class);
        // The first apply on row 0 validates the code and fills the row's amount field.
        applyGiftCard(giftCards, 0, "GIFT-20");

        EditText amount = (EditText) giftRow(giftCards, 0).findViewById(R.id.edt_giftcard_amount);
        // 30 is more than the card's 20.00 balance, so the field rewrites it to 20.00.
        amount.setText("30");
        assertEquals("20.00", amount.getText().toString());
        // Applying again books the capped amount, which is 20, so the grand total drops from 48.71
        // to 28.71.
        applyGiftCard(giftCards, 0, "GIFT-20");
        assertEquals(20, order().getGiftCard().getUsedCodes().get(0).getAmount(), 0.001);
        assertEquals(28.71, order().getGrandTotal(), 0.001);
    }

    @Test
    public void theServerRefusesUnknownAndUsedUpGiftCards() throws Exception {
        MainActivity main = checkout(-1);
        GiftCartFragment giftCards = openDialog(main, R.id.ll_giftcard, "giftcard_dialog_fragment_tag", GiftCartFragment.class);
        // Both refusals come from the server, and each replaces the latest toast.
        applyGiftCard(giftCards, 0, "GIFT-99");
        assertEquals("The gift card \"GIFT-99\" is not valid.", ShadowToast.getTextOfLatestToast());

        applyGiftCard(giftCards, 0, "GIFT-USED");
        assertEquals("The gift card \"GIFT-USED\" has no balance left.", ShadowToast.getTextOfLatestToast());
        // Neither refused code is kept on the order, and the total stays at 48.71.
        assertEquals(0, order().getGiftCard().getUsedCodes().size());
        assertEquals(48.71, order().getGrandTotal(), 0.001);
    }

    @Test
    public void rewardPointsAreCappedByTheBalance() throws Exception {
        MainActivity main = checkout(0);
        RewardPointFragment points = openDialog(main, R.id.ll_reward_point, "reward_point_dialog_fragment_tag", RewardPointFragment.class);
        EditText use = (EditText) points.getView().findViewById(R.id.edt_use_point);
        // 800 points exceed the customer's 500, so the field rewrites itself to 500 and sets the
        // err_reward_point error.
        use.setText("800");

        assertEquals("500", use.getText().toString());
        assertEquals(main.getString(R.string.err_reward_point, "500"), String.valueOf(use.getError()));
    }

    @Test
    public void aGuestHasNoPointsNorStoreCredit() throws Exception {
        MainActivity main = checkout(-1);

        // With checkout(-1) the reward point and store credit rows are hidden, while the gift card
        // row stays visible.
        assertEquals(View.GONE, main.findViewById(R.id.ll_reward_point).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.ll_store_credit).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_giftcard).getVisibility());
    }

    @Test
    public void theServerRefusesMoreStoreCreditThanTheBalance() throws Exception {
        MainActivity main = checkout(0);
        // 40 of store credit is asked for against a balance of 25, and the refusal only comes when
        // the checkout button is pressed.
        applyStoreCredit(main, "40");
        main.findViewById(R.id.rl_checkout).performClick();

        waitUntil(() -> "The customer's store credit is only $25.00.".equals(ShadowToast.getTextOfLatestToast()));
        idle();
        // After the refusal the checkout screen stays open.
        assertTrue(content(main) instanceof CheckoutFragment);
        // The balance of customer "1" is still 25, so nothing was taken.
        assertEquals(25.0, storeCreditBalance("1"), 0.001);
    }

    @Test
    public void deliveryNeedsAShippingMethodAndARetryPaysOnce() throws Exception {
        MainActivity main = checkout(1);
        // Home delivery is switched on before the order is placed.
        switchHomeDelivery(main, true);
        // no shipping method serves the customer's address in the United Kingdom
        assertEquals(0, order().getCheckoutShipping().size());
        // Without a shipping method the server refuses the order and shows a toast instead of
        // placing it.
        main.findViewById(R.id.rl_checkout).performClick();
        waitUntil(() -> "Choose a shipping method for the delivery.".equals(ShadowToast.getTextOfLatestToast()));
        idle();

        // With delivery switched off the same checkout is retried.
        switchHomeDelivery(main, false);
        Map<String, Object> placed = placeOrder(main);
        assertEquals("bob.marsh@example.com", placed.get("customer_email"));
        // The placed order holds a single payment of the full 48.71, so the refused first attempt
        // left no payment behind.
        assertEquals(1, payments(placed).size());
        assertEquals(48.71, ((Number) placed.get("total_paid")).doubleValue(), 0.001);
    }

    @Test
    public void pickupStaysAtTheStoreAfterTheAddressList() throws Exception {
        MainActivity main = checkout(-1);
        POSCustomerAddress home = new POSCustomerAddress(new JSONObject(
                "{\"id\": \"guest-home\", \"street1\": \"9 Elm Road\", \"city\": \"Portland\", \"country_id\": \"US\"}"));
        // a second address of the guest, where the add-address screen puts it (job 23)
        ConfigUtil.getCustomerGuest().getAddress().add(home);
        switchHomeDelivery(main, true);
        // The shipping row opens the address list, where the row whose text is the new street is
        // tapped.
        main.findViewById(R.id.ll_need_ship).performClick();
        idle();
        RecyclerView addresses = list(main, R.id.shipping_address_list_panel);
        clickRow(addresses, rowOf(addresses, R.id.tv_address, "9 Elm Road"));
        settle();
        assertEquals("guest-home", order().getCustomerAddressSelection().getID());

        // Switching delivery off puts the selection back on the address whose ID is "store".
        switchHomeDelivery(main, false);
        assertEquals("store", order().getCustomerAddressSelection().getID());
        // The store address is still first in the guest's list after a second address was added.
        assertEquals("store", ConfigUtil.getCustomerGuest().getAddress().get(0).getID());
    }

    @Test
    public void aReceiptNeedsAnEmailAddress() throws Exception {
        MainActivity main = checkout(-1);
        Map<String, Object> placed = placeOrder(main);
        ((EditText) main.findViewById(R.id.edt_email)).setText("not-an-address");
        main.findViewById(R.id.im_send_email).performClick();

        assertEquals(main.getString(R.string.err_send_email), alertMessage());
        // The placed order has no receipt_emails entry after the refusal.
        assertEquals(null, placed.get("receipt_emails"));
    }

    /**
     * Opens the coupon tab of the cart discount, types the code, presses check and waits until a
     * toast appears.
     */
    private static void checkCoupon(MainActivity main, String code) {
        View coupon = openCartDiscount(main, CouponCodeFragment.class).getView();
        ((EditText) coupon.findViewById(R.id.edt_coupon_code_name)).setText(code);
        // The toast shadow is reset first, so the wait below can only end on a toast raised by
        // this check.
        ShadowToast.reset();
        coupon.findViewById(R.id.btn_check).performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // idle runs what the answer posted after the toast, such as updates to the order and
        // discount views.
        idle();
    }
}
