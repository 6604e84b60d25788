/*
 * Drives the checkout screen: the hosting code injects views and a CheckoutController through
 * setters, then asks for listener objects to attach to buttons, a delivery switch and swipe rows.
 * Most handlers read the currently selected order from BribedorManager, change it, write it back
 * with updateOrderToListMultiOrder where needed, and hand the change to CheckoutController. Reward
 * point, store credit and gift card edits happen in dialog fragments that are created lazily; the
 * reward point and store credit fragments get the order's data through Bundle arguments before
 * showing. The setters and setCheckoutController must run before any handler fires, because the
 * handlers use those fields without null checks.
 */
package com.bribedor.app.pos.mobile.listener;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.daimajia.swipe.SwipeLayout;
import com.bribedor.app.lib.listener.AbstractListener;
import com.bribedor.app.lib.model.checkout.Checkout;
import com.bribedor.app.lib.model.checkout.CheckoutShipping;
import com.bribedor.app.lib.model.customer.Customer;
import com.bribedor.app.lib.model.customer.CustomerAddress;
import com.bribedor.app.lib.model.plugins.RewardPoint;
import com.bribedor.app.lib.model.plugins.StoreCredit;
import com.bribedor.app.pos.mobile.R;
import com.bribedor.app.pos.mobile.controller.CheckoutController;
import com.bribedor.app.pos.mobile.fragment.CheckoutSuccessFragment;
import com.bribedor.app.pos.mobile.fragment.GiftCartFragment;
import com.bribedor.app.pos.mobile.fragment.RewardPointFragment;
import com.bribedor.app.pos.mobile.fragment.ShippingAddressFragment;
import com.bribedor.app.pos.mobile.fragment.ShippingMethodFragment;
import com.bribedor.app.pos.mobile.fragment.StoreCreditFragment;
import com.bribedor.app.pos.mobile.manager.BribedorManager;
import com.bribedor.app.pos.mobile.util.DialogUtil;
import com.bribedor.app.pos.mobile.view.BribedorDialogFragment;
import com.bribedor.app.pos.mobile.view.BribedorDialogLoading;
import com.bribedor.app.util.ConfigUtil;
import com.bribedor.app.util.NullObject;
import com.bribedor.app.view.BribedorEditText;
import com.bribedor.app.view.BribedorTextView;

import java.util.List;

/**
 * Holds the checkout screen's views, passed in through setters, and builds the click, switch and
 * swipe handlers for them. Changes to the order go through BribedorManager and
 * CheckoutController.
 */
public class CheckoutFragmentListener extends AbstractListener {

    /**
     * Bundle key under which the order's RewardPoint is passed to RewardPointFragment; public and
     * static, so any class can read the argument with the same key.
     */
    public static String REWARD_POINT_ARGUMENT = "reward_point_argument";
    /**
     * Bundle key for the order's StoreCredit passed to StoreCreditFragment, set in
     * sendDataToStoreCreditFragment.
     */
    public static String STORE_CREDIT_ARGUMENT = "store_credit_argument";
    /**
     * Tags given to show() for the three dialogs, one per dialog, so the FragmentManager records
     * each under its own name.
     */
    private final String GIFTCART_DIALOG_FRAGMENT_TAG = "giftcard_dialog_fragment_tag";
    private final String REWARD_POINT_DIALOG_FRAGMENT_TAG = "reward_point_dialog_fragment_tag";
    private final String STORE_CREDIT_DIALOG_FRAGMENT_TAG = "store_credit_dialog_fragment_tag";
    private final int DEFAULT_STORE_CREDIT_AMOUNT = 0;
    //controller
    private CheckoutController mCheckoutController;

    // view
    private LinearLayout mLlNeedShip;
    private BribedorTextView mTvShippingAddressDetail;
    private LinearLayout mLlShippingMethod;
    private BribedorTextView mTvShippingMethodDetail;
    private LinearLayout mLlRewardPointDetail;
    private BribedorTextView mTvRewardPointDetail;
    private LinearLayout mLlStoreCreditDetail;
    private BribedorTextView mTvStoreCreditDetail;
    private BribedorTextView mBtnPrice;
    private ProgressBar mProbarLoading;
    private RelativeLayout mRlLoading;
    private RelativeLayout mRlCheckout;

