/*
 * Drives the app under Robolectric from its launcher LoginActivity through the demo sign-in, then
 * checks store selection, the POS home screen, the drawer, settings, currency, the account form,
 * held orders and log-out. Each test builds its own screens through PosTestSupport. The private
 * helpers openSettings and openMyAccount build on openPos, and content tells screens apart by the
 * fragment in the content frame. Results are read from what the screens show and from the
 * process-wide singletons ConfigUtil and BribedorManager. After each test the inherited teardown
 * destroys the activities and empties the order list, but the server keeps running for the whole
 * class.
 */
package com.bribedor.app.pos.mobile;

import static com.bribedor.app.pos.mobile.PosTestSupport.clickRow;
import static com.bribedor.app.pos.mobile.PosTestSupport.dialog;
import static com.bribedor.app.pos.mobile.PosTestSupport.dialogMessage;
import static com.bribedor.app.pos.mobile.PosTestSupport.idle;
import static com.bribedor.app.pos.mobile.PosTestSupport.launch;
import static com.bribedor.app.pos.mobile.PosTestSupport.nextStarted;
import static com.bribedor.app.pos.mobile.PosTestSupport.openPos;
import static com.bribedor.app.pos.mobile.PosTestSupport.signInDemo;
import static com.bribedor.app.pos.mobile.PosTestSupport.start;
import static com.bribedor.app.pos.mobile.PosTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.TextView;

import com.bribedor.app.lib.model.checkout.Checkout;
import com.bribedor.app.pos.mobile.activity.LoginActivity;
import com.bribedor.app.pos.mobile.activity.MainActivity;
import com.bribedor.app.pos.mobile.activity.SelectStoreActivity;
import com.bribedor.app.pos.mobile.fragment.CurrencyFragment;
import com.bribedor.app.pos.mobile.fragment.HomeFragment;
import com.bribedor.app.pos.mobile.fragment.MyAccountFragment;
import com.bribedor.app.pos.mobile.fragment.SettingFragment;
import com.bribedor.app.pos.mobile.manager.BribedorManager;
import com.bribedor.app.util.ConfigUtil;

import org.junit.Test;

import java.time.Duration;
import java.util.List;

/**
 * The jobs behind the active-key check, from the demo sign-in (its host served by the stand-in).
 */
public class DemoPosTest extends DemoHostTest {

    @Test
    public void demoSignInMarksADevLicenceAndGoesOn() {
        LoginActivity login = launch();
        // The next activity is only captured from the shadow, not started: signInDemo polls the
        // main looper for up to 15 seconds until an intent appears.
        Intent next = signInDemo(login);

        assertEquals(SelectStoreActivity.class.getName(), next.getComponent().getClassName());
        // After a demo sign-in the licence counts as a dev licence and the active-key check is
        // switched off.
        assertTrue(ConfigUtil.isDevLicense());
        assertFalse(ConfigUtil.isCheckActiveKey());
        assertEquals("Dana Demo", ConfigUtil.getStaff().getStaffName());
    }

