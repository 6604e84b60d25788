/*
 * Drives the POS cart screen in Robolectric through real clicks, then checks both the selected
 * order held by the manager singleton and the text the screen shows. Each test starts from
 * cartWithTwoLines: a mug at 20 twice and a pen at 5, a subtotal of 45. Edit dialogs build their
 * pages only after layOut, and apply and settle wait until the loading dialog is gone before
 * totals are read. With the 8.25 % tax, each grand total is the subtotal times 1.0825, rounded to
 * cents.
 */
package com.bribedor.app.pos.mobile;

import static com.bribedor.app.pos.mobile.PosTestSupport.clickRow;
import static com.bribedor.app.pos.mobile.PosTestSupport.idle;
import static com.bribedor.app.pos.mobile.PosTestSupport.launch;
import static com.bribedor.app.pos.mobile.PosTestSupport.openPos;
import static com.bribedor.app.pos.mobile.PosTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.TextView;

import com.bribedor.app.lib.model.checkout.Checkout;
import com.bribedor.app.lib.model.checkout.cart.CartItem;
import com.bribedor.app.lib.service.ServiceFactory;
import com.bribedor.app.lib.service.checkout.CartService;
import com.bribedor.app.pos.api.m2.model.POSModel;
import com.bribedor.app.pos.mobile.activity.MainActivity;
import com.bribedor.app.pos.mobile.fragment.CartFragment;
import com.bribedor.app.pos.mobile.fragment.CartItemCustomPriceFragment;
import com.bribedor.app.pos.mobile.fragment.CartItemDiscountFragment;
import com.bribedor.app.pos.mobile.fragment.CartItemQtyFragment;
import com.bribedor.app.pos.mobile.fragment.CheckoutFragment;
import com.bribedor.app.pos.mobile.fragment.CouponCodeFragment;
import com.bribedor.app.pos.mobile.fragment.CustomDiscountFragment;
import com.bribedor.app.pos.mobile.fragment.HomeFragment;
import com.bribedor.app.pos.mobile.manager.BribedorManager;
import com.bribedor.app.pos.mobile.view.BribedorDialogFragment;
import com.bribedor.app.pos.mobile.view.BribedorDialogLoading;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * Jobs 24 to 31 on the cart screen, against the stand-in (a fresh one for each test, so that its
 * quotes and balances start from its data files).
 */
public class CartJobsTest extends FreshStandInTest {

    @Test
    public void openingTheCartSavesIt() throws Exception {
        MainActivity main = cartWithTwoLines();
        Checkout order = BribedorManager.getIntance().getSelectOrder();
        // Opening the cart saves the order, so it has an id by now.
        assertNotNull(order.getID());
        assertEquals(45, order.getSubTotal(), 0.001);
        // tax 8.25 % of 45
        assertEquals(48.71, order.getGrandTotal(), 0.001);
        assertEquals("$48.71", text(main, R.id.btn_cart_price));
        assertEquals(2, list(main, R.id.cart_list_panel).getAdapter().getItemCount());
        assertEquals(3, ((RecyclerView) main.findViewById(R.id.total_price_list_panel)).getAdapter().getItemCount());
    }

    @Test
    public void lineQuantity() throws Exception {
        MainActivity main = cartWithTwoLines();
        BribedorDialogFragment dialog = openLine(main, 0);
        // The quantity tab is page 0 and is shown by default, so no showTab is needed; one plus
        // click raises the mug from 2 to 3.
        tab(dialog, CartItemQtyFragment.class).getView().findViewById(R.id.btn_plus).performClick();
        apply(dialog);

        Checkout order = BribedorManager.getIntance().getSelectOrder();
        assertEquals(3, order.getCartItem().get(0).getQuantity(), 0.001);
        // 3 × 20 + 5 = 65.
        assertEquals(65, order.getSubTotal(), 0.001);
        assertEquals("$20.00 x 3", rowText(main, 0, R.id.tv_cart_item_price_unit));
    }

