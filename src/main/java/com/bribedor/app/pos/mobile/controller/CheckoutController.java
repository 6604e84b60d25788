package com.bribedor.app.pos.mobile.controller;

import com.bribedor.app.lib.controller.AbstractChildListController;
import com.bribedor.app.lib.model.Model;
import com.bribedor.app.lib.model.checkout.Checkout;
import com.bribedor.app.lib.model.checkout.CheckoutPayment;
import com.bribedor.app.lib.model.checkout.CheckoutShipping;
import com.bribedor.app.lib.model.customer.CustomerAddress;
import com.bribedor.app.lib.model.plugins.RewardPoint;
import com.bribedor.app.lib.model.plugins.StoreCredit;
import com.bribedor.app.lib.model.sales.Order;
import com.bribedor.app.lib.service.checkout.CheckoutService;
import com.bribedor.app.lib.service.plugins.PluginsService;
import com.bribedor.app.pos.mobile.event.CheckoutUpdatePriceEvent;
import com.bribedor.app.pos.mobile.listener.CheckoutFragmentListener;
import com.bribedor.app.pos.mobile.manager.BribedorManager;
import com.bribedor.app.pos.mobile.manager.BusManager;
import com.bribedor.app.util.ListUtil;
import com.bribedor.app.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class CheckoutController
 */
public class CheckoutController extends AbstractChildListController {

    /********** VARIABLES *****************/
    private final int ACTION_TYPE_SAVE_CART = 0;
    /**
     * Action codes route both background and result handling and must stay distinct.
     */
    private final int ACTION_TYPE_SAVE_SHIPPING = 1;
    private final int ACTION_TYPE_APPLY_REWARD_POINT = 2;
    private final int ACTION_TYPE_PLACE_ORDER = 3;

    /**
     * Payment code given to the store-credit payment line built in applyStoreCredit.
     */
    private final String STORE_CREDIT_PAYMENT_CODE = "storecredit";

    private Map<String, Object> mWraper;
    /**
     * Payments sent with placeOrder. The background step reads this field directly, not the map.
     */
    private List<CheckoutPayment> mListSelectPayment;

    private CheckoutService mCheckoutService;
    private PluginsService mPluginsService;

    // set boolean value for check use store credit or not
    private boolean isUseStoreCredit;

    /**
     * add service
     * @param checkoutService
     */
    public void setCheckoutService(CheckoutService checkoutService) {
        this.mCheckoutService = checkoutService;
    }

    public void setPluginsService(PluginsService mPluginsService) {
        this.mPluginsService = mPluginsService;
    }

    /**
     * get current order from local data
     * @return
     */
    private Checkout getCurrentOrder() {
        // get current order
        return BribedorManager.getIntance().getSelectOrder();
    }

    /**
     * create container
     */
    public void createWapper() {
        // The map is kept, but the selected payments and the store-credit flag are reset on every
        // call.
        if (mWraper == null) {
            mWraper = new HashMap<>();
        }
        // init list select payment method
        mListSelectPayment = new ArrayList<>();
        // check use store credit or not
        isUseStoreCredit = false;
    }

    /**
     * get current data from service
     */
    public void doInputSelectShippingAddress() {
        ((CheckoutFragmentListener) mListener).showLoadingView(true);
        // Starts the chain: save cart, then auto-select a shipping method from the result, then
        // save shipping.
        Checkout mCheckout = getCurrentOrder();
        // call do action for save cart
        doAction(ACTION_TYPE_SAVE_CART, null, mWraper, mCheckout);
    }

    /**
     * call do acction for save shipping
     *
     * @param mCheckout
     */
    private void doInputSaveShipping(Checkout mCheckout) {
        ((CheckoutFragmentListener) mListener).showLoadingView(true);
        // An empty code makes the background step pass null to saveShipping.
        String mShippingMethodCode = "";
        // check shipping address is store address or not
        CustomerAddress mShippingAddressSelection = mCheckout.getCustomerAddressSelection();
        // A store address gets no auto-selected method, so the code stays empty.
        if (!BribedorManager.getIntance().checkStoreAddress(mShippingAddressSelection)) {
            List<CheckoutShipping> mListShippingMethod = mCheckout.getCheckoutShipping();
            CheckoutShipping mCheckoutShipping = autoSelectShippingMethod(mListShippingMethod);
            if (mCheckoutShipping != null) {
                mShippingMethodCode = mCheckoutShipping.getCode();
            }
        }
        // The key must match the read in doActionBackround.
        mWraper.put("shipping_method_code", mShippingMethodCode);
        doAction(ACTION_TYPE_SAVE_SHIPPING, null, mWraper, mCheckout);
    }

