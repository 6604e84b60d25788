/*
 * Builds the listeners and view updates for the cart screen: click and swipe handlers for cart
 * rows, the discount row, customer, checkout and back, plus refreshes of the quantity badge, item
 * list, totals panel and price button from a Checkout. setCartController links the controller back
 * to this listener. The view setters must run before any update method, because those methods
 * write directly into the stored views. Edits go through two reusable dialogs, one for a cart-wide
 * discount and one for a single cart item. Applying the discount sends a save-quote request to the
 * controller; applying an item updates the selected order in BribedorManager, redraws the list and
 * asks the controller to save the cart. Swipe flags shared by the swipe and click listeners stop a
 * swipe gesture from opening the item dialog.
 */
package com.bribedor.app.pos.mobile.listener;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.daimajia.swipe.SwipeLayout;
import com.bribedor.app.lib.listener.AbstractListener;
import com.bribedor.app.lib.model.checkout.Checkout;
import com.bribedor.app.lib.model.checkout.CheckoutTotals;
import com.bribedor.app.lib.model.checkout.SaveQuoteParam;
import com.bribedor.app.lib.model.checkout.cart.CartItem;
import com.bribedor.app.pos.mobile.R;
import com.bribedor.app.pos.mobile.controller.CartController;
import com.bribedor.app.pos.mobile.fragment.CartItemFragment;
import com.bribedor.app.pos.mobile.fragment.CheckoutFragment;
import com.bribedor.app.pos.mobile.fragment.CustomerFragment;
import com.bribedor.app.pos.mobile.fragment.DiscountCartFragment;
import com.bribedor.app.pos.mobile.manager.BribedorManager;
import com.bribedor.app.pos.mobile.panel.CartListPanel;
import com.bribedor.app.pos.mobile.panel.TotalPriceListPanel;
import com.bribedor.app.pos.mobile.util.DialogUtil;
import com.bribedor.app.pos.mobile.view.BribedorDialogFragment;
import com.bribedor.app.pos.mobile.view.BribedorDialogLoading;
import com.bribedor.app.util.ConfigUtil;
import com.bribedor.app.util.ListUtil;
import com.bribedor.app.util.NullObject;
import com.bribedor.app.util.StringUtil;
import com.bribedor.app.view.BribedorTextView;

import java.util.ArrayList;
import java.util.List;

public class CartFragmentListener extends AbstractListener {

    /**
     * sendDataToCartItemFragment stores the cart item under this Bundle key for CartItemFragment.
     * It is public so other classes can read the argument with the same key.
     */
    public static String CART_ITEM_ARGUMENT = "cart_item_argument";

    private CartController mCartController;
    private ImageView mImCartQty;
    private CartListPanel mCartListPanel;
    private ImageView mImDiscount;
    private BribedorTextView mTvDiscountPrice;
    private TotalPriceListPanel mTotalPriceListPanel;
    private BribedorTextView mTvCustomerWillEarn;
    private BribedorTextView mBtnPrice;

    /**
     * checkListTotal matches these codes against CheckoutTotals.getCode() to decide which total
     * rows reach the totals panel.
     */
    private final String TOTAL_SHIPPING_CODE = "shipping";
    private final String TOTAL_DISCOUNT_CODE = "discount";
    private final String TOTAL_TAX_CODE = "tax";
    private final String CUSTOMER_WILL_EARN = "rewardpoints_label";
    /**
     * Amount used, together with an empty name, in the remove-discount request that
     * getOnRemoveDiscount builds.
     */
    private final int DEFAULT_REMOVE_DISCOUNT_AMOUNT = 0;

    /**
     * Both the dialog and its content fragment are created on the first show and reused for every
     * later show.
     */
    private BribedorDialogFragment mDiscountCartDialog;
    private DiscountCartFragment mDiscountCartFragment;
    private final String DISCOUNT_CART_DIALOG_FRAGMENT_TAG = "discount_cart_dialog_fragment_tag";

    private BribedorDialogFragment mCartItemDialog;
    private CartItemFragment mCartItemFragment;
    private final String CART_ITEM_DIALOG_FRAGMENT_TAG = "cart_item_dialog_fragment_tag";

    /**
     * mCartItemOnSwipe stays true from the start of a swipe until shortly after release, and while
     * it is set row clicks are ignored. mCartItemLockMsgSwipe marks that a swipe has started
     * again, so a pending delayed reset leaves the flag set.
     */
    private boolean mCartItemOnSwipe = false;
    private boolean mCartItemLockMsgSwipe = false;

