/*
 * Builds the checkout screen for the order BribedorManager currently has selected. onCreateView
 * inflates the layout and binds the views, then creates the services, a CheckoutController and a
 * CheckoutFragmentListener, fills the views from the checkout and hands click and swipe handling
 * to the listener. Whether the shipping, gift card, reward point and store credit rows show
 * depends on the checkout's home delivery flag, ConfigUtil feature switches and whether the
 * customer is a guest. Three @Subscribe methods react to shipping address, shipping method and
 * price events; the price button is refreshed from the grand total of the order the manager holds
 * at that moment.
 */
package com.bribedor.app.pos.mobile.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.daimajia.swipe.SwipeLayout;
import com.bribedor.app.lib.model.checkout.Checkout;
import com.bribedor.app.lib.model.checkout.CheckoutShipping;
import com.bribedor.app.lib.model.customer.Customer;
import com.bribedor.app.lib.model.customer.CustomerAddress;
import com.bribedor.app.lib.model.plugins.RewardPoint;
import com.bribedor.app.lib.model.plugins.StoreCredit;
import com.bribedor.app.lib.service.ServiceFactory;
import com.bribedor.app.lib.service.checkout.CheckoutService;
import com.bribedor.app.lib.service.plugins.PluginsService;
import com.bribedor.app.lib.view.BribedorSwitch;
import com.bribedor.app.pos.mobile.R;
import com.bribedor.app.pos.mobile.activity.MainActivity;
import com.bribedor.app.pos.mobile.controller.CheckoutController;
import com.bribedor.app.pos.mobile.event.CheckoutSelectShippingAddressEvent;
import com.bribedor.app.pos.mobile.event.CheckoutSelectShippingMethodEvent;
import com.bribedor.app.pos.mobile.event.CheckoutUpdatePriceEvent;
import com.bribedor.app.pos.mobile.listener.CheckoutFragmentListener;
import com.bribedor.app.pos.mobile.manager.BribedorManager;
import com.bribedor.app.util.ConfigUtil;
import com.bribedor.app.util.NullObject;
import com.bribedor.app.util.StringUtil;
import com.bribedor.app.view.BribedorEditText;
import com.bribedor.app.view.BribedorTextView;
import com.squareup.otto.Subscribe;

/**
 * CheckoutFragment class
 * <p>
 * Hiển thị các thông tin liên quan đến Checkout
 */
public class CheckoutFragment extends AbstractFragment {

    /**
     * View references are bound once in initLayout; many are also passed to the listener, which
     * updates them directly.
     */
    private RelativeLayout mRlCheckoutBack;
    private BribedorSwitch mSwHomeDelivery;
    private LinearLayout mLlNeedShip;
    private LinearLayout mLlShippingAddressDetail;
    private BribedorTextView mTvShippingAddressDetail;
    private LinearLayout mLlShippingMethod;
    private LinearLayout mLlShippingMethodDetail;
    private BribedorTextView mTvShippingMethodDetail;
    private LinearLayout mLlGiftCard;
    private LinearLayout mLlRewardPoint;
    private BribedorTextView mTvRewardPointBalance;
    private LinearLayout mLlRewardPointDetail;
    private BribedorTextView mTvRewardPointDetail;
    private SwipeLayout mRewardPointSwipeLayout;
    private LinearLayout mLlRewardPointSwipeDelete;
    private LinearLayout mLlStoreCredit;
    private BribedorTextView mTvStoreCreditBalance;
    private LinearLayout mLlStoreCreditDetail;
    private BribedorTextView mTvStoreCreditDetail;
    /**
     * Swipe layout for the store credit row; its delete action receives this layout so the handler
     * can act on the swiped row.
     */
    private SwipeLayout mStoreCreditWwipeLayout;
    private LinearLayout mLlStoreCreditSwipeDelete;
    private BribedorEditText mEdtNote;
    private RelativeLayout mRlCheckout;
    private BribedorTextView mBtnPrice;
    private BribedorTextView mBtnSave;
    private ProgressBar mProbarLoading;
    private RelativeLayout mRlLoading;

