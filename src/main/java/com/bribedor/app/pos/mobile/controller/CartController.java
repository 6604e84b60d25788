package com.bribedor.app.pos.mobile.controller;

import com.bribedor.app.lib.controller.AbstractChildListController;
import com.bribedor.app.lib.model.Model;
import com.bribedor.app.lib.model.checkout.Checkout;
import com.bribedor.app.lib.model.checkout.SaveQuoteParam;
import com.bribedor.app.lib.model.checkout.cart.CartItem;
import com.bribedor.app.lib.service.checkout.CartService;
import com.bribedor.app.lib.service.checkout.CheckoutService;
import com.bribedor.app.pos.mobile.listener.CartFragmentListener;
import com.bribedor.app.pos.mobile.manager.BribedorManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Class CartController
 */
public class CartController extends AbstractChildListController {

    /********* VARIABLES ****************/
    private final int ACTION_TYPE_SAVE_CART = 0;
    /**
     * These codes select the branch in both doActionBackround and onActionPostExecute, so each
     * must stay distinct.
     */
    private final int ACTION_TYPE_SAVE_SHIPPING = 1;
    private final int ACTION_TYPE_DELETE_CART_ITEM = 2;
    private final int  ACTION_TYPE_SAVE_QUOTE = 3;

    /**
     * Shared map that carries inputs into the background step and results back out.
     * doInputDeleteCartItem and doInputSaveQuote write to it, so createWapper must run before
     * them.
     */
    private Map<String, Object> mWraper;
    private Checkout mCheckout;

    private CartService mCartService;
    private CheckoutService mCheckoutService;

    public void setCartService(CartService CartService) {
        this.mCartService = CartService;
    }

    public void setCheckoutService(CheckoutService checkoutService) {
        this.mCheckoutService = checkoutService;
    }