    private GiftCartFragment mGiftCartFragment;
    private BribedorDialogFragment mDialogGiftCard;
    private RewardPointFragment mRewardPointFragment;
    private BribedorDialogFragment mDialogRewardPoint;

    private StoreCreditFragment mStoreCreditFragment;
    private BribedorDialogFragment mDialogStoreCredit;
    /**
     * Last order read from BribedorManager; handlers reload it with getCurrentOrder before each
     * use, so it holds whichever order was selected at the latest dialog open or apply or remove
     * click.
     */
    private Checkout mCheckout;
    /**
     * True from the start of a swipe-open until 300 ms after the finger is lifted with no new
     * swipe begun in between; only the swipe listener sets or clears it.
     */
    private boolean mOnSwipe = false;
    /**
     * Guards the delayed reset of mOnSwipe: raised when a swipe starts, lowered on release, so a
     * swipe that starts inside the 300 ms window raises it again and the pending message leaves
     * mOnSwipe true.
     */
    private boolean mLockMsgSwipe = false;

    /**
     * Created on the first show request and reused for later ones.
     */
    private BribedorDialogLoading mDialogLoading;


    /**
     * Links both ways: besides keeping the controller, this listener is handed to it through
     * setListener, so it should be called once before the handlers are used.
     */
    public void setCheckoutController(CheckoutController checkoutController) {
        this.mCheckoutController = checkoutController;
        checkoutController.setListener(this);
    }

    public void setLlNeedShip(LinearLayout llNeedShip) {
        this.mLlNeedShip = llNeedShip;
    }

    public void setTvShippingAddressDetail(BribedorTextView hTvShippingAddressDetail) {
        this.mTvShippingAddressDetail = hTvShippingAddressDetail;
    }

    public void setLlShippingMethod(LinearLayout llShippingMethod) {
        this.mLlShippingMethod = llShippingMethod;
    }

    public void setTvShippingMethodDetail(BribedorTextView hTvShippingMethodDetail) {
        this.mTvShippingMethodDetail = hTvShippingMethodDetail;
    }

    public void setLlRewardPointDetail(LinearLayout llRewardPointDetail) {
        this.mLlRewardPointDetail = llRewardPointDetail;
    }

    public void setTvRewardPointDetail(BribedorTextView tvRewardPointDetail) {
        this.mTvRewardPointDetail = tvRewardPointDetail;
    }

    public void setLlStoreCreditDetail(LinearLayout llStoreCreditDetail) {
        this.mLlStoreCreditDetail = llStoreCreditDetail;
    }

    public void setTvStoreCreditDetail(BribedorTextView tvStoreCreditDetail) {
        this.mTvStoreCreditDetail = tvStoreCreditDetail;
    }


    public void setRlCheckout(RelativeLayout rlCheckout) {
        this.mRlCheckout = rlCheckout;
    }

    public void setBtnPrice(BribedorTextView hBtnPrice) {
        this.mBtnPrice = hBtnPrice;
    }

    public void setProgessbarLoading(ProgressBar progessbarLoading) {
        this.mProbarLoading = progessbarLoading;
    }

    public void setRlLoading(RelativeLayout rlLoading) {
        this.mRlLoading = rlLoading;
    }

    /**
     * The selected order is held by BribedorManager, so every read goes through here instead of a
     * stored reference that could point at an order no longer selected.
     */
    private Checkout getCurrentOrder() {
        return BribedorManager.getIntance().getSelectOrder();
    }