    /**
     * The same pair of flags for the discount row's swipe, driven by getOnSwipeDiscount.
     */
    private boolean mDiscountOnSwipe = false;
    private boolean mDiscountLockMsgSwipe = false;

    private BribedorDialogLoading mDialogLoading;

    public CartFragmentListener() {

    }

    /**
     * Also registers this listener on the controller so the controller can call back the update
     * methods; a null controller throws here.
     */
    public void setCartController(CartController mCartController) {
        this.mCartController = mCartController;
        mCartController.setListener(this);
    }

    public void setImCartQty(ImageView mImCartQty) {
        this.mImCartQty = mImCartQty;
    }

    public void setCartListPanel(CartListPanel mCartListPanel) {
        this.mCartListPanel = mCartListPanel;
    }

    public void setImDiscount(ImageView mImDiscount) {
        this.mImDiscount = mImDiscount;
    }

    public void setTvDiscountPrice(BribedorTextView mTvDiscountPrice) {
        this.mTvDiscountPrice = mTvDiscountPrice;
    }

    public void setTotalPriceListPanel(TotalPriceListPanel mTotalPriceListPanel) {
        this.mTotalPriceListPanel = mTotalPriceListPanel;
    }

    public void setTvCustomerWillEarn(BribedorTextView mTvCustomerWillEarn) {
        this.mTvCustomerWillEarn = mTvCustomerWillEarn;
    }

    public void setBtnPrice(BribedorTextView mBtnPrice) {
        this.mBtnPrice = mBtnPrice;
    }

