/*
 * Drives the checkout and success screens from a cart built by checkout: home delivery with its
 * address and method, gift cards, reward points, store credit, placing the order and starting a
 * new one. Each test reads the selected order from the manager singleton, the checkout views, and
 * the data the test server records, which placeOrder and storeCreditBalance fetch. Cart
 * navigation, applying a dialog and settling come from CartJobsTest, and launching and polling
 * come from PosTestSupport.
 */
package com.bribedor.app.pos.mobile;

import static com.bribedor.app.pos.mobile.CartJobsTest.addLine;
import static com.bribedor.app.pos.mobile.CartJobsTest.apply;
import static com.bribedor.app.pos.mobile.CartJobsTest.content;
import static com.bribedor.app.pos.mobile.CartJobsTest.list;
import static com.bribedor.app.pos.mobile.CartJobsTest.openCart;
import static com.bribedor.app.pos.mobile.CartJobsTest.settle;
import static com.bribedor.app.pos.mobile.CartJobsTest.tab;
import static com.bribedor.app.pos.mobile.CartJobsTest.text;
import static com.bribedor.app.pos.mobile.PosTestSupport.clickRow;
import static com.bribedor.app.pos.mobile.PosTestSupport.dialogMessage;
import static com.bribedor.app.pos.mobile.PosTestSupport.idle;
import static com.bribedor.app.pos.mobile.PosTestSupport.launch;
import static com.bribedor.app.pos.mobile.PosTestSupport.openPos;
import static com.bribedor.app.pos.mobile.PosTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.bribedor.app.lib.model.checkout.Checkout;
import com.bribedor.app.pos.api.m2.model.POSCartItem;
import com.bribedor.app.pos.mobile.activity.MainActivity;
import com.bribedor.app.pos.mobile.fragment.CartFragment;
import com.bribedor.app.pos.mobile.fragment.CheckoutFragment;
import com.bribedor.app.pos.mobile.fragment.CheckoutSuccessFragment;
import com.bribedor.app.pos.mobile.fragment.CustomerFragment;
import com.bribedor.app.pos.mobile.fragment.GiftCartFragment;
import com.bribedor.app.pos.mobile.fragment.HomeFragment;
import com.bribedor.app.pos.mobile.fragment.RewardPointFragment;
import com.bribedor.app.pos.mobile.fragment.ShippingAddressFragment;
import com.bribedor.app.pos.mobile.fragment.ShippingMethodFragment;
import com.bribedor.app.pos.mobile.fragment.StoreCreditFragment;
import com.bribedor.app.pos.mobile.manager.BribedorManager;
import com.bribedor.app.pos.mobile.panel.ProductDetailPanel;
import com.bribedor.app.pos.mobile.view.BribedorDialogFragment;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Jobs 34 to 47 on the checkout and success screens, against a fresh stand-in for each test. The
 * customer Ann Lee (first in the stand-in's customers) has 500 reward points and 25.00 of store
 * credit; her default shipping address is in California.
 */
public class CheckoutJobsTest extends FreshStandInTest {

    /**
     * Turning delivery on picks address "2" and the courier_express method, which adds 12 to 48.71
     * for 60.71. Turning it off selects the store pickup entry, empties the shipping rates and the
     * selection, and brings the total back to 48.71.
     */
    @Test
    public void homeDeliveryOnAndOff() throws Exception {
        MainActivity main = checkout(0);
        Checkout order = order();
        switchHomeDelivery(main, true);

        assertEquals("2", order.getCustomerAddressSelection().getID());
        assertEquals("courier_express", order.getShippingSelection().getCode());
        assertEquals(48.71 + 12, order.getGrandTotal(), 0.001);
        assertEquals("$60.71", text(main, R.id.btn_checkout_price));

        switchHomeDelivery(main, false);
        assertEquals("store", order.getCustomerAddressSelection().getID());
        assertEquals(0, order.getCheckoutShipping().size());
        assertEquals(null, order.getShippingSelection());
        assertEquals(48.71, order.getGrandTotal(), 0.001);
        assertEquals("$48.71", text(main, R.id.btn_checkout_price));
    }

    /**
     * The address screen lists 2 entries. The row is found by its text with rowOf rather than by
     * position. Picking it returns to checkout with address "1" selected, and the method stays
     * courier_express.
     */
    @Test
    public void shippingAddress() throws Exception {
        MainActivity main = checkout(0);
        switchHomeDelivery(main, true);
        main.findViewById(R.id.ll_need_ship).performClick();
        idle();
        assertTrue(content(main) instanceof ShippingAddressFragment);

        RecyclerView addresses = list(main, R.id.shipping_address_list_panel);
        assertEquals(2, addresses.getAdapter().getItemCount());
        clickRow(addresses, rowOf(addresses, R.id.tv_address, "12 Oak Avenue"));
        settle();

        assertTrue(content(main) instanceof CheckoutFragment);
        assertEquals("1", order().getCustomerAddressSelection().getID());
        assertEquals("12 Oak Avenue, Springfield, Oregon, 97477, US", text(main, R.id.tv_shipping_address_detail));
        assertEquals("courier_express", order().getShippingSelection().getCode());
    }

    /**
     * Choosing row 0 of the 2 methods selects flatrate_flatrate, and the total becomes 48.71 + 15
     * = 63.71.
     */
    @Test
    public void shippingMethod() throws Exception {
        MainActivity main = checkout(0);
        switchHomeDelivery(main, true);
        main.findViewById(R.id.ll_shipping_method).performClick();
        idle();
        assertTrue(content(main) instanceof ShippingMethodFragment);

        RecyclerView methods = list(main, R.id.shipping_method_list_panel);
        assertEquals(2, methods.getAdapter().getItemCount());
        clickRow(methods, 0);
        settle();

        assertEquals("flatrate_flatrate", order().getShippingSelection().getCode());
        // 5.00 a piece for three pieces
        assertEquals(48.71 + 15, order().getGrandTotal(), 0.001);
        assertEquals("Flat rate", text(main, R.id.tv_shipping_method_detail));
    }

    /**
     * A guest checkout, so no customer is picked. The applied code takes 20 off, which brings
     * 48.71 down to 28.71.
     */
    @Test
    public void giftCard() throws Exception {
        MainActivity main = checkout(-1);
        GiftCartFragment giftCards = openDialog(main, R.id.ll_giftcard, "giftcard_dialog_fragment_tag", GiftCartFragment.class);
        applyGiftCard(giftCards, 0, "gift-20");

        assertEquals(28.71, order().getGrandTotal(), 0.001);
        assertEquals("$28.71", text(main, R.id.btn_checkout_price));
        assertEquals(20, order().getGiftCard().getUsedCodes().get(0).getAmount(), 0.001);
    }

    /**
     * The add button gives a second empty code row. The second code is used only up to the 28.71
     * still owed, so the total reaches 0.00.
     */
    @Test
    public void aSecondGiftCard() throws Exception {
        MainActivity main = checkout(-1);
        GiftCartFragment giftCards = openDialog(main, R.id.ll_giftcard, "giftcard_dialog_fragment_tag", GiftCartFragment.class);
        applyGiftCard(giftCards, 0, "GIFT-20");
        giftCards.getView().findViewById(R.id.im_add_giftcard).performClick();
        idle();
        assertEquals(2, giftList(giftCards).getAdapter().getItemCount());

        applyGiftCard(giftCards, 1, "GIFT-50");
        assertEquals(2, order().getGiftCard().getUsedCodes().size());
        assertEquals(28.71, order().getGiftCard().getUsedCodes().get(1).getAmount(), 0.001);
        assertEquals(0, order().getGrandTotal(), 0.001);
        assertEquals("$0.00", text(main, R.id.btn_checkout_price));
    }

    /**
     * Using 300 points takes 3.00 off, from 48.71 to 45.71. Clicking the swipe-delete view removes
     * them, hides the detail row and restores 48.71. The reopened dialog shows 0.00, so the
     * removal also resets the dialog's value.
     */
    @Test
    public void rewardPointsAndTheirRemoval() throws Exception {
        MainActivity main = checkout(0);
        RewardPointFragment points = openDialog(main, R.id.ll_reward_point, "reward_point_dialog_fragment_tag", RewardPointFragment.class);
        ((EditText) points.getView().findViewById(R.id.edt_use_point)).setText("300");
        apply(dialog(main, "reward_point_dialog_fragment_tag"));

        assertEquals(300, order().getRewardPoint().getAmount(), 0.001);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_reward_point_detail).getVisibility());
        assertEquals("300", text(main, R.id.tv_reward_point_detail));
        // 100 points are worth 1.00
        assertEquals(45.71, order().getGrandTotal(), 0.001);
        assertEquals("$45.71", text(main, R.id.btn_checkout_price));

        main.findViewById(R.id.ll_reward_point_swipe_delete).performClick();
        settle();
        assertEquals(0, order().getRewardPoint().getAmount(), 0.001);
        assertEquals(View.GONE, main.findViewById(R.id.ll_reward_point_detail).getVisibility());
        assertEquals("$48.71", text(main, R.id.btn_checkout_price));
        points = openDialog(main, R.id.ll_reward_point, "reward_point_dialog_fragment_tag", RewardPointFragment.class);
        assertEquals("0.00", ((EditText) points.getView().findViewById(R.id.edt_use_point)).getText().toString());
    }

    /**
     * Store credit of 10 shows as $10.00. After placing, the server records one payment with the
     * storecredit code, and the customer's balance drops from 25 to 15.
     */
    @Test
    public void storeCreditPaysTheOrder() throws Exception {
        MainActivity main = checkout(0);
        applyStoreCredit(main, "10");
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_store_credit_detail).getVisibility());
        assertEquals("$10.00", text(main, R.id.tv_store_credit_detail));

        Map<String, Object> placed = placeOrder(main);
        assertEquals(1, payments(placed).size());
        assertEquals("storecredit", payments(placed).get(0).get("code"));
        assertEquals(15.0, storeCreditBalance("1"), 0.001);
    }

    /**
     * Going back to the cart and on to checkout again keeps the applied credit in the order, and
     * the credit still reaches the placed order's payments.
     */
    @Test
    public void storeCreditStaysWhenTheCheckoutOpensAgain() throws Exception {
        MainActivity main = checkout(0);
        applyStoreCredit(main, "10");
        main.findViewById(R.id.rl_checkout_back).performClick();
        idle();
        assertTrue(content(main) instanceof CartFragment);

        main.findViewById(R.id.rl_checkout).performClick();
        idle();
        assertTrue(content(main) instanceof CheckoutFragment);
        assertEquals("$10.00", text(main, R.id.tv_store_credit_detail));
        assertEquals("storecredit", payments(placeOrder(main)).get(0).get("code"));
    }

    /**
     * After removal the dialog reopens at 0.00 and is dismissed without applying. The order then
     * goes through with cashpayment alone, and the balance stays at 25.
     */
    @Test
    public void storeCreditRemovedLeavesTheDefaultPayment() throws Exception {
        MainActivity main = checkout(0);
        applyStoreCredit(main, "10");
        main.findViewById(R.id.ll_store_credit_swipe_delete).performClick();
        idle();
        assertEquals(View.GONE, main.findViewById(R.id.ll_store_credit_detail).getVisibility());
        StoreCreditFragment credit = openDialog(main, R.id.ll_store_credit, "store_credit_dialog_fragment_tag", StoreCreditFragment.class);
        assertEquals("0.00", ((EditText) credit.getView().findViewById(R.id.edt_use_credit)).getText().toString());
        dialog(main, "store_credit_dialog_fragment_tag").dismiss();

        Map<String, Object> placed = placeOrder(main);
        assertEquals(1, payments(placed).size());
        assertEquals("cashpayment", payments(placed).get(0).get("code"));
        assertEquals(25.0, storeCreditBalance("1"), 0.001);
    }

    /**
     * The back press on the success screen leaves that screen in place. The note, status, total
     * and single cash payment of 48.71 are all read from the server's record of the order.
     */
    @Test
    public void placeTheOrderWithTheDefaultPaymentAndANote() throws Exception {
        MainActivity main = checkout(-1);
        ((EditText) main.findViewById(R.id.edt_note)).setText("Gift wrap, please");
        Map<String, Object> placed = placeOrder(main);

        assertTrue(content(main) instanceof CheckoutSuccessFragment);
        main.onBackPressed();
        idle();
        assertTrue(content(main) instanceof CheckoutSuccessFragment);
        assertEquals("000000006", placed.get("increment_id"));
        assertEquals("000000006", order().getOrderSuccess().getIncrementId());
        assertEquals("Gift wrap, please", placed.get("note"));
        assertEquals("complete", placed.get("status"));
        assertEquals(48.71, ((Number) placed.get("base_grand_total")).doubleValue(), 0.001);
        assertEquals("cashpayment", payments(placed).get(0).get("code"));
        assertEquals(48.71, ((Number) payments(placed).get(0).get("amount")).doubleValue(), 0.001);
    }

    /**
     * The configurable product at 29 has one option row, Size. Clicking child 2 of that row picks
     * the value the cart line stores as size L, and the placed order's first item carries the same
     * options map.
     */
    @Test
    public void theOptionChosenForAConfigurableProductReachesTheOrder() throws Exception {
        MainActivity main = CatalogJobsTest.openHome();
        ProductDetailPanel panel = CatalogJobsTest.openProduct(main, 29, false);
        assertEquals(Arrays.asList("Size"), CatalogJobsTest.optionNames(panel));
        CatalogJobsTest.optionRow(panel, 0).getChildAt(2).performClick();
        panel.findViewById(R.id.btn_add_to_cart).performClick();
        idle();
        openCart(main);
        assertEquals("L", ((POSCartItem) order().getCartItem().get(0)).toJSON().optJSONObject("options").optString("size"));

        main.findViewById(R.id.rl_checkout).performClick();
        idle();
        Map<?, ?> line = (Map<?, ?>) ((List<?>) placeOrder(main).get("items")).get(0);
        assertEquals("{size=L}", String.valueOf(line.get("options")));
    }

    /**
     * A customer with no saved address falls back to the store entry, and placing the order still
     * completes.
     */
    @Test
    public void aCustomerWithoutAnAddressPicksUpAtTheStore() throws Exception {
        // Carla Diaz, third in the list, has no address
        MainActivity main = checkout(2);
        assertEquals("Carla Diaz", order().getCustomer().getName());
        assertEquals("store", order().getCustomerAddressSelection().getID());

        Map<String, Object> placed = placeOrder(main);
        assertEquals("Carla Diaz", placed.get("customer_name"));
        assertEquals("complete", placed.get("status"));
    }

    /**
     * The success toolbar holds the order number, and the email field starts with the customer's
     * address. After the field is edited, sending shows a confirmation alert and the server
     * records the edited address under receipt_emails.
     */
    @Test
    public void successScreenEmailsTheReceipt() throws Exception {
        MainActivity main = checkout(0);
        Map<String, Object> placed = placeOrder(main);

        assertTrue(text(main, R.id.tv_toolbar_order_id).contains("000000006"));
        assertEquals("ann.lee@example.com", text(main, R.id.edt_email));
        ((EditText) main.findViewById(R.id.edt_email)).setText("ann@home.example");
        main.findViewById(R.id.im_send_email).performClick();

        assertEquals("The receipt of order #000000006 will be sent to ann@home.example.", alertMessage());
        assertEquals("[ann@home.example]", String.valueOf(placed.get("receipt_emails")));
    }

    /**
     * The new-order button returns to home with a different, empty order selected, and the placed
     * order is no longer in the manager's list of orders.
     */
    @Test
    public void aNewOrderAfterSuccess() throws Exception {
        MainActivity main = checkout(-1);
        Checkout placedOrder = order();
        placeOrder(main);

        main.findViewById(R.id.rl_new_order).performClick();
        idle();
        assertTrue(content(main) instanceof HomeFragment);
        assertNotSame(placedOrder, order());
        assertEquals(0, order().getCartItem().size());
        assertTrue(!BribedorManager.getIntance().getListMultiOrder().contains(placedOrder));
        assertEquals("$0.00", text(main, R.id.btn_price));
    }

    static Checkout order() {
        return BribedorManager.getIntance().getSelectOrder();
    }

    /**
     * The checkout screen of a cart with a mug at 20 (twice) and a pen at 5, for the customer at
     * the position in the customer list (-1: the guest).
     */
    static MainActivity checkout(int customer) throws Exception {
        MainActivity main = openPos(launch());
        addLine("p-mug", "Mug", 2, 20);
        addLine("p-pen", "Pen", 1, 5);
        openCart(main);
        // A negative position skips customer selection and leaves the guest on the order.
        if (customer >= 0) {
            main.findViewById(R.id.rl_cart_customer).performClick();
            idle();
            assertTrue(content(main) instanceof CustomerFragment);
            // a click while the list loads its next page finds no row: it is tried again
            waitUntil(() -> {
                // The screen is checked on each poll: after a click that lands, the customer
                // screen closes and the cart returns, which ends the wait.
                if (content(main) instanceof CustomerFragment
                        && list(main, R.id.customer_list_panel).getAdapter().getItemCount() > customer) {
                    clickRow(list(main, R.id.customer_list_panel), customer);
                }
                return content(main) instanceof CartFragment;
            });
            settle();
        }
        // This button id opens checkout from the cart; placeOrder later clicks the same id on the
        // checkout screen to place the order.
        main.findViewById(R.id.rl_checkout).performClick();
        idle();
        assertTrue(content(main) instanceof CheckoutFragment);
        return main;
    }

    static void switchHomeDelivery(MainActivity main, boolean on) {
        ((CompoundButton) main.findViewById(R.id.sw_home_delivery)).setChecked(on);
        settle();
    }

    /** The position of the row whose text view starts with the text. */
    static int rowOf(RecyclerView list, int id, String text) {
        // Scans adapter positions in order and returns the first whose text begins with the given
        // text. Holders are read directly, so the rows must already be laid out. An AssertionError
        // naming the text is thrown when nothing matches.
        for (int row = 0; row < list.getAdapter().getItemCount(); row++) {
            if (((TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(id)).getText().toString()
                    .startsWith(text)) {
                return row;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** The message of the alert that shows next (a progress dialog may show before it). */
    static String alertMessage() {
        // Polls until the current dialog is an AlertDialog that is showing, which passes over a
        // progress dialog shown first.
        waitUntil(() -> PosTestSupport.dialog() instanceof AlertDialog && PosTestSupport.dialog().isShowing());
        return dialogMessage();
    }

    static BribedorDialogFragment dialog(MainActivity main, String tag) {
        // Returns null when no fragment has the tag; the cast expects the app's own dialog
        // fragment class.
        return (BribedorDialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    static <T extends Fragment> T openDialog(MainActivity main, int row, String tag, Class<T> type) {
        main.findViewById(row).performClick();
        idle();
        // tab picks the fragment of the given type out of the opened dialog.
        return tab(dialog(main, tag), type);
    }

    static RecyclerView giftList(GiftCartFragment giftCards) {
        RecyclerView list = (RecyclerView) giftCards.getView().findViewById(R.id.giftcard_list_panel);
        // measure(0, 0) passes UNSPECIFIED specs, and the 480 by 2000 layout then gives every row
        // room, so holders exist for giftRow.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        return list;
    }

    static View giftRow(GiftCartFragment giftCards, int position) {
        // Goes through giftList, so the list is laid out again on every call and a row added by
        // the add button can be found.
        return giftList(giftCards).findViewHolderForAdapterPosition(position).itemView;
    }

    static void applyGiftCard(GiftCartFragment giftCards, int position, String code) {
        ((EditText) giftRow(giftCards, position).findViewById(R.id.edt_giftcard_code)).setText(code);
        giftRow(giftCards, position).findViewById(R.id.btn_apply).performClick();
        View loading = giftCards.getView().findViewById(R.id.rl_loading);
        // Applying a code runs a request. The loading overlay going back to GONE marks its end,
        // before the order is read.
        waitUntil(() -> loading.getVisibility() == View.GONE);
        idle();
    }

    static void applyStoreCredit(MainActivity main, String amount) {
        StoreCreditFragment credit = openDialog(main, R.id.ll_store_credit, "store_credit_dialog_fragment_tag", StoreCreditFragment.class);
        ((EditText) credit.getView().findViewById(R.id.edt_use_credit)).setText(amount);
        apply(dialog(main, "store_credit_dialog_fragment_tag"));
    }

    /** Places the order and returns it as the stand-in's orders list shows it. */
    static Map<String, Object> placeOrder(MainActivity main) {
        main.findViewById(R.id.rl_checkout).performClick();
        // The wait ends when the success screen is shown, and settle lets the screen finish before
        // the server data is read.
        waitUntil(() -> content(main) instanceof CheckoutSuccessFragment);
        settle();
        // Reads entry 0 of the server's orders data; these tests place one order each, so that
        // entry is the order just placed.
        return PosTestSupport.server().<List<Map<String, Object>>>data("orders").get(0);
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> payments(Map<String, Object> order) {
        // The payments entry is a list of maps, one per payment, each holding the code and amount
        // that the tests read.
        return (List<Map<String, Object>>) order.get("payments");
    }

    @SuppressWarnings("unchecked")
    static double storeCreditBalance(String customerId) {
        // The balances map is keyed by customer id as a string, and the store credit tests look up
        // id "1".
        Map<String, Object> balances = (Map<String, Object>) PosTestSupport.server()
                .<Map<String, Object>>data("store_credit").get("balances");
        return ((Number) balances.get(customerId)).doubleValue();
    }
}
