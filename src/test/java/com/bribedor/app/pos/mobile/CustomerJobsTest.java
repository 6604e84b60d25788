/*
 * Robolectric tests, run against the demo host, that drive the customer list and search, the guest
 * choice, the new-customer and new-address forms and the orders list. They check the order that
 * BribedorManager has selected and the rows each list shows. Forms are filled by setting their
 * fields and clicking the save icon, and the tests then wait until the content frame holds the
 * next fragment. List rows are read through row, which measures and lays out the RecyclerView at a
 * fixed size so that rows are bound without a real window. waitUntil covers answers from the host,
 * and idle runs pending main-looper work after a click.
 */
package com.bribedor.app.pos.mobile;

import static com.bribedor.app.pos.mobile.PosTestSupport.idle;
import static com.bribedor.app.pos.mobile.PosTestSupport.launch;
import static com.bribedor.app.pos.mobile.PosTestSupport.openPos;
import static com.bribedor.app.pos.mobile.PosTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.bribedor.app.lib.model.Model;
import com.bribedor.app.lib.model.checkout.Checkout;
import com.bribedor.app.lib.model.customer.Customer;
import com.bribedor.app.lib.model.customer.CustomerAddress;
import com.bribedor.app.lib.panel.SearchAutoCompletePanel;
import com.bribedor.app.lib.view.SearchAutoCompleteTextView;
import com.bribedor.app.pos.api.m2.model.POSCheckout;
import com.bribedor.app.pos.api.m2.model.POSCustomer;
import com.bribedor.app.pos.mobile.activity.MainActivity;
import com.bribedor.app.pos.mobile.fragment.AddNewAddressFragment;
import com.bribedor.app.pos.mobile.fragment.AddNewCustomerFragment;
import com.bribedor.app.pos.mobile.fragment.CustomerFragment;
import com.bribedor.app.pos.mobile.fragment.HomeFragment;
import com.bribedor.app.pos.mobile.fragment.OrderFragment;
import com.bribedor.app.pos.mobile.fragment.ShippingAddressFragment;
import com.bribedor.app.pos.mobile.manager.BribedorManager;
import com.bribedor.app.util.ConfigUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.text.DateFormat;
import java.time.Instant;
import java.util.Date;
import java.util.List;

/**
 * Jobs 19 to 23 (customers and their addresses) and 48 (the orders list), from the demo sign-in.
 */
public class CustomerJobsTest extends DemoHostTest {

    @Test
    public void pickACustomerWithHerDefaultAddresses() {
        MainActivity main = openCustomers();
        // Picking a customer returns to the home screen and sets the order's billing selection to
        // address "1" and its shipping selection to "2".
        pick(main, "Ann Lee");

        assertTrue(content(main) instanceof HomeFragment);
        Checkout order = BribedorManager.getIntance().getSelectOrder();
        assertEquals("Ann Lee", order.getCustomer().getName());
        assertEquals("1", ((POSCheckout) order).getBillingAddressSelection().getID());
        assertEquals("2", order.getCustomerAddressSelection().getID());
        // The customer's name also appears on the home screen's customer row.
        assertEquals("Ann Lee", text(main, R.id.tv_home_customer));
    }

    @Test
    public void searchCustomersTypedAndBySuggestion() {
        MainActivity main = openCustomers();
        SearchAutoCompleteTextView box = ((SearchAutoCompletePanel) main.findViewById(R.id.panel_search_customer)).getAutoTextView();

        box.requestFocus();
        box.setText("marsh");
        // Suggestions arrive asynchronously, so the test polls until the adapter holds the single
        // match.
        waitUntil(() -> box.getAdapter().getCount() == 1);
        assertEquals("Bob Marsh", ((Model) box.getAdapter().getItem(0)).getDisplayContent());
        // The search action turns the typed text into a list query, and the list narrows to the
        // same single customer.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil(() -> rows(main).equals("Bob Marsh"));

        box.setText("example.com");
        // The text example.com matches three customers, so the adapter is filled with three
        // suggestions.
        waitUntil(() -> box.getAdapter().getCount() == 3);
        // Robolectric's window has no focus, so the drop-down never shows: a tap on its third row
        // is played on a list of the same adapter
        ListView dropDown = new ListView(main);
        // The ListView only carries the adapter, so that onItemClick can read row 2, the third
        // suggestion.
        dropDown.setAdapter(box.getAdapter());
        box.getOnItemClickListener().onItemClick(dropDown, null, 2, 2);
        idle();
        // Choosing the suggestion narrows the list to that customer and puts the name into the
        // box.
        assertEquals("Carla Diaz", rows(main));
        assertEquals("Carla Diaz", box.getText().toString());
    }