    @Test
    public void lineDiscountInTheCurrency() throws Exception {
        MainActivity main = cartWithTwoLines();
        BribedorDialogFragment dialog = openLine(main, 0);
        // Page 1 of the line dialog holds the discount.
        showTab(dialog, 1);
        ((EditText) tab(dialog, CartItemDiscountFragment.class).getView()
                .findViewById(R.id.edt_cart_item_discount_amount)).setText("5");
        apply(dialog);

        Checkout order = BribedorManager.getIntance().getSelectOrder();
        // A discount of 5 in the currency lowers the mug's unit price from 20 to 15, so 2 × 15 + 5
        // = 35.
        assertEquals(15, order.getCartItem().get(0).getUnitPrice(), 0.001);
        assertEquals(35, order.getSubTotal(), 0.001);
    }

    @Test
    public void lineDiscountInPercent() throws Exception {
        MainActivity main = cartWithTwoLines();
        BribedorDialogFragment dialog = openLine(main, 0);
        showTab(dialog, 1);
        View discount = tab(dialog, CartItemDiscountFragment.class).getView();
        // Clicking this button makes the typed value a percentage, as the discount_type of
        // "percent" checked below shows.
        discount.findViewById(R.id.btn_amount_percent).performClick();
        ((EditText) discount.findViewById(R.id.edt_cart_item_discount_amount)).setText("25");
        apply(dialog);

        CartItem line = BribedorManager.getIntance().getSelectOrder().getCartItem().get(0);
        // 25 % of 20 is 5, so again a unit price of 15.
        assertEquals(15, line.getUnitPrice(), 0.001);
        assertEquals("percent", ((POSModel) line).toJSON().optString("discount_type"));
    }

    @Test
    public void lineCustomPrice() throws Exception {
        MainActivity main = cartWithTwoLines();
        BribedorDialogFragment dialog = openLine(main, 0);
        // Page 2 of the line dialog holds the custom price.
        showTab(dialog, 2);
        ((EditText) tab(dialog, CartItemCustomPriceFragment.class).getView()
                .findViewById(R.id.edt_cart_item_custom_price)).setText("12");
        apply(dialog);

        Checkout order = BribedorManager.getIntance().getSelectOrder();
        assertEquals(12, order.getCartItem().get(0).getUnitPrice(), 0.001);
        // 2 × 12 + 5 = 29.
        assertEquals(29, order.getSubTotal(), 0.001);
        assertEquals("$12.00 x 2", rowText(main, 0, R.id.tv_cart_item_price_unit));
        assertEquals("fixed", ((POSModel) order.getCartItem().get(0)).toJSON().optString("custom_price_type"));
    }

    @Test
    public void eachLineDialogEditsItsOwnLine() throws Exception {
        MainActivity main = cartWithTwoLines();
        BribedorDialogFragment dialog = openLine(main, 0);
        tab(dialog, CartItemQtyFragment.class).getView().findViewById(R.id.btn_plus).performClick();
        apply(dialog);

        // Opening the second row must show the pen, not the mug edited just before.
        dialog = openLine(main, 1);
        assertEquals("Pen", ((TextView) dialog.getDialog().findViewById(R.id.tv_dialog_title)).getText().toString());
        tab(dialog, CartItemQtyFragment.class).getView().findViewById(R.id.btn_plus).performClick();
        apply(dialog);

        Checkout order = BribedorManager.getIntance().getSelectOrder();
        assertEquals(3, order.getCartItem().get(0).getQuantity(), 0.001);
        assertEquals(2, order.getCartItem().get(1).getQuantity(), 0.001);
        // Mug 3 × 20 plus pen 2 × 5 gives 70; a dialog that edited the first line twice would give
        // 4 mugs and 85.
        assertEquals(70, order.getSubTotal(), 0.001);
    }

    @Test
    public void deleteALine() throws Exception {
        MainActivity main = cartWithTwoLines();
        // Deletes the mug line through the button in the row's swipe area.
        row(main, 0).findViewById(R.id.rl_cart_swipe_btn_delete).performClick();
        settle();

        Checkout order = BribedorManager.getIntance().getSelectOrder();
        assertEquals(1, order.getCartItem().size());
        assertEquals("Pen", order.getCartItem().get(0).getName());
        assertEquals(1, list(main, R.id.cart_list_panel).getAdapter().getItemCount());
        // Only the pen is left: 5 × 1.0825 = 5.4125, shown as $5.41.
        assertEquals("$5.41", text(main, R.id.btn_cart_price));
    }

