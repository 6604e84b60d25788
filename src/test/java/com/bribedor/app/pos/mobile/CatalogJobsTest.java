/*
 * Drives the point-of-sale screens under Robolectric through the home catalog: paging the product
 * list, categories, search and its suggestions, barcode scanning, the product dialog with its
 * options, gallery and quantity, and the custom sale. Each test starts from openHome, acts on real
 * views through clicks, text and touch events, and then checks both the views and the selected
 * order held by the manager singleton. The static helpers measure and lay out RecyclerView rows
 * and dialog windows by hand, so that view holders and option rows exist before they are read.
 * waitFor advances the main looper's clock between checks, so posted work and image loads can
 * finish. CatalogRulesTest and CheckoutJobsTest import these helpers.
 */
package com.bribedor.app.pos.mobile;

import static com.bribedor.app.pos.mobile.PosTestSupport.idle;
import static com.bribedor.app.pos.mobile.PosTestSupport.launch;
import static com.bribedor.app.pos.mobile.PosTestSupport.openPos;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.bribedor.app.lib.model.checkout.Checkout;
import com.bribedor.app.lib.model.checkout.cart.CartItem;
import com.bribedor.app.lib.view.SearchAutoCompleteTextView;
import com.bribedor.app.pos.api.m2.model.POSCartItem;
import com.bribedor.app.pos.mobile.activity.MainActivity;
import com.bribedor.app.pos.mobile.fragment.ScanBarcodeFragment;
import com.bribedor.app.pos.mobile.manager.BribedorManager;
import com.bribedor.app.pos.mobile.panel.ProductDetailPanel;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Jobs 6 to 17: the catalog of the stand-in on the home screen, and adding to the order's cart.
 */
public class CatalogJobsTest extends DemoHostTest {

    /**
     * Rows 0 and 2 show their list prices, and row 0's image counts as loaded once its drawable
     * becomes a BitmapDrawable. Scrolling to row 29, the last of the first 30, makes the list
     * fetch its next page, so the count grows to 36 and row 35 can be bound.
     */
    @Test
    public void productListPagesAndShowsTheImages() {
        MainActivity main = openHome();
        RecyclerView list = products(main);
        assertEquals("Espresso", text(row(list, 0), R.id.tv_product_name));
        assertEquals("$2.50", text(row(list, 0), R.id.tv_product_price));
        assertEquals("$2.99", text(row(list, 2), R.id.tv_product_price));
        ImageView image = (ImageView) row(list, 0).findViewById(R.id.im_product);
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable);