    @Test
    public void sellToTheGuest() {
        MainActivity main = openCustomers();
        // A named customer is picked first, so the guest choice has to replace that customer on
        // the order.
        pick(main, "Dmitri Olsen");
        main.findViewById(R.id.rl_home_customer).performClick();
        waitUntil(() -> content(main) instanceof CustomerFragment);

        main.findViewById(R.id.btn_use_guest).performClick();
        idle();
        assertTrue(content(main) instanceof HomeFragment);
        Checkout order = BribedorManager.getIntance().getSelectOrder();
        // assertSame checks that the order holds the same guest object that ConfigUtil keeps, not
        // a copy.
        assertSame(ConfigUtil.getCustomerGuest(), order.getCustomer());
        // Both the billing and the shipping selection move to the address with ID "store".
        assertEquals("store", ((POSCheckout) order).getBillingAddressSelection().getID());
        assertEquals("store", order.getCustomerAddressSelection().getID());
        assertEquals("Guest", text(main, R.id.tv_home_customer));
    }

    @Test
    public void addACustomerNotFoundThatThenShowsInTheList() {
        MainActivity main = openCustomers();
        search(main, "frost");
        // The list must be empty for "frost" before the customer is added.
        waitUntil(() -> list(main, R.id.customer_list_panel).getAdapter().getItemCount() == 0);
        main.findViewById(R.id.im_add_customer).performClick();
        idle();
        fillCustomer(main, "Erin", "Frost", "erin.frost@example.org");
        ((EditText) main.findViewById(R.id.edt_customer_phone)).setText("555-0199");
        ((Spinner) main.findViewById(R.id.sp_customer_group)).setSelection(1);
        ((Switch) main.findViewById(R.id.sw_subscribe)).setChecked(true);
        main.findViewById(R.id.im_save_new_customer).performClick();

        // After saving, the customer list returns and already shows the new customer as its only
        // row.
        waitUntil(() -> content(main) instanceof CustomerFragment);
        assertEquals("Erin Frost", rows(main));
        pick(main, "Erin Frost");
        Customer picked = BribedorManager.getIntance().getSelectOrder().getCustomer();
        assertEquals("erin.frost@example.org", picked.getEmail());
        // The ID is all digits, so it came from the host rather than being a temporary local
        // value.
        assertTrue(picked.getID().matches("\\d+"));
        assertEquals("2", ((POSCustomer) picked).toJSON().optString("group_id"));
        assertEquals("true", ((POSCustomer) picked).toJSON().optString("subscriber"));
        assertEquals("555-0199", picked.getTelephone());

        main.findViewById(R.id.rl_home_customer).performClick();
        waitUntil(() -> content(main) instanceof CustomerFragment);
        // A fresh search still finds the new customer, so the host now keeps it.
        search(main, "frost");
        waitUntil(() -> rows(main).equals("Erin Frost"));
    }