    /**
     * call do action for save shipping
     *
     * @param mShippingMethod
     */
    public void doInputSelectShippingMethod(CheckoutShipping mShippingMethod) {
        ((CheckoutFragmentListener) mListener).showLoadingView(true);
        // get current order
        Checkout mCheckout = getCurrentOrder();
        // A method chosen by the user bypasses the auto-select rule.
        String mShippingMethodCode = mShippingMethod.getCode();
        // call method doaction for aysnctask
        mWraper.put("shipping_method_code", mShippingMethodCode);
        doAction(ACTION_TYPE_SAVE_SHIPPING, null, mWraper, mCheckout);
    }

    /**
     * call do action for apply reward point
     *
     * @param mRewardPoint
     */
    public void doInputApplyRewardPoint(RewardPoint mRewardPoint) {
        ((CheckoutFragmentListener) mListener).showLoadingView(true);
        // get current order
        Checkout mCheckout = getCurrentOrder();
        // call method doaction for aysnctask
        mWraper.put("reward_point", mRewardPoint);
        doAction(ACTION_TYPE_APPLY_REWARD_POINT, null, mWraper, mCheckout);
    }

    /**
     * apply storecredit
     *
     * @param mStoreCredit
     */
    public void applyStoreCredit(StoreCredit mStoreCredit) {
        // At amount 0 no payment is added and the flag is cleared, so doInputPlaceOrder
        // auto-selects the default payment.
        float mAmount = mStoreCredit.getAmount();
        if (mAmount != 0) {
            // init CheckoutPayment
            CheckoutPayment mStoreCreditPayment = mCheckoutService.createPaymentMethod();
            String mTitlePayment = ((CheckoutFragmentListener) mListener).getTitleStoreCreditPayment();
            mStoreCreditPayment.setTitle(mTitlePayment);
            mStoreCreditPayment.setCode(STORE_CREDIT_PAYMENT_CODE);
            mStoreCreditPayment.setAmount(mAmount);
            mStoreCreditPayment.setRealAmount(mAmount);
            // The remaining payment flags are all set to "0".
            mStoreCreditPayment.setPaylater("0");
            mStoreCreditPayment.setReferenceNumber("0");
            mStoreCreditPayment.setIsDefault("0");
            mStoreCreditPayment.setIsReferenceNumber("0");
            mStoreCreditPayment.setType("0");

            // add payment to list selected payment
            addStoreCreditPaymentToList(mStoreCreditPayment);
            // update use store credit value
            isUseStoreCredit = true;
        } else {
            // update use store credit value
            isUseStoreCredit = false;
        }
    }

    /**
     * call do action place order
     */
    public void doInputPlaceOrder(String mNote) {
        ((CheckoutFragmentListener) mListener).showLoadingView(true);
        // get current order
        Checkout mCheckout = getCurrentOrder();
        // update note
        mCheckout.setNote(mNote);
        // update note on current order
        BribedorManager.getIntance().updateOrderToListMultiOrder(mCheckout);
        // if not use store credit then auto select payment method default
        if (!isUseStoreCredit) {
            // Auto-selection replaces what an earlier attempt or a removed store credit left.
            mListSelectPayment.clear();
            List<CheckoutPayment> mListPayment = mCheckout.getCheckoutPayment();
            autoSelectPaymentMethod(mListPayment);
        }
        // do action for place order
        doAction(ACTION_TYPE_PLACE_ORDER, null, mWraper, mCheckout);
    }