    /**
     * Checkout taken from BribedorManager in initValueLayout; the shipping, reward point and store
     * credit setup methods read from this reference.
     */
    private Checkout mCurrentCheckout;
    /**
     * Copied from the checkout in initValueLayout, where it sets the initial switch state and the
     * visibility of the shipping rows.
     */
    private boolean isHomeDelivery;

    /**
     * The controller and listener are created once and kept, so a recreated view reuses them;
     * their setters run again on every onCreateView.
     */
    private CheckoutController mCheckoutController;
    private CheckoutFragmentListener mCheckoutFragmentListener;
    private CheckoutService mCheckoutService;
    private PluginsService mPluginsService;

    /**
     * initialize fragment
     * @return CheckoutFragment
     */
    public static CheckoutFragment newInstance() {
        // Takes no arguments because the fragment reads its checkout from BribedorManager instead
        // of a Bundle.
        CheckoutFragment mCheckoutFragment = new CheckoutFragment();
        return mCheckoutFragment;
    }

    /**
     * initialize Layout
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        mRootView = inflater.inflate(R.layout.fragment_checkout, container, false);
        // Must run before initLayout, which looks up the back button in mToolbar.
        initToolBar(R.layout.toolbar_checkout);
        initLayout(mRootView);
        // Services come before the controller, which receives them, and the controller before the
        // listener, which receives it.
        initService();
        initController();
        initListener();
        // Runs after initListener because a checkout with a store credit amount calls both the
        // controller and the listener from here.
        initValueLayout();
        // Handlers are attached last, so values set in initValueLayout, such as the switch state,
        // trigger no listener.
        initControlLayout();
        initValue();

        return mRootView;
    }

    @Override
    protected void initLayout(View mRootView) {
        // The back button lives in the toolbar layout, not in the fragment's root view.
        mRlCheckoutBack = (RelativeLayout) mToolbar.findViewById(R.id.rl_checkout_back);
        mSwHomeDelivery = (BribedorSwitch) mRootView.findViewById(R.id.sw_home_delivery);
        mLlNeedShip = (LinearLayout) mRootView.findViewById(R.id.ll_need_ship);
        mLlShippingAddressDetail = (LinearLayout) mRootView.findViewById(R.id.ll_shipping_address_detail);
        mTvShippingAddressDetail = (BribedorTextView) mRootView.findViewById(R.id.tv_shipping_address_detail);
        mLlShippingMethod = (LinearLayout) mRootView.findViewById(R.id.ll_shipping_method);
        mLlShippingMethodDetail = (LinearLayout) mRootView.findViewById(R.id.ll_shipping_method_detail);
        mTvShippingMethodDetail = (BribedorTextView) mRootView.findViewById(R.id.tv_shipping_method_detail);
        mLlGiftCard = (LinearLayout) mRootView.findViewById(R.id.ll_giftcard);
        mLlRewardPoint = (LinearLayout) mRootView.findViewById(R.id.ll_reward_point);
        mTvRewardPointBalance = (BribedorTextView) mRootView.findViewById(R.id.tv_reward_point_balance);
        mLlRewardPointDetail = (LinearLayout) mRootView.findViewById(R.id.ll_reward_point_detail);
        mTvRewardPointDetail = (BribedorTextView) mRootView.findViewById(R.id.tv_reward_point_detail);
        mRewardPointSwipeLayout = (SwipeLayout) mRootView.findViewById(R.id.reward_point_swipe_layout);
        mLlRewardPointSwipeDelete = (LinearLayout) mRootView.findViewById(R.id.ll_reward_point_swipe_delete);
        mLlStoreCredit = (LinearLayout) mRootView.findViewById(R.id.ll_store_credit);
        mTvStoreCreditBalance = (BribedorTextView) mRootView.findViewById(R.id.tv_store_credit_balance);
        mLlStoreCreditDetail = (LinearLayout) mRootView.findViewById(R.id.ll_store_credit_detail);
        mTvStoreCreditDetail = (BribedorTextView) mRootView.findViewById(R.id.tv_store_credit_detail);
        mStoreCreditWwipeLayout = (SwipeLayout) mRootView.findViewById(R.id.store_credit_swipe_layout);
        mLlStoreCreditSwipeDelete = (LinearLayout) mRootView.findViewById(R.id.ll_store_credit_swipe_delete);
        mEdtNote = (BribedorEditText) mRootView.findViewById(R.id.edt_note);
        mRlCheckout = (RelativeLayout) mRootView.findViewById(R.id.rl_checkout);
        mBtnPrice = (BribedorTextView) mRootView.findViewById(R.id.btn_checkout_price);
        mBtnSave = (BribedorTextView) mRootView.findViewById(R.id.btn_checkout_save);
        mProbarLoading = (ProgressBar) mRootView.findViewById(R.id.probar_loading);
        mRlLoading = (RelativeLayout) mRootView.findViewById(R.id.rl_loading);

    }

    /**
     * initialize Data
     */
    @Override
    protected void initValueLayout() {
        ((MainActivity) getActivity()).isLockMenuLeft(true);
        ((MainActivity) getActivity()).isLockMenuRight(false);

        // The checkout is read from the shared BribedorManager, so this screen shows whichever
        // order is selected when the view is created.
        mCurrentCheckout = BribedorManager.getIntance().getSelectOrder();
        // Initial price text, e.g. a grand total of 25.5 is passed through ConfigUtil.formatPrice
        // before display.
        float mGrandTotal = mCurrentCheckout.getGrandTotal();
        mBtnPrice.setText(ConfigUtil.formatPrice(mGrandTotal));

        Customer mCustomer = mCurrentCheckout.getCustomer();

        isHomeDelivery = mCurrentCheckout.isHomeDelivery();
        // No change listener is attached yet at this point, since initControlLayout runs later.
        mSwHomeDelivery.setCheckedSilent(isHomeDelivery);
        // Hides or shows the address and method rows and fills their text from the checkout.
        controlShippingAddressAndMethodLayout(isHomeDelivery);

        // Gift card depends only on config; reward point and store credit are also hidden for
        // guests.
        controlIntegrationLayout(mCustomer);

        // Note default
        String mNote = mCurrentCheckout.getNote();
        // An empty or null note leaves the edit text as the layout defines it.
        if(!StringUtil.isNullOrEmpty(mNote)){
            mEdtNote.setText(mNote);
        }

        // set not touch when has loading
        mRlLoading.setOnClickListener(null);
        // In Android a null click listener still makes the view clickable, so while the overlay is
        // visible it takes taps meant for views beneath it; it starts hidden.
        mRlLoading.setVisibility(View.GONE);

    }