    @Test
    public void cartDiscountInPercentAndItsRemoval() throws Exception {
        MainActivity main = cartWithTwoLines();
        View discount = openCartDiscount(main, CustomDiscountFragment.class).getView();
        ((EditText) discount.findViewById(R.id.edt_custom_discount_name)).setText("Staff");
        // Percent mode is picked before the amount is typed, as in the line discount test.
        discount.findViewById(R.id.btn_amount_percent).performClick();
        ((EditText) discount.findViewById(R.id.edt_custom_discount_amount)).setText("10");
        apply(cartDiscountDialog(main));

        Checkout order = BribedorManager.getIntance().getSelectOrder();
        // 10 % of 45 is 4.50, held as a negative total; 40.50 × 1.0825 = 43.84125 gives the 43.84
        // below.
        assertEquals(-4.5, order.getDiscountTotal(), 0.001);
        // 40.50 and its tax
        assertEquals(43.84, order.getGrandTotal(), 0.001);
        // The label shows the discount with a minus before the currency sign.
        assertEquals("-$4.50", text(main, R.id.tv_discount_price));
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_discount_price).getVisibility());

        // Deleting the discount must return the totals to the undiscounted 48.71 and swap the
        // amount label back for the discount icon.
        main.findViewById(R.id.ll_discount_swipe_btn_delete).performClick();
        settle();
        assertEquals(0, order.getDiscountTotal(), 0.001);
        assertEquals(48.71, order.getGrandTotal(), 0.001);
        assertEquals(View.VISIBLE, main.findViewById(R.id.im_discount).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.tv_discount_price).getVisibility());
    }

    @Test
    public void coupon() throws Exception {
        MainActivity main = cartWithTwoLines();
        View coupon = openCartDiscount(main, CouponCodeFragment.class).getView();
        ((EditText) coupon.findViewById(R.id.edt_coupon_code_name)).setText("fiveoff");
        // Checking the code asks for a new quote; the code is expected to take 5 off.
        coupon.findViewById(R.id.btn_check).performClick();

        Checkout order = BribedorManager.getIntance().getSelectOrder();
        // the quote changes the order on the service's thread before the screen is redrawn
        waitUntil(() -> "-$5.00".equals(text(main, R.id.tv_discount_price)));
        assertEquals(-5, order.getDiscountTotal(), 0.001);
        // 45 − 5 = 40, and 40 × 1.0825 = 43.30.
        assertEquals("$43.30", text(main, R.id.btn_cart_price));
    }

    @Test
    public void toCheckoutAndBack() throws Exception {
        MainActivity main = cartWithTwoLines();
        // Goes to checkout, which must show the same grand total, then back through checkout and
        // cart to the home screen.
        main.findViewById(R.id.rl_checkout).performClick();
        // idle runs the fragment transaction the click posted before the content frame is read.
        idle();
        assertTrue(content(main) instanceof CheckoutFragment);
        assertEquals("$48.71", text(main, R.id.btn_checkout_price));

        main.findViewById(R.id.rl_checkout_back).performClick();
        idle();
        assertTrue(content(main) instanceof CartFragment);
        main.findViewById(R.id.rl_cart_back).performClick();
        idle();
        assertTrue(content(main) instanceof HomeFragment);
    }

    /** The POS with a mug at 20 (twice) and a pen at 5 in the cart, the cart open. */
    static MainActivity cartWithTwoLines() throws Exception {
        // Lines are put into the selected order through the cart service, not the screen, before
        // the cart is opened.
        MainActivity main = openPos(launch());
        addLine("p-mug", "Mug", 2, 20);
        addLine("p-pen", "Pen", 1, 5);
        openCart(main);
        return main;
    }

    static void addLine(String id, String name, float qty, float price) throws Exception {
        CartService cart = ServiceFactory.getFactory(null).generateCartService();
        Checkout order = BribedorManager.getIntance().getSelectOrder();
        cart.insert(order, id, name, qty, price, true, null);
        // Totals are recalculated after each insert, so the subtotal is already 45 when the cart
        // opens.
        cart.calculateLastTotal(order);
    }

    static void openCart(MainActivity main) {
        main.findViewById(R.id.rl_add_to_cart).performClick();
        // Waits for the cart fragment to replace the content, then for the save to finish.
        waitUntil(() -> content(main) instanceof CartFragment);
        settle();
    }

    /** Waits until no loading dialog shows: the server's answers have all arrived. */
    static void settle() {
        // waitUntil polls this check; it is false while any shown loading dialog is still on
        // screen.
        waitUntil(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                // A loading dialog that was shown but is no longer showing does not block.
                if (dialog instanceof BribedorDialogLoading && dialog.isShowing()) {
                    return false;
                }
            }
            return true;
        });
        // Runs whatever the last answer posted to the main looper, e.g. the redraw of totals.
        idle();
    }

    static Fragment content(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** The list (or the list inside the panel) of the id, laid out. */
    static RecyclerView list(MainActivity main, int id) {
        // Finds the first RecyclerView in a depth-first search, since the id may name the list or
        // a panel around it.
        RecyclerView list = recycler(main.findViewById(id));
        // measure(0, 0) asks for an unspecified size, and the 480 × 2000 layout then binds enough
        // rows for findViewHolderForAdapterPosition to find them.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        return list;
    }

    private static RecyclerView recycler(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        // Children are searched in order and depth first; the loop ends at once for a view that is
        // not a ViewGroup.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = recycler(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        // Null when no list lies under the view.
        return null;
    }

    static View row(MainActivity main, int position) {
        RecyclerView.ViewHolder row = list(main, R.id.cart_list_panel).findViewHolderForAdapterPosition(position);
        // A null holder means the row was not bound, e.g. a position past the end.
        assertNotNull("row " + position, row);
        return row.itemView;
    }

    static String rowText(MainActivity main, int position, int id) {
        return ((TextView) row(main, position).findViewById(id)).getText().toString();
    }

    /** The dialog of the cart line, its three tabs built. */
    static BribedorDialogFragment openLine(MainActivity main, int position) {
        // clickRow taps the row; the line dialog is then found by its fragment tag.
        clickRow(list(main, R.id.cart_list_panel), position);
        BribedorDialogFragment dialog = (BribedorDialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag("cart_item_dialog_fragment_tag");
        // Lays out the pager so the quantity, discount and custom price pages exist before tab
        // looks for them.
        layOut(dialog.getDialog().findViewById(R.id.vp_cart_item));
        return dialog;
    }

    static void showTab(BribedorDialogFragment dialog, int position) {
        ViewPager pager = (ViewPager) dialog.getDialog().findViewById(R.id.vp_cart_item);
        // Changes page without smooth scrolling, then lays out again so the new page is built.
        pager.setCurrentItem(position, false);
        layOut(pager);
    }

    static BribedorDialogFragment cartDiscountDialog(MainActivity main) {
        // Looked up by tag each time, so it sees the dialog the last click opened.
        return (BribedorDialogFragment) main.getSupportFragmentManager().findFragmentByTag("discount_cart_dialog_fragment_tag");
    }

    /** The cart discount dialog on the tab of the type. */
    static <T extends Fragment> T openCartDiscount(MainActivity main, Class<T> type) {
        main.findViewById(R.id.ll_discount).performClick();
        idle();
        ViewPager pager = (ViewPager) cartDiscountDialog(main).getDialog().findViewById(R.id.vp_discount);
        layOut(pager);
        // The coupon page is 1; any other type goes to page 0, the custom discount. The pager is
        // laid out before the switch so its pages exist, and after it so the page shown is built.
        pager.setCurrentItem(type == CouponCodeFragment.class ? 1 : 0, false);
        layOut(pager);
        return tab(cartDiscountDialog(main), type);
    }

    static void apply(BribedorDialogFragment dialog) {
        // Clicks the dialog's apply icon; idle lets the click's posted work run, then settle waits
        // for the answers.
        dialog.getDialog().findViewById(R.id.im_dialog_apply).performClick();
        idle();
        settle();
    }

    /** The fragment of the type that the dialog shows, at any depth. */
    static <T extends Fragment> T tab(Fragment parent, Class<T> type) {
        // Searches the child fragments depth first, returning the first of the type, or null when
        // none is found.
        for (Fragment child : parent.getChildFragmentManager().getFragments()) {
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            // The fragment list may hold null entries, which are skipped.
            T found = child == null ? null : tab(child, type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Robolectric lays out no dialog: a pager builds its pages when laid out. */
    static void layOut(View view) {
        // idle first so pending fragment work has attached the views; then an exact 480 × 800
        // measure and layout, and idle again for work the layout posted.
        idle();
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        idle();
    }
}