    @Override
    public Boolean doActionBackround(int actionType, String actionCode, Map wraper,
            Model... models) throws Exception {
        // get current order
        Checkout mCheckout = (Checkout) models[0];
        switch (actionType) {
            case ACTION_TYPE_SAVE_CART:
                Checkout mCheckoutSaveCart = mCheckoutService.saveCart(mCheckout);
                wraper.put("save_cart_respone", mCheckoutSaveCart);
                return true;
            case ACTION_TYPE_SAVE_SHIPPING:
                // get shipping method
                String mShippingMethod = (String) wraper.get("shipping_method_code");
                // call service method for save shipping
                if (!StringUtil.isNullOrEmpty(mShippingMethod)) {
                    // A null or empty code is sent as null.
                    Checkout mCheckoutSaveShipping = mCheckoutService.saveShipping(mCheckout, mShippingMethod);
                    wraper.put("save_shipping_respone", mCheckoutSaveShipping);
                } else {
                    Checkout mCheckoutSaveShipping = mCheckoutService.saveShipping(mCheckout, null);
                    wraper.put("save_shipping_respone", mCheckoutSaveShipping);
                }
                return true;
            case ACTION_TYPE_APPLY_REWARD_POINT:
                RewardPoint mRewardPoint = (RewardPoint) wraper.get("reward_point");
                // call service method for apply reward point
                Checkout mCheckoutApplyRewardPoint = mPluginsService.applyRewarPoint(mCheckout,
                        mRewardPoint);
                wraper.put("apply_reward_point_respone", mCheckoutApplyRewardPoint);
                return true;
            case ACTION_TYPE_PLACE_ORDER:
                // call service method for place order
                Order mOrder = mCheckoutService.placeOrder(mCheckout, mListSelectPayment);
                wraper.put("place_order_respone", mOrder);
                return true;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onActionPostExecute(boolean success, int actionType, String actionCode, Map wraper,
            Model... models) {
        switch (actionType) {
            case ACTION_TYPE_SAVE_CART:
                Checkout mCheckoutSaveCart = (Checkout) wraper.get("save_cart_respone");
                actionAfterSaveCart(mCheckoutSaveCart);
                break;
            case ACTION_TYPE_SAVE_SHIPPING:
                Checkout mCheckoutSaveShipping = (Checkout) wraper.get("save_shipping_respone");
                actionAfterSaveShipping(mCheckoutSaveShipping);
                break;
            case ACTION_TYPE_APPLY_REWARD_POINT:
                Checkout mCheckoutApplyRewardPoint = (Checkout) wraper.get("apply_reward_point_respone");
                actionAfterResponeRewardPoint(mCheckoutApplyRewardPoint);
                break;
            case ACTION_TYPE_PLACE_ORDER:
                Order mOrder = (Order) wraper.get("place_order_respone");
                actionAfterPlaceOrder(mOrder);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCancelledBackground(Exception exp, int actionType, String actionCode,
            Map wraper, Model... models) {
        super.onCancelledBackground(exp, actionType, actionCode, wraper, models);
        // Every known action hides the loading view when it fails or is cancelled.
        switch (actionType) {
            case ACTION_TYPE_SAVE_CART:
                ((CheckoutFragmentListener) mListener).showLoadingView(false);
                break;
            case ACTION_TYPE_SAVE_SHIPPING:
                ((CheckoutFragmentListener) mListener).showLoadingView(false);
                break;
            case ACTION_TYPE_APPLY_REWARD_POINT:
                ((CheckoutFragmentListener) mListener).showLoadingView(false);
                break;
            case ACTION_TYPE_PLACE_ORDER:
                ((CheckoutFragmentListener) mListener).showLoadingView(false);
                break;
            default:
                break;
        }
    }

    /***************** AUTO RULE ******************/
    /**
     * auto select shipping method
     * @param mListShippingMethod
     */
    public CheckoutShipping autoSelectShippingMethod(List<CheckoutShipping> mListShippingMethod){
        // Rule: the first method marked is_default "1", otherwise the first in the list. A null or
        // empty list gives null.
        CheckoutShipping mCheckoutShipping = null;
        if (!ListUtil.isNullOrEmpty(mListShippingMethod)) {
            mCheckoutShipping = checkListShippingMethodDefault(mListShippingMethod);
            if (mCheckoutShipping == null) {
                mCheckoutShipping = mListShippingMethod.get(0);
            }
        }
        return mCheckoutShipping;
    }

    /**
     * check list shipping method set default
     * @param mListShippingMethod
     * @return
     */
    public CheckoutShipping checkListShippingMethodDefault(List<CheckoutShipping> mListShippingMethod) {
        // When several are marked default, the first one wins.
        for (CheckoutShipping mShipping : mListShippingMethod) {
            String mIsDefaultValue = mShipping.getIsDefault();
            if ("1".equals(mIsDefaultValue)) {
                return mShipping;
            }
        }
        return null;
    }

    /**
     * auto select payment method
     * @param mListPayment
     */
    private void autoSelectPaymentMethod(List<CheckoutPayment> mListPayment){
        // A null or empty list adds nothing.
        if (!ListUtil.isNullOrEmpty(mListPayment)) {
            CheckoutPayment mCheckoutPayment = checkListPaymentDefault(mListPayment);
            if (mCheckoutPayment == null) {
                mCheckoutPayment = mListPayment.get(0);
            }
            mListSelectPayment.add(mCheckoutPayment);
        }
    }

    /**
     * check list payment method
     * @param mListPayment
     * @return
     */
    public CheckoutPayment checkListPaymentDefault(List<CheckoutPayment> mListPayment) {
        for (CheckoutPayment mPayment : mListPayment) {
            String mIsDefaultValue = mPayment.getIsDefault();
            if ("1".equals(mIsDefaultValue)) {
                return mPayment;
            }
        }
        return null;
    }

    /**
     * add store credit payment
     *
     * @param mStoreCreditPayment
     */
    private void addStoreCreditPaymentToList(CheckoutPayment mStoreCreditPayment) {
        // clear store pos payment in list select
        mListSelectPayment.clear();
        // Store credit replaces any earlier selection and becomes the only payment.
        mListSelectPayment.add(mStoreCreditPayment);
    }

    /**
     * action after save cart
     *
     * @param mCheckoutSaveCart
     */
    private void actionAfterSaveCart(Checkout mCheckoutSaveCart) {
        //add shipping method to local data
        List<CheckoutShipping> mListShipping = mCheckoutSaveCart.getCheckoutShipping();
        // This can be null when the server returns no shipping methods.
        CheckoutShipping mCheckoutShipping = autoSelectShippingMethod(mListShipping);
        BribedorManager.getIntance().addShippingMethodToOrder(mCheckoutShipping);

        // update current order on local
        BribedorManager.getIntance().updateOrderToListMultiOrder(mCheckoutSaveCart);
        // call action save shipping
        doInputSaveShipping(mCheckoutSaveCart);
    }

    /**
     * action after save shipping method
     *
     * @param mCheckoutSaveShipping
     */
    private void actionAfterSaveShipping(Checkout mCheckoutSaveShipping) {
        // update current order on local
        BribedorManager.getIntance().updateOrderToListMultiOrder(mCheckoutSaveShipping);
        // redraw the checkout button with the new grand total
        BusManager.post(new CheckoutUpdatePriceEvent());
        ((CheckoutFragmentListener) mListener).showLoadingView(false);
    }

    /**
     * action after reward point
     *
     * @param mCheckoutApplyRewardPoint
     */
    private void actionAfterResponeRewardPoint(Checkout mCheckoutApplyRewardPoint) {
        // get reward point
        RewardPoint mRewardPoint = mCheckoutApplyRewardPoint.getRewardPoint();
        // update current order on local
        BribedorManager.getIntance().updateOrderToListMultiOrder(mCheckoutApplyRewardPoint);
        // update reward point detail
        ((CheckoutFragmentListener) mListener).updateRewardPointDetail(mRewardPoint);
        ((CheckoutFragmentListener) mListener).showLoadingView(false);
    }

    /**
     * action after pleace order
     *
     * @param mOrder
     */
    private void actionAfterPlaceOrder(Order mOrder) {
        // add order to list oder has been placed and update current order
        BribedorManager.getIntance().addOrderToListAndUpdateOrder(mOrder);
        ((CheckoutFragmentListener) mListener).navigationToCheckoutSuccessFragment();
        ((CheckoutFragmentListener) mListener).showLoadingView(false);
    }
}