    /**
     * create container
     */
    public void createWapper() {
        // The map is created only once, so repeated calls keep the entries already stored.
        if (mWraper == null) {
            mWraper = new HashMap<>();
        }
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
     * save cart
     */
    public void doInputSaveCart() {
        ((CartFragmentListener) mListener).showDialogLoading(true);
        // The order is read when the call is made and travels to the background step as models[0].
        mCheckout = getCurrentOrder();
        doAction(ACTION_TYPE_SAVE_CART, null, mWraper, mCheckout);
    }

    /**
     * save shipping
     */
    private void doInputSaveShipping(Checkout mCheckout) {
        ((CartFragmentListener) mListener).showDialogLoading(true);
        // Called only from the save-cart result, with the checkout the server returned. The
        // loading dialog is not hidden after the cart save and stays up until this shipping save
        // finishes.
        doAction(ACTION_TYPE_SAVE_SHIPPING, null, mWraper, mCheckout);
    }

    /**
     * delete cart item
     */
    public void doInputDeleteCartItem(CartItem mCartItem) {
        ((CartFragmentListener) mListener).showDialogLoading(true);
        // get current order
        mCheckout = getCurrentOrder();

        // call method doaction for aysnctask
        mWraper.put("cart_item", mCartItem);
        // Models carries only the checkout, so the cart item goes through the map under
        // "cart_item".
        doAction(ACTION_TYPE_DELETE_CART_ITEM, null, mWraper, mCheckout);
    }

    /**
     * save quote
     * @param mSaveQuoteParam
     */
    public void doInputSaveQuote(SaveQuoteParam mSaveQuoteParam){
        ((CartFragmentListener) mListener).showDialogLoading(true);
        mCheckout = getCurrentOrder();
        // The background step reads the parameter back under this same key.
        mWraper.put("save_quote_param", mSaveQuoteParam);
        doAction(ACTION_TYPE_SAVE_QUOTE, null, mWraper, mCheckout);
    }

    /**
     * bind save quote param item
     * @param mDiscountName
     * @param mDiscountAmount
     * @param mDiscountType
     * @return
     */
    public SaveQuoteParam bindSaveQuoteItem(String mDiscountName, float mDiscountAmount, String mDiscountType){
        // The service creates the parameter object, and the three discount fields are copied into
        // it as given.
        SaveQuoteParam mSaveQuoteParam = mCheckoutService.createSaveQuoteParam();
        mSaveQuoteParam.setDiscountName(mDiscountName);
        mSaveQuoteParam.setDiscountValue(mDiscountAmount);
        mSaveQuoteParam.setDiscountType(mDiscountType);
        return mSaveQuoteParam;
    }

    /**
     * Background step of doAction. Each case stores its result in the map under a "*_respone" key,
     * which onActionPostExecute reads back under the same spelling. An unknown action type returns
     * false.
     */
    @Override
    public Boolean doActionBackround(int actionType, String actionCode, Map wraper, Model... models) throws Exception {
        // get object current order model
        Checkout mCheckout = (Checkout) models[0];
        switch (actionType) {
            // call service save cart for current order
            case ACTION_TYPE_SAVE_CART:
                // Save shipping is not called here. It is chained from the post-execute step once
                // this cart result is back.
                Checkout mCheckoutSaveCart  = mCheckoutService.saveCart(mCheckout);
                // call method put some parameter in wrapper
                wraper.put("save_cart_respone", mCheckoutSaveCart);
                return true;

            // call service save shipping address for current order
            case ACTION_TYPE_SAVE_SHIPPING:
                Checkout mCheckoutSaveShipping  = mCheckoutService.saveShipping(mCheckout, null);
                // call method put some parameter in wrapper
                wraper.put("save_shipping_respone", mCheckoutSaveShipping);
                return true;

            // call service delete cart item for current order
            case ACTION_TYPE_DELETE_CART_ITEM:
                // get cart item
                CartItem mCartItem = (CartItem) mWraper.get("cart_item");
                // Delete returns only a flag, not a new checkout, so the result step reuses the
                // checkout that was sent.
                Boolean isDeleteCartItem = mCartService.delete(mCheckout, mCartItem);
                // call method put some parameter in wrapper
                wraper.put("delete_cart_item_respone", isDeleteCartItem);
                return true;

            // call service save quote
            case ACTION_TYPE_SAVE_QUOTE :
                // get param save quote
                SaveQuoteParam mSaveQuoteParam = (SaveQuoteParam) wraper.get("save_quote_param");
                Checkout mCheckoutSaveQuote = mCheckoutService.saveQuote(mCheckout, mSaveQuoteParam);
                wraper.put("save_quote_respone", mCheckoutSaveQuote);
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
            // result for save cart action
            case ACTION_TYPE_SAVE_CART:
                // The views are refreshed with the cart result now and refreshed again when the
                // chained shipping save returns. The loading dialog is hidden only after that
                // second step.
                Checkout mCheckoutSaveCart = (Checkout) wraper.get("save_cart_respone");
                // update current order on local
                BribedorManager.getIntance().updateOrderToListMultiOrder(mCheckoutSaveCart);
                // call update shipping action
                doInputSaveShipping(mCheckoutSaveCart);
                ((CartFragmentListener) mListener).updateQuantityAndPrice(mCheckoutSaveCart);
                ((CartFragmentListener) mListener).updateListCartView(mCheckoutSaveCart);
                ((CartFragmentListener) mListener).updateListTotalView(mCheckoutSaveCart);
                break;

            // result for save shipping action
            case ACTION_TYPE_SAVE_SHIPPING:
                Checkout mCheckoutSaveShipping = (Checkout) wraper.get("save_shipping_respone");
                // update current order on local
                BribedorManager.getIntance().updateOrderToListMultiOrder(mCheckoutSaveShipping);
                // view update data
                ((CartFragmentListener) mListener).updateQuantityAndPrice(mCheckoutSaveShipping);
                ((CartFragmentListener) mListener).updateListCartView(mCheckoutSaveShipping);
                ((CartFragmentListener) mListener).updateListTotalView(mCheckoutSaveShipping);
                ((CartFragmentListener) mListener).showDialogLoading(false);
                break;

            // result for delete cart item action
            case ACTION_TYPE_DELETE_CART_ITEM:
                // The cast unboxes the Boolean, which the delete branch always stores before
                // returning true.
                boolean isDeleteCartItem = (boolean) wraper.get("delete_cart_item_respone");
                // get current checkout
                Checkout mCheckout = (Checkout) models[0];
                // update current order on local
                BribedorManager.getIntance().updateOrderToListMultiOrder(mCheckout);
                // if delete cart item
                if (isDeleteCartItem) {
                    // update quantity and price for current order
                    ((CartFragmentListener) mListener).updateQuantityAndPrice(mCheckout);
                    // update list cart for current order
                    ((CartFragmentListener) mListener).updateListCartView(mCheckout);
                    // update calculation for current order
                    ((CartFragmentListener) mListener).updateListTotalView(mCheckout);
                }
                ((CartFragmentListener) mListener).showDialogLoading(false);
                break;
            // reult for save quote action
            case ACTION_TYPE_SAVE_QUOTE:
                // Unlike save cart, this step hides the dialog directly, because nothing is
                // chained after it.
                Checkout mCheckoutSaveQuote = (Checkout) wraper.get("save_quote_respone");
                BribedorManager.getIntance().updateOrderToListMultiOrder(mCheckoutSaveQuote);
                ((CartFragmentListener) mListener).updateQuantityAndPrice(mCheckoutSaveQuote);
                ((CartFragmentListener) mListener).updateListCartView(mCheckoutSaveQuote);
                ((CartFragmentListener) mListener).updateListTotalView(mCheckoutSaveQuote);
                ((CartFragmentListener) mListener).showDialogLoading(false);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCancelledBackground(Exception exp, int actionType, String actionCode, Map wraper, Model... models) {
        // Hiding the dialog here keeps it from staying up when the background step fails or is
        // cancelled. A failed cart save never starts the shipping save.
        super.onCancelledBackground(exp, actionType, actionCode, wraper, models);
        ((CartFragmentListener) mListener).showDialogLoading(false);
    }
}