    /**
     * initialize service
     */
    @Override
    protected void initService() {
        try {
            // If the factory throws, the exception is printed and the services stay null, and
            // initController passes those values on.
            ServiceFactory mServiceFactory = ServiceFactory.getFactory(mBribedorContext);
            mCheckoutService = mServiceFactory.generateCheckoutService();
            mPluginsService = mServiceFactory.generatePluginsService();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * initialize Controller
     */
    @Override
    protected void initController() {
        if(mCheckoutController == null){
            mCheckoutController = new CheckoutController();
        }
        mCheckoutController.setBribedorContext(mBribedorContext);
        mCheckoutController.setCheckoutService(mCheckoutService);
        mCheckoutController.setPluginsService(mPluginsService);
        // Called after the context and services are set on the controller.
        mCheckoutController.createWapper();
    }

    /**
     * initialize Listener
     */
    @Override
    protected void initListener() {
        if(mCheckoutFragmentListener == null){
            mCheckoutFragmentListener = new CheckoutFragmentListener();
        }
        // The listener gets the views it changes itself, so this must follow initLayout and
        // initController.
        mCheckoutFragmentListener.setContext(getActivity());
        mCheckoutFragmentListener.setCheckoutController(mCheckoutController);
        mCheckoutFragmentListener.setLlNeedShip(mLlNeedShip);
        mCheckoutFragmentListener.setTvShippingAddressDetail(mTvShippingAddressDetail);
        mCheckoutFragmentListener.setLlShippingMethod(mLlShippingMethod);
        mCheckoutFragmentListener.setTvShippingMethodDetail(mTvShippingMethodDetail);
        mCheckoutFragmentListener.setLlRewardPointDetail(mLlRewardPointDetail);
        mCheckoutFragmentListener.setTvRewardPointDetail(mTvRewardPointDetail);
        mCheckoutFragmentListener.setLlStoreCreditDetail(mLlStoreCreditDetail);
        mCheckoutFragmentListener.setTvStoreCreditDetail(mTvStoreCreditDetail);
        mCheckoutFragmentListener.setRlCheckout(mRlCheckout);
        mCheckoutFragmentListener.setBtnPrice(mBtnPrice);
        mCheckoutFragmentListener.setProgessbarLoading(mProbarLoading);
        mCheckoutFragmentListener.setRlLoading(mRlLoading);
    }

    /**
     * set on click layout
     */
    @Override
    protected void initControlLayout() {
        //set click action back
        mRlCheckoutBack.setOnClickListener(mCheckoutFragmentListener.getOnClickToolbarBack());
        mSwHomeDelivery.setOnCheckedChangeListener(mCheckoutFragmentListener.getOnSwitchHomeDelivery());
        mLlNeedShip.setOnClickListener(mCheckoutFragmentListener.getOnClickNeedShip());
        mLlShippingMethod.setOnClickListener(mCheckoutFragmentListener.getOnClickShippingMethod());
        mLlGiftCard.setOnClickListener(mCheckoutFragmentListener.getOnClickGiftCard());
        mLlRewardPoint.setOnClickListener(mCheckoutFragmentListener.getOnClickRewardPoint());
        mRewardPointSwipeLayout.addSwipeListener(mCheckoutFragmentListener.getOnSwipeLayout());
        // Each remove handler receives its own swipe layout, so the right row is acted on.
        mLlRewardPointSwipeDelete.setOnClickListener(mCheckoutFragmentListener.getOnClickRemoveRewardPoint(mRewardPointSwipeLayout));
        mLlStoreCredit.setOnClickListener(mCheckoutFragmentListener.getOnClickStoreCredit());
        mStoreCreditWwipeLayout.addSwipeListener(mCheckoutFragmentListener.getOnSwipeLayout());
        mLlStoreCreditSwipeDelete.setOnClickListener(mCheckoutFragmentListener.getOnClickRemoveStoreCredit(mStoreCreditWwipeLayout));
        // The note field is handed over so its text is read when checkout is tapped, not when the
        // screen opens.
        mRlCheckout.setOnClickListener(mCheckoutFragmentListener.getOnClickCheckout(mEdtNote));
    }

    /**
     * initialize parram and value
     */
    @Override
    protected void initValue() {

    }

    /**
     * control shipping address and method layout is visible or invisible
     * @param isHomeDelivery
     */
    private void controlShippingAddressAndMethodLayout(boolean isHomeDelivery){
        // Both shipping rows follow the same flag; their text below is filled even when they are
        // hidden.
        mLlNeedShip.setVisibility(isHomeDelivery ? View.VISIBLE : View.GONE);
        mLlShippingMethod.setVisibility(isHomeDelivery ? View.VISIBLE : View.GONE);
        // The address selection is dereferenced in initValueShippingAddress without a check, so
        // the checkout must hold one even when delivery is off.
        CustomerAddress mShippingAddressSelection = mCurrentCheckout.getCustomerAddressSelection();
        initValueShippingAddress(mShippingAddressSelection);
        CheckoutShipping mCheckoutShipping = mCurrentCheckout.getShippingSelection();
        initValueShippingMethod(mCheckoutShipping);
    }

    /**
     * initialize Shipping address
     * @param mShippingAddressSelection
     */
    private void initValueShippingAddress(CustomerAddress mShippingAddressSelection){

        String mAddress = mShippingAddressSelection.getFullAddress();
        mTvShippingAddressDetail.setText(mAddress);
    }

    /**
     * initialize Shipping Method
     * @param mCheckoutShippingSelection
     */
    private void initValueShippingMethod(CheckoutShipping mCheckoutShippingSelection){

        // When no shipping method is selected the text keeps its layout value.
        if(!NullObject.getInstance().isNullObject(mCheckoutShippingSelection)){
            String mShippingMethodTitle = mCheckoutShippingSelection.getTitle();
            mTvShippingMethodDetail.setText(mShippingMethodTitle);
        }
    }

    /**
     * control integration layout is visible or not
     * @param mCustomer
     */
    private void controlIntegrationLayout(Customer mCustomer){
        //check show GiftCard
        initValueGiftCard();
        // A guest customer hides both rows regardless of the feature switches.
        if(BribedorManager.getIntance().checkCustomerUseGuest(mCustomer)){
            mLlRewardPoint.setVisibility(View.GONE);
            mLlStoreCredit.setVisibility(View.GONE);
        } else {
            initValueRewardPoint();
            initValueStoreCredit();
        }
    }

    /**
     * initialize Gift card
     */
    private void initValueGiftCard(){
        mLlGiftCard.setVisibility(ConfigUtil.isEnableGiftCard() ? View.VISIBLE : View.GONE);
    }

    /**
     * initialize reward point
     */
    private void initValueRewardPoint(){
        RewardPoint mRewardPoint = mCurrentCheckout.getRewardPoint();
        // The row is hidden when the checkout has no reward point object or the feature is
        // switched off in config.
        if(NullObject.getInstance().isNullObject(mRewardPoint) || !ConfigUtil.isEnableRewardPoint()){
            mLlRewardPoint.setVisibility(View.GONE);
        } else {
            float mBalance = mRewardPoint.getBalance();
            // Unlike store credit, a zero balance keeps the row visible and leaves the balance
            // text and detail row as the layout defines them.
            if(mBalance != 0) {
                mTvRewardPointBalance.setText(getString(R.string.reward_point_balance, ConfigUtil.formatQuantity(mBalance)));
                mLlRewardPoint.setVisibility(View.VISIBLE);
                initValueRewardPointDetail(mRewardPoint);
            } else {
                mLlRewardPoint.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * initialize reward point Detail
     */
    private void initValueRewardPointDetail(RewardPoint mRewardPoint){
        // A nonzero amount goes through updateRewardPointDetail, which also refreshes the price
        // button.
        if(mRewardPoint.getAmount() != 0){
            updateRewardPointDetail(mRewardPoint);
        } else {
            mLlRewardPointDetail.setVisibility(View.GONE);
        }
    }

    /**
     * initialize Store Credit
     */
    private void initValueStoreCredit(){
        StoreCredit mStoreCredit = mCurrentCheckout.getStoreCredit();
       // The row is hidden when the checkout has no store credit object or the feature is switched
       // off in config.
       if(NullObject.getInstance().isNullObject(mStoreCredit) || !ConfigUtil.isEnableStoreCredit()){
            mLlStoreCredit.setVisibility(View.GONE);
        } else {
            float mBalance = mStoreCredit.getBalance();
            // A zero balance hides the whole store credit row, e.g. balance 0 with amount 10 shows
            // nothing.
            if(mBalance != 0) {
                mTvStoreCreditBalance.setText(getString(R.string.store_credit_balance, ConfigUtil.formatPrice(mBalance)));
                mLlStoreCredit.setVisibility(View.VISIBLE);
                initValueStoreCreditDetail(mStoreCredit);
            } else {
                mLlStoreCredit.setVisibility(View.GONE);
            }
        }
    }

    /**
     * initialize Store Credit Detail
     */
    private void initValueStoreCreditDetail(StoreCredit mStoreCredit){
        if(NullObject.getInstance().isNullObject(mStoreCredit)){
            mLlStoreCreditDetail.setVisibility(View.GONE);
        }else if(mStoreCredit.getAmount() != 0){
            // A nonzero amount already on the checkout is passed to the controller's
            // applyStoreCredit, then the listener updates the detail row; a zero amount hides it.
            mCheckoutController.applyStoreCredit(mStoreCredit);
            mCheckoutFragmentListener.updateStoreCreditDetail(mStoreCredit);
        } else {
            mLlStoreCreditDetail.setVisibility(View.GONE);
        }
    }

    /**
     * update Reward Point Info
     */
    public void updateRewardPointDetail(RewardPoint mRewardPoint){
        // Public so it can be called from outside the fragment; an amount of 0 hides the detail
        // row, and in both cases the price is refreshed afterwards.
        float mAmount = mRewardPoint.getAmount();
        if(mAmount != 0){
            mLlRewardPointDetail.setVisibility(View.VISIBLE);
            mTvRewardPointDetail.setText(ConfigUtil.formatQuantity(mAmount));
        } else {
            mLlRewardPointDetail.setVisibility(View.GONE);
        }
        updateViewPricePlaceOrder();
    }

    /**
     * update checkout price button with the current grand total
     */
    private void updateViewPricePlaceOrder(){

        // The selected order is read again instead of mCurrentCheckout, so the button tracks the
        // checkout BribedorManager holds now.
        Checkout mCheckout = BribedorManager.getIntance().getSelectOrder();
        // The grand total is read from the order the manager holds now rather than from
        // mCurrentCheckout.
        float mGradTotal = mCheckout.getGrandTotal();
        mBtnPrice.setText(ConfigUtil.formatPrice(mGradTotal));

    }

    /**
     * update Shipping Information
     * @param mEvent
     */
    @Subscribe
    public void updateShippingAddressToOrder(CheckoutSelectShippingAddressEvent mEvent){

        // The event must carry an address, since it is dereferenced without a check.
        CustomerAddress mShippingAddress = mEvent.getCustomerAddress();
        String mAddress = mShippingAddress.getFullAddress();
        mTvShippingAddressDetail.setText(mAddress);

        // The address is stored on the selected order before doInputSelectShippingAddress runs.
        BribedorManager.getIntance().addShippingAddressToOrder(mShippingAddress);
        mCheckoutController.doInputSelectShippingAddress();
    }

    /**
     * update Shipping Methos select
     * @param mEvent
     */
    @Subscribe
    public void updateShippingMethodToOrder(CheckoutSelectShippingMethodEvent mEvent){

        CheckoutShipping mShippingMethod = mEvent.getCheckoutShipping();
        String mShippingMethodTitle = mShippingMethod.getTitle();
        mTvShippingMethodDetail.setText(mShippingMethodTitle);

        // The method is stored on the selected order and then passed to the controller directly.
        BribedorManager.getIntance().addShippingMethodToOrder(mShippingMethod);

        mCheckoutController.doInputSelectShippingMethod(mShippingMethod);

    }

    /**
     * update Checkout Price
     * @param mCheckoutUpdatePriceEvent
     */
    @Subscribe
    public void updateCheckoutPrice(CheckoutUpdatePriceEvent mCheckoutUpdatePriceEvent) {
        // Nothing is read from the event; it only triggers a fresh read of the grand total.
        updateViewPricePlaceOrder();
    }

}
