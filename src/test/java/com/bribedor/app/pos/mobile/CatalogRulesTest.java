/*
 * Checks catalog rules on the home screen using the helpers of CatalogJobsTest. An out-of-stock
 * row adds nothing and opens no dialog, and each tap adds a product's quantity increment. A search
 * with no hits shows the empty-list message and leaves the cart alone. Each test reads both the
 * views and the selected order.
 */
package com.bribedor.app.pos.mobile;

import static com.bribedor.app.pos.mobile.CatalogJobsTest.openHome;
import static com.bribedor.app.pos.mobile.CatalogJobsTest.order;
import static com.bribedor.app.pos.mobile.CatalogJobsTest.products;
import static com.bribedor.app.pos.mobile.CatalogJobsTest.row;
import static com.bribedor.app.pos.mobile.CatalogJobsTest.text;
import static com.bribedor.app.pos.mobile.CatalogJobsTest.waitFor;
import static com.bribedor.app.pos.mobile.PosTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.bribedor.app.lib.view.SearchAutoCompleteTextView;
import com.bribedor.app.pos.mobile.activity.MainActivity;

import org.junit.Test;

/**
 * The rules under the catalog jobs: stock, quantity increments, a search that finds nothing.
 */
public class CatalogRulesTest extends DemoHostTest {

    /**
     * Row 11 carries the out-of-stock label. Tapping it leaves the cart empty, creates no product
     * dialog fragment and keeps the total at $0.00.
     */
    @Test
    public void anOutOfStockProductIsNotAdded() {
        MainActivity main = openHome();
        View iced = row(products(main), 11);
        assertEquals("Iced Tea", text(iced, R.id.tv_product_name));
        assertEquals(View.VISIBLE, iced.findViewById(R.id.tv_out_of_stock).getVisibility());

        iced.performClick();
        idle();
        assertEquals(0, order().getCartItem().size());
        assertNull(main.getSupportFragmentManager().findFragmentByTag("product_detail_dialog_fragment_tag"));
        assertEquals("$0.00", text(main, R.id.btn_price));
    }

    /**
     * Row 13 adds 6 per tap, so two taps give 12, and row 6 adds 0.25. The cart quantity is 12 +
     * 0.25 = 12.25, and the lines keep the order in which products were first tapped.
     */
    @Test
    public void eachTapAddsTheQuantityIncrement() {
        MainActivity main = openHome();
        RecyclerView list = products(main);
        row(list, 13).performClick();
        row(list, 13).performClick();
        row(list, 6).performClick();
        idle();

        assertEquals("Bottled Water (6-pack)", order().getCartItem().get(0).getName());
        assertEquals(12f, order().getCartItem().get(0).getQuantity(), 0);
        assertEquals(0.25f, order().getCartItem().get(1).getQuantity(), 0);
        assertEquals(12.25f, order().getTotalCartQty(), 0);
        assertEquals("$15.60", text(main, R.id.btn_price));
        assertEquals(View.VISIBLE, row(list, 13).findViewById(R.id.im_product_qty_cart).getVisibility());
    }

    @Test
    public void aSearchWithNoHits() {
        MainActivity main = openHome();
        main.findViewById(R.id.im_home_search).performClick();
        SearchAutoCompleteTextView search = (SearchAutoCompleteTextView) main.findViewById(R.id.tv_search_product);
        search.setText("zzz");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        ViewGroup panel = (ViewGroup) main.findViewById(R.id.product_list_panel);
        // The panel's second child is the empty-list text view, shown in place of rows. With no
        // first hit, the search action puts nothing in the cart.
        TextView warning = (TextView) panel.getChildAt(1);
        waitFor(() -> warning.getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.message_empty_list), warning.getText().toString());
        assertEquals(0, products(main).getAdapter().getItemCount());
        assertEquals(0, order().getCartItem().size());
    }
}