    public View.OnClickListener getOnClickToolbarBack() {
        View.OnClickListener onClickToolbarBack = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BribedorManager.getIntance().popBackStack();
            }
        };
        return onClickToolbarBack;
    }

    public View.OnClickListener getOnClickCustomer() {
        View.OnClickListener onClickCustomer = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomerFragment mCustomerFragment = CustomerFragment.newInstance();
                BribedorManager.getIntance().addNextFragmentNoAnimation(mCustomerFragment);
            }
        };
        return onClickCustomer;
    }

    /**
     * Each call returns a new listener, but every one of them writes the same two fields, so all
     * cart rows share one swipe state.
     */
    public SwipeLayout.SwipeListener getOnSwipeCartItem() {
        SwipeLayout.SwipeListener onSwipeCartItem = new SwipeLayout.SwipeListener() {
            @Override
            public void onStartOpen(SwipeLayout layout) {
                mCartItemOnSwipe = true;
                mCartItemLockMsgSwipe = true;
            }

            @Override
            public void onOpen(SwipeLayout layout) {

            }

            @Override
            public void onStartClose(SwipeLayout layout) {

            }

            @Override
            public void onClose(SwipeLayout layout) {

            }

            @Override
            public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {

            }

            // On release the lock is cleared and a reset is posted 300 ms later. If another swipe
            // starts within those 300 ms, onStartOpen sets the lock again and the pending message
            // leaves mCartItemOnSwipe true. The no-argument Handler posts to the looper of the
            // calling thread.
            @Override
            public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {
                mCartItemLockMsgSwipe = false;
                // clear the swipe flag shortly after release so the release itself is not taken as a click
                new Handler() {
                    public void handleMessage(Message msg) {
                        if (!mCartItemLockMsgSwipe) {
                            mCartItemOnSwipe = false;
                        }
                    }
                }.sendEmptyMessageDelayed(0, 300);
            }
        };
        return onSwipeCartItem;
    }

    public View.OnClickListener getOnClickCartItem(final CartItem mCartItem) {
        View.OnClickListener onClickCartItem = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click that arrives while the swipe flag is set, such as the release at the end
                // of a swipe, does nothing.
                if (!mCartItemOnSwipe) {
                    showCartItemDialogFragment(mCartItem);
                }
            }
        };
        return onClickCartItem;
    }

    public View.OnClickListener getOnDeleteCartItem(final CartItem mCartItem) {
        View.OnClickListener onDeleteCartItem = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion is handed entirely to the controller, and the list is not touched here.
                mCartController.doInputDeleteCartItem(mCartItem);
            }
        };
        return onDeleteCartItem;
    }

    public SwipeLayout.SwipeListener getOnSwipeDiscount() {
        SwipeLayout.SwipeListener onSwipeDiscount = new SwipeLayout.SwipeListener() {
            @Override
            public void onStartOpen(SwipeLayout layout) {
                mDiscountOnSwipe = true;
                mDiscountLockMsgSwipe = true;
            }

            @Override
            public void onOpen(SwipeLayout layout) {

            }

            @Override
            public void onStartClose(SwipeLayout layout) {

            }

            @Override
            public void onClose(SwipeLayout layout) {

            }

            @Override
            public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {

            }

            @Override
            public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {
                // Same release handling as the cart-item swipe, applied to the discount flags.
                mDiscountLockMsgSwipe = false;
                // clear the swipe flag shortly after release so the release itself is not taken as a click
                new Handler() {
                    public void handleMessage(Message msg) {
                        if (!mDiscountLockMsgSwipe) {
                            mDiscountOnSwipe = false;
                        }
                    }
                }.sendEmptyMessageDelayed(0, 300);
            }
        };
        return onSwipeDiscount;
    }

    /**
     * Builds a save-quote request from an empty name, a zero amount and the currency discount
     * type. It then closes the swipe row and sends the request to the controller.
     */
    public View.OnClickListener getOnRemoveDiscount(final SwipeLayout mDiscountSwipeLayout) {
        View.OnClickListener onRemoveDiscount = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String mRemoveDiscountName = "";
                float mRemoveDiscountAmount = DEFAULT_REMOVE_DISCOUNT_AMOUNT;
                // The discount type comes from a string resource, so its value follows the app's
                // resources and locale.
                String mDiscountType = mContext.getString(R.string.custom_discount_symbol_currency);

                SaveQuoteParam mSaveQuoteParam = mCartController.bindSaveQuoteItem(mRemoveDiscountName, mRemoveDiscountAmount, mDiscountType);

                mDiscountSwipeLayout.close();
                mCartController.doInputSaveQuote(mSaveQuoteParam);

            }
        };
        return onRemoveDiscount;
    }

    public View.OnClickListener getOnClickDiscountCart() {
        View.OnClickListener onClickDiscountCart = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDiscountCartDialogFragment();
            }
        };
        return onClickDiscountCart;
    }

    public View.OnClickListener getOnClickCheckout() {
        View.OnClickListener onClickCheckout = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckoutFragment mCheckoutFragment = CheckoutFragment.newInstance();
                BribedorManager.getIntance().addNextFragment(mCheckoutFragment);
            }
        };
        return onClickCheckout;
    }

    public View.OnClickListener getOnApplyDiscount() {
        View.OnClickListener onApplyDiscount = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mDiscountCartFragment exists only after showDiscountCartDialogFragment, which is
                // also the only place this listener is attached. If NullObject treats the result
                // as a null object, no request is sent, but the dialog is dismissed either way.
                SaveQuoteParam mSaveQuoteParam = mDiscountCartFragment.getSaveQuoteParam();
                if (!NullObject.getInstance().isNullObject(mSaveQuoteParam)) {
                    mCartController.doInputSaveQuote(mSaveQuoteParam);
                }
                mDiscountCartDialog.dismiss();
            }
        };
        return onApplyDiscount;
    }

    /**
     * Order matters: the fragment writes its edits onto the item, the manager stores it in the
     * selected order, the list is redrawn from that order, the controller saves the cart, and the
     * dialog closes last. This relies on showCartItemDialogFragment having created
     * mCartItemFragment and mCartItemDialog.
     */
    public View.OnClickListener getOnApplyCartItem(final CartItem mCartItem) {
        View.OnClickListener onApplyCartItem = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CartItem mBindCartItem = mCartItemFragment.bindCartItem(mCartItem);
                BribedorManager.getIntance().updateCartItemToOrder(mBindCartItem);
                Checkout mCheckout = BribedorManager.getIntance().getSelectOrder();
                updateListCartView(mCheckout);
                mCartController.doInputSaveCart();
                mCartItemDialog.dismiss();
            }
        };
        return onApplyCartItem;
    }

    private void showDiscountCartDialogFragment() {

        if (mDiscountCartFragment == null) {
            mDiscountCartFragment = DiscountCartFragment.newInstance();
        }

        if (mDiscountCartDialog == null) {
            mDiscountCartDialog = DialogUtil.createDialogFragment(
                    mContext.getString(R.string.discount)
            );
            mDiscountCartDialog.setIconCancel(R.drawable.discount_cart_ic_cancel);
            mDiscountCartDialog.setIconApply(R.drawable.discount_cart_ic_apply);
            mDiscountCartDialog.setFragmentContent(mDiscountCartFragment);
            mDiscountCartDialog.setOnClickApply(getOnApplyDiscount());
        }

        FragmentManager mFragmentManager = BribedorManager.getIntance().getFragmentManager();
        // show is called only when DialogUtil.checkShowDialogFragment returns false for this
        // dialog instance.
        if (!DialogUtil.checkShowDialogFragment(mDiscountCartDialog)){
            mDiscountCartDialog.show(mFragmentManager, DISCOUNT_CART_DIALOG_FRAGMENT_TAG);
        }
    }

    /**
     * The dialog and fragment are built once. The title, apply listener and fragment arguments are
     * replaced on every call, so one dialog serves whichever item was tapped.
     */
    public void showCartItemDialogFragment(CartItem mCartItem) {

        if (mCartItemFragment == null) {
            mCartItemFragment = CartItemFragment.newInstance();
        }

        if (mCartItemDialog == null) {
            mCartItemDialog = DialogUtil.createDialogFragment(
                    mCartItem.getName()
            );
            mCartItemDialog.setIconCancel(R.drawable.cart_item_ic_cancel);
            mCartItemDialog.setIconApply(R.drawable.cart_item_ic_apply);
            mCartItemDialog.setFragmentContent(mCartItemFragment);
        }
        // The title and the apply listener follow the cart item passed on each call.
        mCartItemDialog.setDialogTitle(mCartItem.getName());
        mCartItemDialog.setOnClickApply(getOnApplyCartItem(mCartItem));

        // Must run before show so the fragment receives the current item's arguments.
        sendDataToCartItemFragment(mCartItem);

        FragmentManager mFragmentManager = BribedorManager.getIntance().getFragmentManager();
        if (!DialogUtil.checkShowDialogFragment(mCartItemDialog)){
            mCartItemDialog.show(mFragmentManager, CART_ITEM_DIALOG_FRAGMENT_TAG);
        }
    }

    private void sendDataToCartItemFragment(CartItem mCartItem) {
        // Each call puts the item in a new Bundle under CART_ITEM_ARGUMENT, replacing the
        // arguments left by an earlier item.
        Bundle mBundle = new Bundle();
        mBundle.putParcelable(CART_ITEM_ARGUMENT, mCartItem);
        mCartItemFragment.setArguments(mBundle);
    }

    /**
     * Updates the discount row and the reward-points line first, then binds the filtered totals
     * list to the panel.
     */
    public void updateListTotalView(Checkout mCheckout) {

        checkShowDiscountPrice(mCheckout);

        checkCustomerWillEarn(mCheckout);

        List<CheckoutTotals> mListCheckoutTotal = mCheckout.getTotals();
        mListCheckoutTotal = checkListTotal(mListCheckoutTotal);

        mTotalPriceListPanel.bindList(mListCheckoutTotal);
    }

    /**
     * Returns a new list and leaves the input unchanged; null or empty input yields an empty list.
     * Example: subtotal 50, shipping 0, discount -5, tax 4 and rewardpoints_label 10 become
     * subtotal 50 and tax 4.
     */
    public List<CheckoutTotals> checkListTotal(List<CheckoutTotals> mListCheckoutTotal) {
        List<CheckoutTotals> mNewListCheckoutTotal = new ArrayList<>();
        if (!ListUtil.isNullOrEmpty(mListCheckoutTotal)) {
            for (CheckoutTotals mTotal : mListCheckoutTotal
                    ) {
                String mCode = mTotal.getCode();
                float mValue = mTotal.getValue();

                removeDiscountAndCheckListTotal(mNewListCheckoutTotal, mTotal, mCode, mValue);
            }
        }
        return mNewListCheckoutTotal;
    }

    /**
     * Discount rows are always dropped, since checkShowDiscountPrice shows the discount.
     * Reward-label rows are dropped because checkCustomerWillEarn shows them. Shipping and tax
     * rows are added inside checkValueInListTotal only when non-zero, and any other code is kept.
     * A matched check returns true, so no row is added twice.
     */
    private void removeDiscountAndCheckListTotal(List<CheckoutTotals> mNewListCheckoutTotal, CheckoutTotals mTotal, String mCode, float mValue) {
        if (!StringUtil.checkEqualsString(mCode, TOTAL_DISCOUNT_CODE)) {
            boolean isCheckCustomerWillEarn = removeCustomerWillEarn(mCode, CUSTOMER_WILL_EARN);
            boolean isCheckShipping = checkValueInListTotal(mNewListCheckoutTotal, mTotal, mCode, mValue, TOTAL_SHIPPING_CODE);
            boolean isCheckTax = checkValueInListTotal(mNewListCheckoutTotal, mTotal, mCode, mValue, TOTAL_TAX_CODE);

            if (!isCheckCustomerWillEarn && !isCheckShipping && !isCheckTax) {
                mNewListCheckoutTotal.add(mTotal);
            }
        }
    }

    /**
     * Returns true only when the code equals the given one, which leaves that row out of the list.
     */
    private boolean removeCustomerWillEarn(String mCode, String mDefaultCode) {
        boolean isCheckCode = false;
        if (StringUtil.checkEqualsString(mCode, mDefaultCode)) {
            isCheckCode = true;
        }
        return isCheckCode;
    }

    /**
     * Returns true whenever the code matches, even for a zero value, so the caller does not add
     * the row again. The row is added here only when its value is not exactly 0.
     */
    private boolean checkValueInListTotal(List<CheckoutTotals> mNewListCheckoutTotal, CheckoutTotals mTotal, String mCode, float mValue, String mDefaultCode) {
        boolean isCheckCode = false;
        if (StringUtil.checkEqualsString(mCode, mDefaultCode)) {
            isCheckCode = true;
            if (mValue != 0) {
                mNewListCheckoutTotal.add(mTotal);
            }
        }
        return isCheckCode;
    }

    /**
     * Zero discount shows the icon and hides the amount; any other value does the opposite. The
     * text is set in both cases, so it is current when it becomes visible.
     */
    private void checkShowDiscountPrice(Checkout mCheckout) {
        float mDiscountTotal = mCheckout.getDiscountTotal();
        mImDiscount.setVisibility(mDiscountTotal != 0 ? View.GONE : View.VISIBLE);
        mTvDiscountPrice.setVisibility(mDiscountTotal == 0 ? View.GONE : View.VISIBLE);

        mTvDiscountPrice.setText(ConfigUtil.formatPrice(mDiscountTotal));
    }

    /**
     * The line is shown only for a non-zero point count, which is formatted into the
     * reward_point_earn string.
     */
    private void checkCustomerWillEarn(Checkout mCheckout) {
        int mCustomerWillEarn = mCheckout.getRewardPointEarnPointValue();
        if (mCustomerWillEarn != 0) {
            mTvCustomerWillEarn.setVisibility(View.VISIBLE);
            mTvCustomerWillEarn.setText(mContext.getString(R.string.reward_point_earn, mCustomerWillEarn));
        } else {
            mTvCustomerWillEarn.setVisibility(View.GONE);
        }
    }

    public void updateListCartView(Checkout mCheckout) {

        // The whole list is rebound from the checkout each time, not updated row by row.
        List<CartItem> mListCartItem = mCheckout.getCartItem();
        mCartListPanel.bindList(mListCartItem);
    }

    public void updateQuantityAndPrice(Checkout mCheckout) {
        // Quantity is a float and goes through ConfigUtil.formatQuantity before it is drawn in the
        // badge.
        float mTotalCartQty = mCheckout.getTotalCartQty();
        setQuantityToToolbar(mTotalCartQty);

        float mGrandTotal = mCheckout.getGrandTotal();
        mBtnPrice.setText(ConfigUtil.formatPrice(mGrandTotal));
    }

    public void setQuantityToToolbar(float mQty) {

        // A new round TextDrawable in app_color is built on every call and replaces the badge
        // image.
        TextDrawable mTextDrawable = TextDrawable.builder()
                .buildRound(ConfigUtil.formatQuantity(mQty), ContextCompat.getColor(mContext, R.color.app_color));
        mImCartQty.setImageDrawable(mTextDrawable);
    }

    /**
     * The loading dialog is created on the first call with true and reused afterwards; a call with
     * false expects such an earlier call.
     */
    public void showDialogLoading(boolean isShow) {
        if (isShow) {
            if (mDialogLoading == null) {
                mDialogLoading = DialogUtil.createDialogLoading(mContext);
            }
            mDialogLoading.show();
        } else {
            mDialogLoading.dismiss();
        }
    }
}
