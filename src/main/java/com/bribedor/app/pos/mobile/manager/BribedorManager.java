/*
 * Keeps, as one shared instance, the open orders of the point-of-sale screen, the order currently
 * selected, a map from each order to the fragment last shown for it, and the FragmentManager used
 * to move between screens. Methods that edit an order change the selected Checkout and then write
 * it back into its slot in the order list. Navigation methods replace the fragment in
 * R.id.content_frame. setFragmentManager has to be called before any navigation method. The list
 * and map are created lazily by checkListMultiOrder, so one of the list-building methods must run
 * before the map or the selected index is used.
 */
package com.bribedor.app.pos.mobile.manager;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.bribedor.app.lib.model.checkout.Checkout;
import com.bribedor.app.lib.model.checkout.CheckoutShipping;
import com.bribedor.app.lib.model.checkout.cart.CartItem;
import com.bribedor.app.lib.model.customer.Customer;
import com.bribedor.app.lib.model.customer.CustomerAddress;
import com.bribedor.app.lib.model.sales.Order;
import com.bribedor.app.pos.mobile.R;
import com.bribedor.app.pos.mobile.event.MenuRightAddNewOrderEvent;
import com.bribedor.app.pos.mobile.fragment.AbstractFragment;
import com.bribedor.app.pos.mobile.fragment.CartFragment;
import com.bribedor.app.pos.mobile.fragment.CheckoutFragment;
import com.bribedor.app.pos.mobile.fragment.CheckoutSuccessFragment;
import com.bribedor.app.util.ConfigUtil;
import com.bribedor.app.util.ListUtil;
import com.bribedor.app.util.NullObject;
import com.bribedor.app.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BribedorManager {

    /**
     * Open orders; addNewOrderAndSelectOrder puts new ones at the front. Created on demand by
     * checkListMultiOrder.
     */
    private List<Checkout> mListMultiOrder;
    private FragmentManager mFragmentManager;
    private Checkout mCheckout;
    /**
     * Fragment last stored for each order by putCurrentFragmentToOrder, used to restore that
     * order's screen when it is shown again.
     */
    private Map<Checkout, AbstractFragment> mMapFragment;
    private static BribedorManager mInstance;
    /**
     * Counter behind the number given to each order created by addNewOrderAndSelectOrder; it only
     * grows, so numbers are not reused after removals.
     */
    private int mIndexCheckout = 0;

    /**
     * Lazily creates the single instance on the first call and returns that same instance
     * afterwards.
     */
    public static BribedorManager getIntance() {
        if (mInstance == null) {
            mInstance = new BribedorManager();
        }
        return mInstance;
    }

    public void setFragmentManager(FragmentManager mFragmentManager) {
        this.mFragmentManager = mFragmentManager;
    }

    public FragmentManager getFragmentManager() {
        return mFragmentManager;
    }

    /**
     * Replaces the content frame with the fragment, sliding in from the right on entry and the
     * reverse on back. The step is recorded on the back stack under the fragment's class name so
     * popBackStack returns to the previous screen.
     */
    public void addNextFragment(AbstractFragment mFragment) {
        String mFragmentName = mFragment.getClass().getName();
        FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
        mFragmentTransaction.setCustomAnimations(R.anim.in_from_right,
                R.anim.out_to_left,
                R.anim.in_from_left,
                R.anim.out_to_right);
        mFragmentTransaction.replace(R.id.content_frame, mFragment);
        mFragmentTransaction.addToBackStack(mFragmentName);
        mFragmentTransaction.commit();
    }

    /**
     * Same back-stack step as addNextFragment but with no transition;
     * navigationFragmentWithCurrentOrder uses it to rebuild screens in one go.
     */
    public void addNextFragmentNoAnimation(AbstractFragment mFragment) {
        String mFragmentName = mFragment.getClass().getName();
        FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();

        mFragmentTransaction.replace(R.id.content_frame, mFragment);
        mFragmentTransaction.addToBackStack(mFragmentName);
        mFragmentTransaction.commit();
    }

    public void popBackStack() {
        mFragmentManager.popBackStack();
    }

    public void popBackToHome() {
        // Flag 1 is FragmentManager.POP_BACK_STACK_INCLUSIVE; with a null name this pops every
        // entry, leaving the screen that was in place before the first addToBackStack.
        mFragmentManager.popBackStack(null, 1);
    }

    /**
     * Rebuilds the back stack for the selected order from the fragment stored for it; if nothing
     * is stored, the stack is just cleared. A stored CheckoutFragment gets a fresh CartFragment
     * pushed under it, so going back from checkout lands on the cart.
     */
    public void navigationFragmentWithCurrentOrder() {
        popBackToHome();
        AbstractFragment mAbstractFragment = mMapFragment.get(mCheckout);
        if (mAbstractFragment != null) {
            if (mAbstractFragment instanceof CheckoutSuccessFragment) {
                addNextFragmentNoAnimation((CheckoutSuccessFragment) mAbstractFragment);
            } else if (mAbstractFragment instanceof CartFragment) {
                addNextFragmentNoAnimation((CartFragment) mAbstractFragment);
            } else if (mAbstractFragment instanceof CheckoutFragment) {
                CartFragment mCartFragment = CartFragment.newInstance();

                addNextFragmentNoAnimation(mCartFragment);
                addNextFragmentNoAnimation((CheckoutFragment) mAbstractFragment);
            }
        }
    }

    public List<Checkout> getListMultiOrder() {
        checkListMultiOrder();
        return mListMultiOrder;
    }

    /**
     * Appends without changing the selection or assigning an order number, unlike
     * addNewOrderAndSelectOrder.
     */
    public List<Checkout> addNewOrder(Checkout mCheckout) {
        checkListMultiOrder();
        mListMultiOrder.add(mCheckout);
        return mListMultiOrder;
    }

    /**
     * Numbers the order before inserting it at the front and selecting it. For example, the first
     * call gives index 1 and the second gives 2, and that second order then sits at position 0.
     */
    public List<Checkout> addNewOrderAndSelectOrder(Checkout mCheckout) {
        mIndexCheckout++;
        mCheckout.setIndexCheckout(mIndexCheckout);
        checkListMultiOrder();
        mListMultiOrder.add(0, mCheckout);
        setSelectOrder(mCheckout);

        return mListMultiOrder;
    }

    /**
     * Removes the selected order and selects a neighbour. With orders [A, B, C] and C selected at
     * 2, the list becomes [A, B]; 2 equals the new size, so the index drops to 1 and B is
     * selected. With B selected, [A, C] remains and C, now at 1, is selected. Removing the only
     * order selects nothing and posts MenuRightAddNewOrderEvent on the bus instead.
     */
    public void removeOrderAndSelectOrder() {
        int mCurrentOrderIndex = getIndexOrderSelect();
        if (mListMultiOrder.size() == 1) {
            mListMultiOrder.remove(mCurrentOrderIndex);
            postAddNewOrder();
        } else {
            mListMultiOrder.remove(mCurrentOrderIndex);
            if (mCurrentOrderIndex == mListMultiOrder.size()) {
                mCurrentOrderIndex--;
            }
            Checkout mCurrentOrder = mListMultiOrder.get(mCurrentOrderIndex);
            setSelectOrder(mCurrentOrder);
        }
    }

    /**
     * In both branches the selected order is removed and one MenuRightAddNewOrderEvent is posted.
     * removeOrderAndSelectOrder posts it when that was the only order; otherwise it is posted here
     * after the neighbour has been selected.
     */
    public void removeAndAddNewOrder() {
        if (mListMultiOrder.size() == 1) {
            removeOrderAndSelectOrder();
        } else {
            removeOrderAndSelectOrder();
            postAddNewOrder();
        }
    }

    private void postAddNewOrder() {
        MenuRightAddNewOrderEvent mMenuRightAddNewOrderEvent =
                new MenuRightAddNewOrderEvent();
        BusManager.post(mMenuRightAddNewOrderEvent);
    }

    /**
     * Keys the fragment by the selected order, so the order must be selected first; Checkout's
     * equals and hashCode decide which entry is replaced.
     */
    public void putCurrentFragmentToOrder(AbstractFragment mFragment) {
        mMapFragment.put(mCheckout, mFragment);
    }

    /**
     * A null or empty list is replaced by a new empty one, and the fragment map is created once.
     */
    private void checkListMultiOrder() {
        if (ListUtil.isNullOrEmpty(mListMultiOrder)) {
            mListMultiOrder = new ArrayList<>();

        }
        if (mMapFragment == null) {
            mMapFragment = new HashMap<>();
        }
    }

    public void setSelectOrder(Checkout mCheckout) {
        this.mCheckout = mCheckout;
    }

    public Checkout getSelectOrder() {
        return mCheckout;
    }

    /**
     * Uses Checkout equality; returns -1 when the selected order is not in the list.
     */
    public int getIndexOrderSelect() {
        int indexOrder = mListMultiOrder.indexOf(mCheckout);
        return indexOrder;
    }

    /**
     * Changing the customer also drops any shipping method already chosen for the order.
     */
    public void bindCustomerToOrder(Customer mCustomer) {
        mCheckout.setCustomer(mCustomer);
        mCheckout.setCustomerID(mCustomer.getID());
        clearShippingMethodInOrder();

        updateOrderToListMultiOrder(mCheckout);
    }

    public void addOrderToListAndUpdateOrder(Order mOrder) {
        mCheckout.setOrderSuccess(mOrder);
        updateOrderToListMultiOrder(mCheckout);
    }

    public void addShippingAddressToOrder(CustomerAddress mCustomerAddress) {
        mCheckout.setCustomerAddressSelection(mCustomerAddress);

        // True only when the address ID matches the store address taken from the guest customer;
        // see checkStoreAddress.
        if (checkStoreAddress(mCustomerAddress)) {
            mCheckout.setUseShippingStoreAddress(true);
        } else {
            mCheckout.setUseShippingStoreAddress(false);
        }
        updateOrderToListMultiOrder(mCheckout);
    }

    public void addBillingAddressToOrder(CustomerAddress mCustomerAddress) {
        mCheckout.setBillingAddressSelection(mCustomerAddress);

        if (checkStoreAddress(mCustomerAddress)) {
            mCheckout.setUseBillingStoreAddress(true);
        } else {
            mCheckout.setUseBillingStoreAddress(false);
        }
        updateOrderToListMultiOrder(mCheckout);
    }

    public void clearShippingAddressInOrder() {
        mCheckout.setCustomerAddressSelection(null);

    }

    public void addShippingMethodToOrder(CheckoutShipping mShippingMethod) {
        mCheckout.setShippingSelection(mShippingMethod);
        updateOrderToListMultiOrder(mCheckout);
    }

    public void clearShippingMethodInOrder() {
        mCheckout.setShippingSelection(null);
    }

    /**
     * Replaces the item equal to mCartItem in the selected order's cart. A null or empty cart
     * leaves everything unchanged; an item that is not found still triggers the write-back of the
     * order.
     */
    public void updateCartItemToOrder(CartItem mCartItem) {
        List<CartItem> mListCartItem = mCheckout.getCartItem();
        if (!ListUtil.isNullOrEmpty(mListCartItem)) {
            int indexCartItem = mListCartItem.indexOf(mCartItem);
            if (indexCartItem != -1) {
                mListCartItem.set(indexCartItem, mCartItem);
            }

            updateOrderToListMultiOrder(mCheckout);
        }
    }

    /**
     * Writes the given order back over the equal element in the list; does nothing when the list
     * is empty or no element matches.
     */
    public void updateOrderToListMultiOrder(Checkout mCheckout) {
        if (!ListUtil.isNullOrEmpty(mListMultiOrder)) {
            int indexOrder = mListMultiOrder.indexOf(mCheckout);
            if (indexOrder != -1) {
                mListMultiOrder.set(indexOrder, mCheckout);
            }
        }
    }

    /**
     * True only when both identifiers are non-empty and equal, so a customer with neither ID nor
     * email never counts as the guest.
     */
    public boolean checkCustomerUseGuest(Customer mCustomer) {
        final Customer mCustomerGuest = ConfigUtil.getCustomerGuest();
        String mCustomerId = getCustomerId(mCustomer);
        String mCustomerGuestId = getCustomerId(mCustomerGuest);
        return !StringUtil.isNullOrEmpty(mCustomerId) && !StringUtil.isNullOrEmpty(mCustomerGuestId)
                && StringUtil.checkEqualsString(mCustomerId, mCustomerGuestId);
    }

    /**
     * Prefers the ID, falls back to the email, and returns an empty string when both are null or
     * empty.
     */
    private String getCustomerId(Customer mCustomer) {
        String mId = "";
        String mCustomerId = mCustomer.getID();
        String mCustomerEmail = mCustomer.getEmail();

        if (!StringUtil.isNullOrEmpty(mCustomerId)) {
            mId = mCustomerId;
        } else if (!StringUtil.isNullOrEmpty(mCustomerEmail)) {
            mId = mCustomerEmail;
        }

        return mId;
    }

    /**
     * Compares the address ID with the first address of the configured guest customer, taken as
     * the store address. A null-object address, or an empty ID on either side, gives false.
     */
    public boolean checkStoreAddress(CustomerAddress mCustomerAddress) {
        boolean isStoreAddress = false;
        if (!NullObject.getInstance().isNullObject(mCustomerAddress)) {
            final Customer mCustomerGuest = ConfigUtil.getCustomerGuest();

            CustomerAddress mStoreAddress = mCustomerGuest.getAddress().get(0);

            String mAddressId = mCustomerAddress.getID();
            String mStoreAddressId = mStoreAddress.getID();
            if (!StringUtil.isNullOrEmpty(mAddressId) && !StringUtil.isNullOrEmpty(mStoreAddressId)
                    && StringUtil.checkEqualsString(mAddressId, mStoreAddressId)) {
                isStoreAddress = true;
            }
        }
        return isStoreAddress;
    }
}