    @Test
    public void chooseOneOfSeveralStores() {
        // The intent captured from the sign-in is what starts the store screen, so it carries
        // whatever the login put into it.
        SelectStoreActivity stores = start(SelectStoreActivity.class, signInDemo(launch()));
        RecyclerView list = (RecyclerView) stores.findViewById(R.id.select_store_list_panel);
        // The demo account offers two stores, and the first, with id 1, is already chosen before
        // any click.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(1, ConfigUtil.getStoreId());

        // Position 1 is the second row; clickRow lays the list out first so that the row's view
        // holder exists.
        clickRow(list, 1);
        assertEquals(2, ConfigUtil.getStoreId());
        assertEquals("Harbour Store", ConfigUtil.getStore().getName());

        // Start opens MainActivity and finishes the store screen, so back cannot return to it.
        stores.findViewById(R.id.btn_start).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(stores).getComponent().getClassName());
        assertTrue(stores.isFinishing());
    }

    @Test
    public void openThePosWithANewEmptyOrder() {
        MainActivity main = openPos(launch());

        assertTrue(content(main) instanceof HomeFragment);
        // The selected order is the same object as the first entry of the multi-order list, not a
        // copy.
        Checkout order = BribedorManager.getIntance().getSelectOrder();
        assertSame(order, BribedorManager.getIntance().getListMultiOrder().get(0));
        // A new order defaults to the Guest customer and the address selection whose ID is
        // "store".
        assertEquals("Guest", order.getCustomer().getName());
        assertEquals("store", order.getCustomerAddressSelection().getID());
        assertEquals(0, order.getCartItem().size());
        assertEquals("Guest", text(main, R.id.tv_home_customer));
        // Zero formatted in the starting currency; changeTheCurrency checks the same field after
        // the switch to EUR.
        assertEquals("$0.00", text(main, R.id.btn_price));
        assertEquals("Dana Demo", text(main, R.id.tv_staff_name));
        assertEquals("Front counter", text(main, R.id.tv_staff_location));
    }

    @Test
    public void openTheDrawerMenu() {
        MainActivity main = openPos(launch());
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);

        main.findViewById(R.id.rl_home_menu).performClick();
        // Without stepping the animation the drawer would still be closed when the assertion runs.
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
    }

    @Test
    public void settingsList() {
        MainActivity main = openSettings();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.setting_list_panel);

        assertEquals(4, list.getAdapter().getItemCount());
        // Without measure and layout the RecyclerView binds no rows, and rowText would get a null
        // view holder.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        assertEquals(main.getString(R.string.my_account), rowText(list, 0));
        // Row 2 is the currency entry that changeTheCurrency clicks.
        assertEquals(main.getString(R.string.currency), rowText(list, 2));
    }

    @Test
    public void backLeavesThePushedScreen() {
        MainActivity main = openSettings();
        // Lets any drawer animation started by the settings click finish before back is pressed.
        settle((DrawerLayout) main.findViewById(R.id.drawer_layout));
        main.onBackPressed();
        idle();
        // Back pops the settings screen and leaves HomeFragment in the content frame, so settings
        // was pushed over home.
        assertTrue(content(main) instanceof HomeFragment);
    }

    @Test
    public void changeTheCurrency() {
        MainActivity main = openSettings();
        clickRow((RecyclerView) main.findViewById(R.id.setting_list_panel), 2);
        assertTrue(content(main) instanceof CurrencyFragment);

        // Row 1 of the currency list is EUR. The return to home does not happen within the click,
        // so waitUntil polls for it.
        clickRow((RecyclerView) main.findViewById(R.id.currency_list_panel), 1);
        waitUntil(() -> content(main) instanceof HomeFragment);
        assertEquals("EUR", ConfigUtil.getCurrentCurrency().getCode());
        // The same zero total now uses the euro sign and a decimal comma, so prices follow the
        // chosen currency.
        assertEquals("€0,00", text(main, R.id.btn_price));
    }

    @Test
    public void myAccountChangesNameAndPassword() {
        MainActivity main = openMyAccount();
        // New password and confirmation match, so the only check left is the current password.
        fill(main, "Dana D. Demo", "YOUR_DEMO_PASSWORD", "new-pass-1", "new-pass-1");

        assertEquals("Your account has been saved.", dialogMessage());
        assertEquals("Dana D. Demo", text(main, R.id.tv_staff_name));
        assertEquals("Dana D. Demo", ConfigUtil.getStaff().getStaffName());
    }

    @Test
    public void myAccountRefusesAWrongCurrentPassword() {
        MainActivity main = openMyAccount();
        // The name is read first, so the checks compare against the name as it stood, whatever
        // that was.
        String name = ConfigUtil.getStaff().getStaffName();
        // New password fields stay empty; the wrong current password alone must produce the error.
        fill(main, "Someone Else", "not-my-password", "", "");

        assertEquals("The current password is wrong.", dialogMessage());
        assertEquals(name, text(main, R.id.tv_staff_name));
        assertEquals(name, ConfigUtil.getStaff().getStaffName());
    }

    @Test
    public void holdTheOrderAndStartANewOneSwitchAndRemove() {
        MainActivity main = openPos(launch());
        List<Checkout> orders = BribedorManager.getIntance().getListMultiOrder();
        Checkout held = BribedorManager.getIntance().getSelectOrder();
        // Counts are compared relative to this size, not to a fixed number.
        int count = orders.size();

        // Adding an order puts the new one at the front of the list and selects it. Its checkout
        // index is one above the held order's.
        main.findViewById(R.id.rl_add_order).performClick();
        idle();
        Checkout added = BribedorManager.getIntance().getSelectOrder();
        assertEquals(count + 1, orders.size());
        assertNotSame(held, added);
        assertSame(added, orders.get(0));
        assertEquals(held.getIndexCheckout() + 1, added.getIndexCheckout());

        // With the new order at position 0, row 1 is the held order; clicking it selects it again.
        clickRow((RecyclerView) main.findViewById(R.id.multi_order_list_panel), 1);
        assertSame(held, BribedorManager.getIntance().getSelectOrder());

        // Remove deletes the selected order, the held one, and the selection moves to the order
        // that is left.
        main.findViewById(R.id.rl_remove_order).performClick();
        idle();
        assertEquals(count, orders.size());
        assertFalse(orders.contains(held));
        assertSame(added, BribedorManager.getIntance().getSelectOrder());
    }

    @Test
    public void logOutAndBack() {
        // The login screen is kept so that the same activity can sign in again after logging out.
        LoginActivity login = launch();
        MainActivity main = openPos(login);

        main.findViewById(R.id.rl_logout).performClick();
        idle();
        // Log-out asks for confirmation first; only the positive button ends the session.
        assertEquals(main.getString(R.string.ask_are_you_sure_to_logout), dialogMessage());
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(main.isFinishing());

        // The same LoginActivity can run the demo sign-in again and reaches store selection.
        assertEquals(SelectStoreActivity.class.getName(), signInDemo(login).getComponent().getClassName());
    }

    /**
     * Opens the drawer, lets it settle so the General entry can be clicked, and checks that the
     * settings screen took the content frame.
     */
    private static MainActivity openSettings() {
        MainActivity main = openPos(launch());
        main.findViewById(R.id.rl_home_menu).performClick();
        settle((DrawerLayout) main.findViewById(R.id.drawer_layout));
        main.findViewById(R.id.rl_general).performClick();
        idle();
        assertTrue(content(main) instanceof SettingFragment);
        return main;
    }

    /**
     * Clicking the drawer header opens the account screen without going through settings.
     */
    private static MainActivity openMyAccount() {
        MainActivity main = openPos(launch());
        main.findViewById(R.id.ll_header).performClick();
        idle();
        assertTrue(content(main) instanceof MyAccountFragment);
        return main;
    }

    /**
     * Does not idle after saving: callers wait for the result dialog through dialogMessage, which
     * runs the looper.
     */
    private static void fill(MainActivity main, String name, String oldPassword, String newPassword, String confirm) {
        ((EditText) main.findViewById(R.id.edt_staff_name)).setText(name);
        ((EditText) main.findViewById(R.id.edt_old_password)).setText(oldPassword);
        ((EditText) main.findViewById(R.id.edt_new_password)).setText(newPassword);
        ((EditText) main.findViewById(R.id.edt_confirm_password)).setText(confirm);
        main.findViewById(R.id.im_save_my_account).performClick();
    }

    /**
     * The fragment in content_frame is how tests tell which screen is shown.
     */
    private static Fragment content(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * The list must already be measured and laid out, or the view holder lookup returns null and
     * this throws.
     */
    private static String rowText(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.tv_setting_name)).getText().toString();
    }

    /** Robolectric never draws, so the drawer's animation is stepped by hand. */
    private static void settle(DrawerLayout drawer) {
        // Sixty frames of 16 ms each advance the main looper by about 960 ms. After each frame,
        // computeScroll moves the drawer to the new clock time.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }
}