    @Test
    public void addAnAddressToACustomer() {
        MainActivity main = openCustomers();
        pick(main, "Carla Diaz");
        Customer carla = BribedorManager.getIntance().getSelectOrder().getCustomer();
        openNewAddress(main);
        fillAddress(main, "555-0142");
        ((Spinner) main.findViewById(R.id.sp_country)).setSelection(0);
        idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_spinner_state).getVisibility());
        ((Spinner) main.findViewById(R.id.sp_state)).setSelection(2);
        main.findViewById(R.id.im_save_new_address).performClick();

        waitUntil(() -> content(main) instanceof ShippingAddressFragment);
        List<CustomerAddress> addresses = carla.getAddress();
        assertEquals(1, addresses.size());
        assertNotNull(addresses.get(0).getID());
        assertEquals("Carla Diaz", addresses.get(0).getName());
        // The full address joins street, city, state, zip and country code with commas.
        String line = "9 Elm Road, Olympia, Washington, 98501, US";
        assertEquals(line, addresses.get(0).getFullAddress());
        // The new address also shows as row 0 of the shipping address list.
        assertEquals(line, rowText(shippingAddresses(main), 0, R.id.tv_address));
    }

    @Test
    public void addTwoAddressesToTheGuestWhoKeepsTheStoreAddressFirst() {
        MainActivity main = openPos(launch());
        Customer guest = ConfigUtil.getCustomerGuest();
        openNewAddress(main);
        // openNewAddress and the first save run with the guest selected, so both addresses go to
        // the guest.
        addGuestAddress(main, "9 Elm Road");
        // The add icon on the address list opens a second empty form.
        main.findViewById(R.id.im_add_new_address).performClick();
        idle();
        addGuestAddress(main, "11 Elm Road");

        assertTrue(content(main) instanceof ShippingAddressFragment);
        assertSame(guest, ConfigUtil.getCustomerGuest());
        // The guest now has three addresses: the store's plus the two added.
        assertEquals(3, guest.getAddress().size());
        // In the model the store address stays first, while the list below shows the newest
        // address in row 0 and the one before it in row 1.
        assertEquals("store", guest.getAddress().get(0).getID());
        RecyclerView list = shippingAddresses(main);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("11 Elm Road, Olympia, Kent, 98501, GB", rowText(list, 0, R.id.tv_address));
        assertEquals("9 Elm Road, Olympia, Kent, 98501, GB", rowText(list, 1, R.id.tv_address));

        main.findViewById(R.id.rl_shipping_address_back).performClick();
        // A new order starts with its shipping selection on the store address, not on either added
        // one.
        main.findViewById(R.id.rl_add_order).performClick();
        idle();
        assertEquals("store", BribedorManager.getIntance().getSelectOrder().getCustomerAddressSelection().getID());
    }

    @Test
    public void theOrdersListShowsStatusNumberTotalEmailAndDate() {
        MainActivity main = openPos(launch());
        main.findViewById(R.id.rl_home_menu).performClick();
        main.findViewById(R.id.rl_order).performClick();
        idle();
        assertTrue(content(main) instanceof OrderFragment);
        RecyclerView list = list(main, R.id.order_list_panel);
        // The orders load asynchronously, so the wait holds until all five rows are there.
        waitUntil(() -> list.getAdapter().getItemCount() == 5);

        // Row 0 holds the highest increment ID.
        assertEquals("000000005", rowText(list, 0, R.id.tv_order_increment_id));
        assertEquals("$54.75", rowText(list, 4, R.id.tv_order_grand_total));
        assertEquals("ann.lee@example.com", rowText(list, 4, R.id.tv_order_email));
        // The expected date uses the JVM's default locale and time zone, in the same SHORT form
        // that the row shows.
        assertEquals(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT)
                .format(Date.from(Instant.parse("2024-04-12T11:48:30Z"))), rowText(list, 4, R.id.tv_order_create_at));
        // Row 2 is tinted with the cancelled-status colour through a SRC_ATOP colour filter.
        ImageView status = (ImageView) list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.im_order_status);
        assertEquals(new PorterDuffColorFilter(ContextCompat.getColor(main, R.color.order_status_cancelled),
                PorterDuff.Mode.SRC_ATOP), status.getColorFilter());
    }

    @Test
    public void aNewCustomerNeedsItsLastName() {
        MainActivity main = openCustomers();
        main.findViewById(R.id.im_add_customer).performClick();
        idle();
        // The last name is left empty while the other required fields are filled.
        fillCustomer(main, "Gil", "", "gil@example.org");
        main.findViewById(R.id.im_save_new_customer).performClick();
        idle();

        // The form stays open, only the last name field has an error, and the focus moves to it.
        assertTrue(content(main) instanceof AddNewCustomerFragment);
        assertNull(((EditText) main.findViewById(R.id.edt_customer_first_name)).getError());
        EditText lastName = (EditText) main.findViewById(R.id.edt_customer_last_name);
        assertEquals(main.getString(R.string.err_field_required), String.valueOf(lastName.getError()));
        assertTrue(lastName.hasFocus());
    }

    @Test
    public void aNewCustomerWithAnEmailInUseIsRefused() {
        MainActivity main = openCustomers();
        main.findViewById(R.id.im_add_customer).performClick();
        idle();
        // The email already belongs to a customer on the demo host, so the host refuses the save.
        fillCustomer(main, "Ann", "Other", "ann.lee@example.com");
        main.findViewById(R.id.im_save_new_customer).performClick();

        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("A customer with the same email address already exists.", ShadowToast.getTextOfLatestToast());
        assertTrue(content(main) instanceof AddNewCustomerFragment);
        // The loading overlay is hidden again after the refusal, and the form stays open.
        assertEquals(View.GONE, main.findViewById(R.id.rl_loading).getVisibility());
    }

    @Test
    public void anAddressNeedsItsPhone() {
        MainActivity main = openCustomers();
        pick(main, "Bob Marsh");
        Customer bob = BribedorManager.getIntance().getSelectOrder().getCustomer();
        openNewAddress(main);
        // An empty phone is the only missing field.
        fillAddress(main, "");
        main.findViewById(R.id.im_save_new_address).performClick();
        idle();

        assertTrue(content(main) instanceof AddNewAddressFragment);
        EditText phone = (EditText) main.findViewById(R.id.edt_phone);
        assertEquals(main.getString(R.string.err_field_required), String.valueOf(phone.getError()));
        assertTrue(phone.hasFocus());
        // The customer still has the one address it started with, so nothing was saved.
        assertEquals(1, bob.getAddress().size());
    }

    /**
     * Opens the customer list from the home screen and waits until its first rows have loaded.
     */
    private static MainActivity openCustomers() {
        MainActivity main = openPos(launch());
        main.findViewById(R.id.rl_home_customer).performClick();
        idle();
        assertTrue(content(main) instanceof CustomerFragment);
        waitUntil(() -> !rows(main).isEmpty());
        return main;
    }

    /** Clicks the customer's row in the list shown. */
    private static void pick(MainActivity main, String name) {
        RecyclerView list = list(main, R.id.customer_list_panel);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (name.equals(rowText(list, i, R.id.tv_customer_name))) {
                PosTestSupport.clickRow(list, i);
                return;
            }
        }
        throw new AssertionError(name + " not in " + rows(main));
    }

    /**
     * Types the text and fires the search action without waiting; callers wait on the rows
     * themselves.
     */
    private static void search(MainActivity main, String text) {
        SearchAutoCompleteTextView box = ((SearchAutoCompletePanel) main.findViewById(R.id.panel_search_customer)).getAutoTextView();
        box.setText(text);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** The names in the customer list, comma separated. */
    private static String rows(MainActivity main) {
        RecyclerView list = list(main, R.id.customer_list_panel);
        StringBuilder names = new StringBuilder();
        // A missing panel yields an empty string, so callers that wait for rows keep polling until
        // the list exists.
        for (int i = 0; list != null && i < list.getAdapter().getItemCount(); i++) {
            View name = row(list, i).findViewById(R.id.tv_customer_name);
            // A row without a name view adds an empty entry, so the comma count still matches the
            // row count.
            names.append(i > 0 ? "," : "").append(name == null ? "" : ((TextView) name).getText());
        }
        return names.toString();
    }

    /** Shows the order's customer's addresses, as the checkout's shipping row does, and adds one. */
    private static void openNewAddress(MainActivity main) {
        BribedorManager.getIntance().addNextFragment(ShippingAddressFragment.newInstance());
        idle();
        main.findViewById(R.id.im_add_new_address).performClick();
        idle();
        assertTrue(content(main) instanceof AddNewAddressFragment);
    }

    private static void fillCustomer(MainActivity main, String firstName, String lastName, String email) {
        ((EditText) main.findViewById(R.id.edt_customer_first_name)).setText(firstName);
        ((EditText) main.findViewById(R.id.edt_customer_last_name)).setText(lastName);
        ((EditText) main.findViewById(R.id.edt_customer_email)).setText(email);
    }

    /**
     * Fills and saves one address form for the guest.
     */
    private static void addGuestAddress(MainActivity main, String street) {
        assertTrue(content(main) instanceof AddNewAddressFragment);
        fillAddress(main, "555-0142");
        ((EditText) main.findViewById(R.id.edt_street_1)).setText(street);
        ((Spinner) main.findViewById(R.id.sp_country)).setSelection(2);
        idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_text_view_state).getVisibility());
        ((EditText) main.findViewById(R.id.edt_state)).setText("Kent");
        main.findViewById(R.id.im_save_new_address).performClick();
        idle();
    }

    /**
     * Fills the fields shared by the address tests with fixed values; only the phone varies, and
     * the missing-phone test passes it empty.
     */
    private static void fillAddress(MainActivity main, String phone) {
        ((EditText) main.findViewById(R.id.edt_first_name)).setText("Carla");
        ((EditText) main.findViewById(R.id.edt_last_name)).setText("Diaz");
        ((EditText) main.findViewById(R.id.edt_phone)).setText(phone);
        ((EditText) main.findViewById(R.id.edt_zip_code)).setText("98501");
        ((EditText) main.findViewById(R.id.edt_street_1)).setText("9 Elm Road");
        ((EditText) main.findViewById(R.id.edt_city)).setText("Olympia");
    }

    private static RecyclerView shippingAddresses(MainActivity main) {
        return (RecyclerView) main.findViewById(R.id.shipping_address_list_panel);
    }

    /** The list inside a list panel. */
    private static RecyclerView list(MainActivity main, int panelId) {
        ViewGroup panel = (ViewGroup) main.findViewById(panelId);
        for (int i = 0; panel != null && i < panel.getChildCount(); i++) {
            if (panel.getChildAt(i) instanceof RecyclerView) {
                return (RecyclerView) panel.getChildAt(i);
            }
        }
        return null;
    }

    private static View row(RecyclerView list, int position) {
        // Measuring and laying out at 480 by 4000 binds the rows without a window; a position
        // outside that area has no holder and fails the assertion.
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        idle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, holder);
        return holder.itemView;
    }

    private static String rowText(RecyclerView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    /**
     * The fragment now shown in the content frame, which the tests use to see which screen is
     * open.
     */
    private static Fragment content(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }
}