        row(list, 29);
        waitFor(() -> list.getAdapter().getItemCount() == 36);
        assertEquals("Gift Box", text(row(list, 35), R.id.tv_product_name));
    }

    /**
     * The category dialog lists 9 entries. Tapping the child area of row 3 filters the products to
     * that category's 5 items, writes its title into the home header and closes the dialog.
     */
    @Test
    public void browseTheCategoriesAndPickOne() {
        MainActivity main = openHome();
        main.findViewById(R.id.rl_home_category).performClick();
        idle();
        Dialog dialog = dialog(main, "category_dialog_fragment_tag");
        RecyclerView categories = recycler(dialog.findViewById(R.id.category_list_panel));
        waitFor(() -> categories.getAdapter().getItemCount() == 9);
        assertEquals("Drinks", text(row(categories, 1), R.id.tv_category_title));

        row(categories, 3).findViewById(R.id.ll_category_child).performClick();
        waitFor(() -> products(main).getAdapter().getItemCount() == 5);
        assertEquals("Tea", text(main, R.id.tv_home_category));
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("Green Tea", "Earl Grey", "Chai Latte", "Mint Tea", "Iced Tea"), names(products(main)));
    }

    /**
     * Search is taken down two paths. Picking the suggestion at index 2 puts that product at the
     * top of the list but adds nothing to the cart. The search action on the same text lists all 5
     * hits and also adds the first hit to the cart.
     */
    @Test
    public void searchWithSuggestions() {
        MainActivity main = openHome();
        main.findViewById(R.id.im_home_search).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_search_product).getVisibility());
        SearchAutoCompleteTextView search = (SearchAutoCompleteTextView) main.findViewById(R.id.tv_search_product);

        // Each text change queries the suggestions, and the wait holds until the adapter has the 5
        // matches for this text.
        search.setText("lat");
        waitFor(() -> search.getAdapter().getCount() == 5);
        // the field would open its list on its own if Robolectric's window had the focus
        search.showDropDown();
        // The shadow application records the last popup that was opened, which lets the test reach
        // its list view and click a row in it.
        ListPopupWindow suggestions = shadowOf(main.getApplication()).getLatestListPopupWindow();
        waitFor(() -> suggestions.getListView().getChildCount() == 5);
        suggestions.performItemClick(2);
        idle();
        assertEquals("Chai Latte", text(row(products(main), 0), R.id.tv_product_name));
        assertEquals(0, order().getCartItem().size());

        // The same query is now submitted through the keyboard's search action instead of through
        // a suggestion.
        search.setText("lat");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> products(main).getAdapter().getItemCount() == 5);
        assertEquals(Arrays.asList("Latte", "Flat White", "Chai Latte", "Hot Chocolate", "Pain au Chocolat"),
                names(products(main)));
        // the first hit goes into the cart, as a scanned code's does
        assertEquals("Latte", order().getCartItem().get(0).getName());
    }

    /**
     * After a search narrows the list to 6, cancel brings back the first page of 30, hides the
     * search bar, shows the search button row again and empties the field.
     */
    @Test
    public void cancelTheSearch() {
        MainActivity main = openHome();
        main.findViewById(R.id.im_home_search).performClick();
        SearchAutoCompleteTextView search = (SearchAutoCompleteTextView) main.findViewById(R.id.tv_search_product);
        search.setText("tea");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> products(main).getAdapter().getItemCount() == 6);

        main.findViewById(R.id.tv_cancel_search).performClick();
        waitFor(() -> products(main).getAdapter().getItemCount() == 30);
        assertEquals(View.GONE, main.findViewById(R.id.rl_search_product).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_search).getVisibility());
        assertEquals("", search.getText().toString());
        assertEquals("Espresso", text(row(products(main), 0), R.id.tv_product_name));
    }

    /**
     * The scan button first requests the camera permission. The test grants it in the shadow
     * application and then delivers the grant to the activity by calling
     * onRequestPermissionsResult itself, and that opens the scanner dialog.
     */
    @Test
    public void scanABarcode() {
        MainActivity main = openHome();
        main.findViewById(R.id.im_barcode).performClick();
        assertEquals(Manifest.permission.CAMERA, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        main.onRequestPermissionsResult(MainActivity.REQUEST_PERMISSON_CAMERA,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        DialogFragment scanner = (DialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag("scan_barcode_dialog_fragment_tag");
        // The scanner sits as a child fragment inside the dialog fragment's content container;
        // content looks it up there.
        ScanBarcodeFragment camera = (ScanBarcodeFragment) content(scanner);

        // A decoded EAN-13 result is fed straight to the scanner's handler. The matching product
        // is added once, the total button shows its price, and the scanner stays open for the next
        // code.
        camera.handleResult(new Result("4006381333931", null, null, BarcodeFormat.EAN_13));
        waitFor(() -> order().getCartItem().size() == 1);
        assertEquals("Espresso", order().getCartItem().get(0).getName());
        assertEquals("$2.50", text(main, R.id.btn_price));
        assertTrue(scanner.getDialog().isShowing());
    }

    /**
     * Plain taps on rows 0 and 2 each add one unit, so the total is $2.50 + $2.99 = $5.49. Only
     * the tapped rows show the in-cart mark. The home cart badge gets a new drawable object, which
     * is checked by identity against the one taken before the taps.
     */
    @Test
    public void addSimpleProducts() {
        MainActivity main = openHome();
        RecyclerView list = products(main);
        Drawable badge = ((ImageView) main.findViewById(R.id.im_home_qty_cart)).getDrawable();

        row(list, 0).performClick();
        row(list, 2).performClick();
        idle();
        assertEquals(2, order().getCartItem().size());
        assertEquals(2f, order().getTotalCartQty(), 0);
        assertEquals("$5.49", text(main, R.id.btn_price));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.im_product_qty_cart).getVisibility());
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.im_product_qty_cart).getVisibility());
        assertNotSame(badge, ((ImageView) main.findViewById(R.id.im_home_qty_cart)).getDrawable());
    }

    /**
     * A plain tap on the grouped product at 26 opens its dialog with one row per option, the first
     * priced $1.50. A long tap on row 2 (detail true) shows the regular price of $3.50 beside a
     * visible special price of $2.99, which is the price row 2 shows in the list, and no option
     * rows.
     */
    @Test
    public void productDetailWithItsOptions() {
        MainActivity main = openHome();
        ProductDetailPanel panel = openProduct(main, 26, false);
        assertEquals("Breakfast Set", text(panel, R.id.tv_product_name));
        assertEquals(Arrays.asList("Croissant", "Cappuccino", "Orange Juice"), optionNames(panel));
        assertEquals("$1.50", ((TextView) optionRow(panel, 0).getChildAt(1)).getText().toString());

        panel.findViewById(R.id.rl_dialog_cancel).performClick();
        idle();
        panel = openProduct(main, 2, true);
        assertEquals("Latte", text(panel, R.id.tv_product_name));
        assertEquals("$3.50", text(panel, R.id.tv_product_price));
        assertEquals("$2.99", text(panel, R.id.tv_product_special_price));
        assertEquals(View.VISIBLE, panel.findViewById(R.id.tv_product_special_price).getVisibility());
        assertEquals(0, optionNames(panel).size());
    }

    /**
     * Tapping the image pager opens the gallery dialog, whose image counts as loaded once it
     * becomes a BitmapDrawable, here 64 pixels wide. Closing the gallery leaves the product dialog
     * under it still showing.
     */
    @Test
    public void theImageGallery() {
        MainActivity main = openHome();
        ProductDetailPanel panel = openProduct(main, 2, true);
        tap(panel.findViewById(R.id.vp_product_image));

        Dialog gallery = dialog(main, "product_gallery_dialog_fragment_tag");
        ImageView image = (ImageView) gallery.findViewById(R.id.im_product_gallery_detail);
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
        assertEquals(64, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

        gallery.findViewById(R.id.rl_dialog_cancel).performClick();
        idle();
        assertFalse(gallery.isShowing());
        assertTrue(productDialog(main).getDialog().isShowing());
    }

    /**
     * The quantity dialog opens at the product's current quantity of 1. Two plus taps and apply
     * close it and set the panel's item to 1 + 1 + 1 = 3.
     */
    @Test
    public void setTheQuantityInTheProductDialog() {
        MainActivity main = openHome();
        ProductDetailPanel panel = openProduct(main, 28, false);
        panel.findViewById(R.id.btn_qty).performClick();
        idle();
        Dialog qty = dialog(main, "product_qty_dialog_fragment_tag");
        assertEquals("1", text(qty.getWindow().getDecorView(), R.id.edt_product_qty));

        qty.findViewById(R.id.btn_plus).performClick();
        qty.findViewById(R.id.btn_plus).performClick();
        qty.findViewById(R.id.im_dialog_apply).performClick();
        idle();
        assertFalse(qty.isShowing());
        assertEquals(3f, panel.getItem().getQuantity(), 0);

        // another product's dialog starts from that product's own quantity and step
        panel.findViewById(R.id.rl_dialog_cancel).performClick();
        idle();
        // Product 6 starts at 0.25 and steps by 0.25, so one plus gives 0.5.
        panel = openProduct(main, 6, true);
        panel.findViewById(R.id.btn_qty).performClick();
        idle();
        qty = dialog(main, "product_qty_dialog_fragment_tag");
        assertEquals("0.25", text(qty.getWindow().getDecorView(), R.id.edt_product_qty));
        qty.findViewById(R.id.btn_plus).performClick();
        assertEquals("0.5", text(qty.getWindow().getDecorView(), R.id.edt_product_qty));
    }

    /**
     * Adding the product at 28 closes the dialog and puts one $18.00 line in the cart. In the
     * grouped product at 26, child 4 of an option row is its plus button. Two taps on the first
     * option and one on the second add those two options as separate lines after the shirt, with
     * quantities 2 and 1. The untouched third option adds no line.
     */
    @Test
    public void addConfiguredAndGroupedProducts() {
        MainActivity main = openHome();
        ProductDetailPanel panel = openProduct(main, 28, false);
        Dialog dialog = productDialog(main).getDialog();
        panel.findViewById(R.id.btn_add_to_cart).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals("Logo T-Shirt", order().getCartItem().get(0).getName());
        assertEquals("$18.00", text(main, R.id.btn_price));

        panel = openProduct(main, 26, false);
        optionRow(panel, 0).getChildAt(4).performClick();
        optionRow(panel, 0).getChildAt(4).performClick();
        optionRow(panel, 1).getChildAt(4).performClick();
        // The dialog is taken again after the second product opens, so the later check is made on
        // that window.
        dialog = productDialog(main).getDialog();
        panel.findViewById(R.id.btn_add_to_cart).performClick();
        idle();
        List<CartItem> lines = order().getCartItem();
        assertEquals(3, lines.size());
        assertEquals("Croissant", lines.get(1).getName());
        assertEquals(2f, lines.get(1).getQuantity(), 0);
        assertEquals("Cappuccino", lines.get(2).getName());
        assertEquals(1f, lines.get(2).getQuantity(), 0);
        // The two option lines raise the total from $18.00 to $24.20.
        assertEquals("$24.20", text(main, R.id.btn_price));
        assertFalse(dialog.isShowing());
    }

    /**
     * Cancel closes the dialog without adding anything, so the cart stays empty and the total
     * reads $0.00.
     */
    @Test
    public void closeTheProductDialog() {
        MainActivity main = openHome();
        ProductDetailPanel panel = openProduct(main, 28, false);
        Dialog dialog = productDialog(main).getDialog();
        panel.findViewById(R.id.rl_dialog_cancel).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(0, order().getCartItem().size());
        assertEquals("$0.00", text(main, R.id.btn_price));
    }

    /**
     * The tax-class spinner holds the "none" entry at position 0 and one class after it. Keypad
     * keys 4, 5 and 0 enter a price of 4.50. Spinner position 1 becomes tax_class_id "2", and the
     * switch sets is_shipable in the line's JSON.
     */
    @Test
    public void customSale() {
        MainActivity main = openHome();
        main.findViewById(R.id.im_add_custom_sale).performClick();
        idle();
        Dialog dialog = dialog(main, "custom_sale_dialog_fragment_tag");
        Spinner taxClass = (Spinner) dialog.findViewById(R.id.sp_tax_class);
        assertEquals(2, taxClass.getCount());
        assertEquals(main.getString(R.string.none), taxClass.getItemAtPosition(0));

        ((TextView) dialog.findViewById(R.id.edt_custom_sale_name)).setText("Gift wrapping");
        for (int key : new int[]{R.id.rl_keyboard_4, R.id.rl_keyboard_5, R.id.rl_keyboard_0}) {
            dialog.findViewById(key).performClick();
        }
        taxClass.setSelection(1);
        ((Switch) dialog.findViewById(R.id.sw_shipable)).setChecked(true);
        dialog.findViewById(R.id.im_dialog_apply).performClick();
        idle();

        assertFalse(dialog.isShowing());
        CartItem line = order().getCartItem().get(0);
        assertEquals("Gift wrapping", line.getProduct().getName());
        assertEquals(4.5f, line.getPrice(), 0.001);
        assertEquals("2", ((POSCartItem) line).toJSON().optString("tax_class_id"));
        assertTrue(((POSCartItem) line).toJSON().optBoolean("is_shipable"));
        assertEquals("$4.50", text(main, R.id.btn_price));

        // the next custom sale starts at zero
        main.findViewById(R.id.im_add_custom_sale).performClick();
        idle();
        assertEquals("$0.00", text(dialog(main, "custom_sale_dialog_fragment_tag").getWindow().getDecorView(),
                R.id.edt_custom_sale_price));
    }

    /** The POS on its new order, its first page of products loaded. */
    static MainActivity openHome() {
        // The wait ends when the first page of 30 products is bound; every test in this class
        // starts from that state.
        MainActivity main = openPos(launch());
        waitFor(() -> products(main).getAdapter().getItemCount() == 30);
        return main;
    }

    static Checkout order() {
        // The order is read afresh on each call, so after a new order is made this returns the new
        // one.
        return BribedorManager.getIntance().getSelectOrder();
    }

    static RecyclerView products(MainActivity main) {
        return recycler(main.findViewById(R.id.product_list_panel));
    }

    static RecyclerView recycler(View listPanel) {
        // The list panel holds the RecyclerView as its first child; CatalogRulesTest reads the
        // panel's second child as the empty-list message.
        return (RecyclerView) ((ViewGroup) listPanel).getChildAt(0);
    }

    /** The row at the position, scrolled to and laid out. */
    static View row(RecyclerView list, int position) {
        // Measuring at a fixed 480 by 800 and laying out after the scroll makes the list bind the
        // row at the position, so its holder can be found. The assertion names the position if the
        // holder is still missing.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertTrue("row " + position, holder != null);
        return holder.itemView;
    }

    static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Every adapter position is scrolled to, so rows outside the visible window are read
            // too. For a 5-item list this returns 5 names in adapter order.
            names.add(text(row(list, i), R.id.tv_product_name));
        }
        return names;
    }

    /** Taps the product's row (a long tap opens its detail) and waits for its options. */
    static ProductDetailPanel openProduct(MainActivity main, int position, boolean detail) {
        View row = row(products(main), position);
        // detail true sends a long click and false a plain click; both open the product dialog
        // fragment.
        if (detail) {
            row.performLongClick();
        } else {
            row.performClick();
        }
        idle();
        Dialog dialog = productDialog(main).getDialog();
        ProductDetailPanel panel = (ProductDetailPanel) dialog.findViewById(R.id.product_detail_panel);
        // The options arrive after the dialog shows, and the loading overlay going to GONE marks
        // that they are in.
        waitFor(() -> dialog.findViewById(R.id.rl_loading).getVisibility() == View.GONE);
        // Measuring the decor view 480 wide and at most 1600 tall and laying it out creates the
        // ExpandableListView's child views, which optionRow and optionNames read by index.
        dialog.getWindow().getDecorView().measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.AT_MOST));
        dialog.getWindow().getDecorView().layout(0, 0, 480, 1600);
        return panel;
    }

    static DialogFragment productDialog(MainActivity main) {
        // Returns null when no product dialog fragment exists, which CatalogRulesTest checks after
        // an out-of-stock tap.
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("product_detail_dialog_fragment_tag");
    }

    static Dialog dialog(MainActivity main, String tag) {
        DialogFragment fragment = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
        // Fails with the tag as its message when the fragment is absent or its dialog is hidden.
        // The && keeps getDialog from being called on a null fragment.
        assertTrue(tag, fragment != null && fragment.getDialog().isShowing());
        return fragment.getDialog();
    }

    static Fragment content(DialogFragment dialog) {
        // The dialog fragment hosts its screen as a child fragment, so the child fragment manager
        // is searched and not the activity's.
        return dialog.getChildFragmentManager().findFragmentById(R.id.fr_dialog_fragment_content);
    }

    /** The rows of a grouped product: name, price, minus, quantity, plus. */
    static ViewGroup optionRow(ProductDetailPanel panel, int position) {
        // Rows are taken by child index of the ExpandableListView, so position counts laid-out
        // child views, not adapter positions.
        return (ViewGroup) ((ExpandableListView) panel.findViewById(R.id.ex_product_option_list)).getChildAt(position);
    }

    static List<String> optionNames(ProductDetailPanel panel) {
        List<String> names = new ArrayList<>();
        ExpandableListView options = (ExpandableListView) panel.findViewById(R.id.ex_product_option_list);
        for (int i = 0; i < options.getChildCount(); i++) {
            // Child 0 of each row is the name. The count comes from getChildCount, so only rows
            // laid out by openProduct are listed.
            names.add(((TextView) optionRow(panel, i).getChildAt(0)).getText().toString());
        }
        return names;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(MainActivity main, int id) {
        // Searches the whole activity window, which is used for the header, the total button and
        // other views outside any dialog.
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** A finger down and up, and the wait that tells a single tap from a double one. */
    static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // Both events share one down time, and the up event is stamped 50 ms after the down at
        // point 10,10, which makes a short tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        // The looper clock is then run 500 ms forward, so a detector waiting for a second tap
        // gives up and reports a single one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Waits with the main looper's clock going on, for the frame callbacks of data binding. */
    static void waitFor(BooleanSupplier condition) {
        PosTestSupport.waitUntil(() -> {
            // Each poll first advances the main looper by 50 ms and runs whatever became due, then
            // tests the condition. How long the polling lasts is left to waitUntil.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }
}