    public View.OnClickListener getOnClickToolbarBack() {
        View.OnClickListener onClickToolbarBack = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pops the fragment back stack kept by BribedorManager, leaving the checkout
                // screen.
                BribedorManager.getIntance().popBackStack();
            }
        };
        return onClickToolbarBack;
    }

    public CompoundButton.OnCheckedChangeListener getOnSwitchHomeDelivery() {
        CompoundButton.OnCheckedChangeListener onSwitchHomeDelivery =
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // The flag is set and the order written back to the multi-order list
                        // before actionSwitchHomeDelivery runs, so the stored order already
                        // carries the new flag when the views and shipping address change.
                        Checkout checkout = getCurrentOrder();
                        checkout.setHomeDelivery(isChecked);
                        BribedorManager.getIntance().updateOrderToListMultiOrder(checkout);
                        actionSwitchHomeDelivery(isChecked, checkout);
                    }
                };
        return onSwitchHomeDelivery;
    }

    public View.OnClickListener getOnClickNeedShip() {
        View.OnClickListener onClickNeedShip = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new fragment is built on each click and pushed through BribedorManager, so no
                // instance is reused between visits.
                ShippingAddressFragment shippingAddressFragment = ShippingAddressFragment.newInstance();
                BribedorManager.getIntance().addNextFragment(shippingAddressFragment);
            }
        };
        return onClickNeedShip;
    }

    public View.OnClickListener getOnClickShippingMethod() {
        View.OnClickListener onClickShippingMethod = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShippingMethodFragment shippingMethodFragment = ShippingMethodFragment.newInstance();
                BribedorManager.getIntance().addNextFragment(shippingMethodFragment);
            }
        };
        return onClickShippingMethod;
    }

    public SwipeLayout.SwipeListener getOnSwipeLayout() {
        SwipeLayout.SwipeListener onSwipeLayout = new SwipeLayout.SwipeListener() {
            @Override
            public void onStartOpen(SwipeLayout layout) {
                // Both flags go up together; the raised lock stops a release message still pending
                // from an earlier gesture from clearing mOnSwipe.
                mOnSwipe = true;
                mLockMsgSwipe = true;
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
                // Lowers the lock, then posts a message that after 300 ms clears mOnSwipe only if
                // no swipe restarted meanwhile. Example: release at 0 ms, new swipe at 100 ms
                // raises the lock, so the message handled at 300 ms leaves mOnSwipe true. The
                // Handler binds to the looper of the thread calling onHandRelease.
                mLockMsgSwipe = false;
                Handler handlerShow = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        if (!mLockMsgSwipe) {
                            mOnSwipe = false;
                        }
                    }
                };
                handlerShow.sendEmptyMessageDelayed(0, 300);
            }
        };
        return onSwipeLayout;
    }

    public View.OnClickListener getOnClickGiftCard() {
        View.OnClickListener onClickGiftCard = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialogFragmentGiftCard();
            }
        };
        return onClickGiftCard;
    }

    public View.OnClickListener getOnClickApplyGiftCard() {
        View.OnClickListener onClickApplyGiftCard = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only closes the dialog; nothing from the gift card fragment is read or stored on
                // the order here.
                mDialogGiftCard.dismiss();
            }
        };
        return onClickApplyGiftCard;
    }

    public View.OnClickListener getOnClickRewardPoint() {
        View.OnClickListener onClickRewardPoint = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialogFragmentRewardPoint();
            }
        };
        return onClickRewardPoint;
    }

    public View.OnClickListener getOnClickApplyRewardPoint() {
        View.OnClickListener onClickApplyRewardPoint = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the entered values from the fragment, passes them to the controller, then
                // closes the dialog; unlike the store credit path, nothing is written back to the
                // order here.
                RewardPoint rewardPoint = mRewardPointFragment.bindRewardPoint();
                mCheckoutController.doInputApplyRewardPoint(rewardPoint);
                mDialogRewardPoint.dismiss();
            }
        };
        return onClickApplyRewardPoint;
    }

    public View.OnClickListener getOnClickRemoveRewardPoint(final SwipeLayout hRewardPointSwipeLayout) {
        View.OnClickListener onClickRemoveRewardPoint = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The swipe row is closed first; then the order's own RewardPoint, changed in
                // place to amount 0, goes through the same controller call used for applying.
                hRewardPointSwipeLayout.close();
                mCheckout = getCurrentOrder();
                RewardPoint rewardPoint = mCheckout.getRewardPoint();
                rewardPoint.setAmount(0);
                mCheckoutController.doInputApplyRewardPoint(rewardPoint);
            }
        };
        return onClickRemoveRewardPoint;
    }

    public View.OnClickListener getOnClickStoreCredit() {
        View.OnClickListener onClickStoreCredit = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialogFragmentStoreCredit();
            }
        };
        return onClickStoreCredit;
    }

    public View.OnClickListener getOnClickApplyStoreCredit() {
        View.OnClickListener onClickApplyStoreCredit = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Order of steps: the credit is stored on the order and written back, the detail
                // row is refreshed, and only then does the controller apply it and the dialog
                // close.
                StoreCredit storeCredit = mStoreCreditFragment.bindStoreCredit();
                mCheckout = getCurrentOrder();
                mCheckout.setStoreCredit(storeCredit);
                BribedorManager.getIntance().updateOrderToListMultiOrder(mCheckout);
                updateStoreCreditDetail(storeCredit);
                mCheckoutController.applyStoreCredit(storeCredit);
                mDialogStoreCredit.dismiss();
            }
        };
        return onClickApplyStoreCredit;
    }

    public View.OnClickListener getOnClickRemoveStoreCredit(final SwipeLayout hStoreCreditWwipeLayout) {
        View.OnClickListener onClickRemoveStoreCredit = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same steps as applying, with the order's existing StoreCredit set to amount 0,
                // so updateStoreCreditDetail takes its hide branch for the row.
                hStoreCreditWwipeLayout.close();
                mCheckout = getCurrentOrder();
                StoreCredit storeCredit = mCheckout.getStoreCredit();
                storeCredit.setAmount(0);
                mCheckout.setStoreCredit(storeCredit);
                BribedorManager.getIntance().updateOrderToListMultiOrder(mCheckout);
                updateStoreCreditDetail(storeCredit);
                mCheckoutController.applyStoreCredit(storeCredit);
            }
        };
        return onClickRemoveStoreCredit;
    }

    public View.OnClickListener getOnClickCheckout(final BribedorEditText mEdtNote) {
        View.OnClickListener onClickCheckout = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The note is read when the button is clicked, not when the listener is built, so
                // edits made after setup are included.
                String note = mEdtNote.getText().toString();
                mCheckoutController.doInputPlaceOrder(note);
            }
        };
        return onClickCheckout;
    }

    private void actionSwitchHomeDelivery(boolean isChecked, Checkout checkout) {
        // With delivery: show the address and method rows, put the customer's default shipping
        // address on the order, show its full text and pick a shipping method.
        if (isChecked == true) {
            mLlNeedShip.setVisibility(View.VISIBLE);
            mLlShippingMethod.setVisibility(View.VISIBLE);

            Customer customer = checkout.getCustomer();
            // Expects the order to have a customer with a default shipping address; neither value
            // is checked before use.
            CustomerAddress shippingAddress = customer.getDefaultShippingAddress();
            BribedorManager.getIntance().addShippingAddressToOrder(shippingAddress);
            String address = shippingAddress.getFullAddress();
            mTvShippingAddressDetail.setText(address);
            updateShippingMethodDetail(checkout);
        } else {
            // Without delivery: hide both rows and put the first address of ConfigUtil's guest
            // customer on the order instead; that address list must hold at least one entry.
            mLlNeedShip.setVisibility(View.GONE);
            mLlShippingMethod.setVisibility(View.GONE);
            Customer guestCustomer = ConfigUtil.getCustomerGuest();
            CustomerAddress useStoreAddress = guestCustomer.getAddress().get(0);
            BribedorManager.getIntance().addShippingAddressToOrder(useStoreAddress);
        }
        // Runs in both branches, after the order's shipping address has been replaced.
        mCheckoutController.doInputSelectShippingAddress();
    }

    private void showDialogFragmentGiftCard() {
        // Fragment and dialog are built once and kept in fields, so later opens reuse the same
        // instances.
        if (mGiftCartFragment == null) {
            mGiftCartFragment = GiftCartFragment.newInstance();
        }
        if (mDialogGiftCard == null) {
            mDialogGiftCard = DialogUtil.createDialogFragment(mContext.getString(R.string.gift_card));
            mDialogGiftCard.setIconCancel(R.drawable.giftcard_ic_cancel);
            mDialogGiftCard.setFragmentContent(mGiftCartFragment);
        }
        FragmentManager fragmentManager = BribedorManager.getIntance().getFragmentManager();
        // show is skipped when DialogUtil.checkShowDialogFragment returns true for this dialog.
        if (!DialogUtil.checkShowDialogFragment(mDialogGiftCard)) {
            mDialogGiftCard.show(fragmentManager, GIFTCART_DIALOG_FRAGMENT_TAG);
        }
    }

    private void showDialogFragmentRewardPoint() {
        // The balance used in the dialog title comes from the RewardPoint of the order selected
        // now.
        mCheckout = getCurrentOrder();
        RewardPoint rewardPoint = mCheckout.getRewardPoint();
        float mBalance = rewardPoint.getBalance();
        if (mRewardPointFragment == null) {
            mRewardPointFragment = RewardPointFragment.newInstance();
        }
        if (mDialogRewardPoint == null || !DialogUtil.checkShowDialogFragment(mDialogRewardPoint)) {
            // The dialog is built again whenever it is not showing, so the title carries the
            // balance of the order selected at this open.
            String title = mContext.getString(R.string.reward_point) + " " + mContext.getString(R.string.reward_point_balance, ConfigUtil.formatQuantity(mBalance));
            mDialogRewardPoint = DialogUtil.createDialogFragment(title);
            mDialogRewardPoint.setIconCancel(R.drawable.reward_point_ic_cancel);
            mDialogRewardPoint.setIconApply(R.drawable.reward_point_ic_apply);
            mDialogRewardPoint.setFragmentContent(mRewardPointFragment);
            mDialogRewardPoint.setOnClickApply(getOnClickApplyRewardPoint());
        }
        // Arguments are replaced on every open, even when the dialog is reused, so the fragment
        // receives the order's current RewardPoint.
        sendDataToRewardPointFragment(rewardPoint);
        FragmentManager fragmentManager = BribedorManager.getIntance().getFragmentManager();
        if (!DialogUtil.checkShowDialogFragment(mDialogRewardPoint)) {
            mDialogRewardPoint.show(fragmentManager, REWARD_POINT_DIALOG_FRAGMENT_TAG);
        }
    }

    /**
     * Wraps the RewardPoint as a Parcelable under REWARD_POINT_ARGUMENT; a new Bundle replaces any
     * arguments set on an earlier open.
     */
    private void sendDataToRewardPointFragment(RewardPoint rewardPoint) {
        Bundle args = new Bundle();
        args.putParcelable(REWARD_POINT_ARGUMENT, rewardPoint);
        mRewardPointFragment.setArguments(args);
    }

    /**
     * Shows the row with the formatted amount when it is non-zero and hides it at zero; both
     * branches then refresh the price on the checkout button from the order's grand total.
     * Example: amount 50 shows ConfigUtil.formatQuantity(50), amount 0 hides the row.
     */
    public void updateRewardPointDetail(RewardPoint rewardPoint) {
        float amount = rewardPoint.getAmount();
        if (amount != 0) {
            mLlRewardPointDetail.setVisibility(View.VISIBLE);
            mTvRewardPointDetail.setText(ConfigUtil.formatQuantity(amount));
        } else {
            mLlRewardPointDetail.setVisibility(View.GONE);
        }
        updateViewPricePlaceOrder();
    }

    private void showDialogFragmentStoreCredit() {
        // Reads the current order and its StoreCredit so the dialog title and the fragment
        // arguments reflect the order selected at this open.
        mCheckout = getCurrentOrder();
        StoreCredit storeCredit = mCheckout.getStoreCredit();
        float balance = storeCredit.getBalance();
        if (mStoreCreditFragment == null) {
            mStoreCreditFragment = StoreCreditFragment.newInstance();
        }
        if (mDialogStoreCredit == null || !DialogUtil.checkShowDialogFragment(mDialogStoreCredit)) {
            // As with the reward point dialog, the dialog is built again whenever it is not
            // showing, so the title carries the current balance.
            mDialogStoreCredit = DialogUtil.createDialogFragment(mContext.getString(R.string.store_credit_balance, ConfigUtil.formatPrice(balance)));
            mDialogStoreCredit.setIconCancel(R.drawable.store_credit_ic_cancel);
            mDialogStoreCredit.setIconApply(R.drawable.store_credit_ic_apply);
            mDialogStoreCredit.setFragmentContent(mStoreCreditFragment);
            mDialogStoreCredit.setOnClickApply(getOnClickApplyStoreCredit());
        }
        // Runs before show so the fragment gets the grand-total cap even when the dialog was built
        // on an earlier open.
        sendDataToStoreCreditFragment(mCheckout, storeCredit);
        FragmentManager fragmentManager = BribedorManager.getIntance().getFragmentManager();
        if (!DialogUtil.checkShowDialogFragment(mDialogStoreCredit)) {
            mDialogStoreCredit.show(fragmentManager, STORE_CREDIT_DIALOG_FRAGMENT_TAG);
        }
    }

    /**
     * Writes the order's grand total into the given StoreCredit as its max amount before wrapping
     * it, so the cap travels with the argument. Example: grand total 120.0 sets a max amount of
     * 120.0.
     */
    private void sendDataToStoreCreditFragment(Checkout checkout, StoreCredit storeCredit) {
        float maxAmount = checkout.getGrandTotal();
        storeCredit.setMaxAmount(maxAmount);
        Bundle args = new Bundle();
        args.putParcelable(STORE_CREDIT_ARGUMENT, storeCredit);
        mStoreCreditFragment.setArguments(args);
    }


    /**
     * Decides only from the amount: non-zero shows the row with ConfigUtil.formatPrice, zero hides
     * it. Unlike updateRewardPointDetail, this does not refresh the price button.
     */
    public void updateStoreCreditDetail(StoreCredit storeCredit) {
        float amount = storeCredit.getAmount();
        if (amount != 0) {
            mLlStoreCreditDetail.setVisibility(View.VISIBLE);
            mTvStoreCreditDetail.setText(ConfigUtil.formatPrice(amount));
            Checkout checkout = getCurrentOrder();
            float grandTotal = checkout.getGrandTotal();

        } else {
            mLlStoreCreditDetail.setVisibility(View.GONE);
        }
    }

    /**
     * The controller picks a method from the order's shipping list; when it returns the NullObject
     * sentinel, the text view keeps whatever it showed before.
     */
    public void updateShippingMethodDetail(Checkout checkout) {
        List<CheckoutShipping> listShipping = checkout.getCheckoutShipping();
        CheckoutShipping shippingMethod = mCheckoutController.autoSelectShippingMethod(listShipping);
        if (!NullObject.getInstance().isNullObject(shippingMethod)) {
            String shippingMethodTitle = shippingMethod.getTitle();
            mTvShippingMethodDetail.setText(shippingMethodTitle);
        }
    }

    /**
     * Returns the localized customer credit label, read through mContext inherited from
     * AbstractListener.
     */
    public String getTitleStoreCreditPayment() {
        String title = mContext.getString(R.string.customer_credit);
        return title;
    }

    /**
     * Reads the grand total from the order held by BribedorManager at call time, so it reflects
     * changes already written back.
     */
    private void updateViewPricePlaceOrder() {
        Checkout checkout = getCurrentOrder();
        float gradTotal = checkout.getGrandTotal();
        mBtnPrice.setText(ConfigUtil.formatPrice(gradTotal));
    }

    /**
     * Pushes a new success screen with addNextFragment, the same navigation used for the shipping
     * screens.
     */
    public void navigationToCheckoutSuccessFragment() {
        CheckoutSuccessFragment checkoutSuccessFragment = CheckoutSuccessFragment.newInstance();
        BribedorManager.getIntance().addNextFragment(checkoutSuccessFragment);
    }

    /**
     * Shows or hides the loading dialog and the checkout progress bar
     *
     * @param isShow true to show, false to hide
     */
    public void showLoadingView(final boolean isShow) {
        // Hiding calls dismiss on the existing dialog, which is only created on the show path, so
        // a hide expects an earlier show; both paths then toggle the checkout button.
        if (isShow) {
            if (mDialogLoading == null) {
                mDialogLoading = DialogUtil.createDialogLoading(mContext);
            }
            mDialogLoading.show();
        } else {
            mDialogLoading.dismiss();
        }
        showProgessBarLoading(isShow);
    }

    /**
     * Toggles the checkout button between price and progress bar
     *
     * @param isShow true to show the progress bar and disable checkout
     */
    public void showProgessBarLoading(final boolean isShow) {
        // The three views change together from one flag, so within this method the price and
        // progress bar never show at once and the row is disabled exactly while loading is shown.
        mRlCheckout.setEnabled(!isShow);
        mBtnPrice.setVisibility(isShow ? View.GONE : View.VISIBLE);
        mProbarLoading.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }


}
