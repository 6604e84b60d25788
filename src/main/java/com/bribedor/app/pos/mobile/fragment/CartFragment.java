/*
 * Shows the currently selected order as a cart screen: a toolbar quantity badge, the customer
 * name, the cart item list, the discount row, the price totals, the reward-points line and the
 * checkout button. onCreateView inflates the layout and runs the init steps in a fixed order. That
 * order looks up the views, fills them from BribedorManager's selected order, builds the services,
 * hands them to a CartController, and hands that controller and most views to a
 * CartFragmentListener that supplies every click and swipe handler. After that, Otto bus events
 * refresh the customer name, totals and discount row, or open a dialog for a picked cart item.
 */
package com.bribedor.app.pos.mobile.fragment;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.amulyakhare.textdrawable.TextDrawable;
import com.daimajia.swipe.SwipeLayout;
import com.bribedor.app.lib.model.checkout.Checkout;
import com.bribedor.app.lib.model.checkout.CheckoutTotals;
import com.bribedor.app.lib.model.checkout.cart.CartItem;
import com.bribedor.app.lib.model.customer.Customer;
import com.bribedor.app.lib.service.ServiceFactory;
import com.bribedor.app.lib.service.checkout.CartService;
import com.bribedor.app.lib.service.checkout.CheckoutService;
import com.bribedor.app.pos.mobile.R;
import com.bribedor.app.pos.mobile.controller.CartController;
import com.bribedor.app.pos.mobile.event.CartUpdateTotalPriceEvent;
import com.bribedor.app.pos.mobile.event.CustomerSelectItemEvent;
import com.bribedor.app.pos.mobile.event.SelectCatItemEvent;
import com.bribedor.app.pos.mobile.listener.CartFragmentListener;
import com.bribedor.app.pos.mobile.manager.BribedorManager;
import com.bribedor.app.pos.mobile.panel.CartListPanel;
import com.bribedor.app.pos.mobile.panel.TotalPriceListPanel;
import com.bribedor.app.util.ConfigUtil;
import com.bribedor.app.view.BribedorTextView;
import com.squareup.otto.Subscribe;

import java.util.List;

/**
 * The view fields are filled by initLayout and shared with the listener by reference, so the
 * listener can update the same widgets this fragment binds.
 */
public class CartFragment extends AbstractFragment {

    private ImageView mImCartQty;
    private RelativeLayout mRlCartBack;
    private RelativeLayout mRlCartCustomer;
    private BribedorTextView mTvCartCustomer;

    private CartListPanel mCartListPanel;
    private LinearLayout mLlDiscount;
    private SwipeLayout mDiscountSwipeLayout;
    private LinearLayout mLlDiscountSwipeDelete;
    private ImageView mImDiscount;
    private BribedorTextView mTvDiscountPrice;
    private TotalPriceListPanel mTotalPriceListPanel;
    private BribedorTextView mTvCustomerWillEarn;
    private RelativeLayout mRlCheckout;
    private BribedorTextView mBtnPrice;
    private BribedorTextView mBtnSave;

    /**
     * The order shown on this screen, read once in initValueLayout and used again by initValue.
     * Bus events bring their own Checkout and do not replace this field.
     */
    private Checkout mCurrentCheckout;
    private CartService mCartService;
    private CheckoutService mCheckoutService;
    private CartController mCartController;
    private CartFragmentListener mCartFragmentListener;

    /**
     * new instance
     *
     * @return
     */
    public static CartFragment newInstance() {

        // No arguments Bundle is set, because the fragment takes its data from BribedorManager's
        // selected order and not from arguments.
        CartFragment mCartFragment = new CartFragment();
        return mCartFragment;
    }

    /**
     * on create view
     *
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        mRootView = inflater
                .inflate(R.layout.fragment_cart, container, false);

        // initToolBar must run before initLayout, which looks up the back button and quantity
        // badge inside mToolbar.
        initToolBar(R.layout.toolbar_cart);
        initLayout(mRootView);
        initValueLayout();
        // Services are created before initController, which passes them to the controller, and the
        // controller is built before initListener hands it to the listener.
        initService();
        initController();
        initListener();
        // initControlLayout and initValue both read mCartFragmentListener, so they run only after
        // initListener has created it.
        initControlLayout();
        initValue();

        return mRootView;
    }


    /**
     * init layout
     *
     * @param view
     */
    protected void initLayout(View view) {

        // toolbar
        mRlCartBack = (RelativeLayout) mToolbar.findViewById(R.id.rl_cart_back);
        // The toolbar views are looked up in mToolbar rather than in the inflated root view.
        mImCartQty = (ImageView) mToolbar.findViewById(R.id.im_cart_qty);

        // customer
        mRlCartCustomer = (RelativeLayout) view.findViewById(R.id.rl_cart_customer);
        mTvCartCustomer = (BribedorTextView) view.findViewById(R.id.tv_cart_customer);

        // cart list view
        mCartListPanel = (CartListPanel) view.findViewById(R.id.cart_list_panel);

        // discount
        mLlDiscount = (LinearLayout) view.findViewById(R.id.ll_discount);
        mDiscountSwipeLayout = (SwipeLayout) view.findViewById(R.id.discount_swipe_layout);
        mLlDiscountSwipeDelete = (LinearLayout) view.findViewById(R.id.ll_discount_swipe_btn_delete);
        mImDiscount = (ImageView) view.findViewById(R.id.im_discount);
        mTvDiscountPrice = (BribedorTextView) view.findViewById(R.id.tv_discount_price);

        // total price list
        mTotalPriceListPanel = (TotalPriceListPanel) view.findViewById(R.id.total_price_list_panel);
        mTvCustomerWillEarn = (BribedorTextView) view.findViewById(R.id.tv_customer_will_earn);

        // checkout & save
        mRlCheckout = (RelativeLayout) view.findViewById(R.id.rl_checkout);
        mBtnPrice = (BribedorTextView) view.findViewById(R.id.btn_cart_price);
        mBtnSave = (BribedorTextView) view.findViewById(R.id.btn_cart_save);

    }


    /**
     * init value layout
     */
    protected void initValueLayout() {
        // This expects a selected order that has a customer. getCustomer().getName() is called on
        // it without a null check.
        mCurrentCheckout = BribedorManager.getIntance().getSelectOrder();

        // set toolbar
        float mTotalCartQty = mCurrentCheckout.getTotalCartQty();
        setQuantityToToolbar(mTotalCartQty);

        // customer
        String mCustomerName = mCurrentCheckout.getCustomer().getName();
        mTvCartCustomer.setText(mCustomerName);

        // cart item
        List<CartItem> mListCartItem = mCurrentCheckout.getCartItem();
        // The cart list is bound here, but it only gets its listener later in initValue.
        mCartListPanel.bindList(mListCartItem);


        // price
        float mGrandTotal = mCurrentCheckout.getGrandTotal();
        mBtnPrice.setText(ConfigUtil.formatPrice(mGrandTotal));

        //discount
        checkShowDiscountPrice(mCurrentCheckout);

        // The reward-points line is set only when the view is created. updateListTotalView does
        // not call this method.
        checkCustomerWillEarn(mCurrentCheckout);
    }

    /**
     * init service
     */
    protected void initService() {
        try {
            // If getFactory or either generate call throws, the stack trace is printed and the
            // service fields that were not yet assigned stay null. initController then passes
            // those nulls on to the controller.
            ServiceFactory mServiceFactory = ServiceFactory.getFactory(mBribedorContext);
            mCartService = mServiceFactory.generateCartService();
            mCheckoutService = mServiceFactory.generateCheckoutService();

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * init Controller
     */
    protected void initController() {

        // An existing controller is reused when the view is created again, but its context and
        // services are set again each time so they match this view.
        if (mCartController == null) {
            mCartController = new CartController();
        }

        mCartController.setBribedorContext(mBribedorContext);
        mCartController.setCartService(mCartService);
        mCartController.setCheckoutService(mCheckoutService);

        // createWapper is called only after the context and both services are set on the
        // controller.
        mCartController.createWapper();

    }

    /**
     * init listener
     */
    protected void initListener() {

        // As with the controller, an existing listener is kept, and every view reference is
        // reassigned so it points at the widgets of the newly inflated layout.
        if (mCartFragmentListener == null) {
            mCartFragmentListener = new CartFragmentListener();
        }

        // set data
        mCartFragmentListener.setContext(getActivity());
        mCartFragmentListener.setCartController(mCartController);
        mCartFragmentListener.setImCartQty(mImCartQty);
        mCartFragmentListener.setCartListPanel(mCartListPanel);
        mCartFragmentListener.setImDiscount(mImDiscount);
        mCartFragmentListener.setTvDiscountPrice(mTvDiscountPrice);
        mCartFragmentListener.setTotalPriceListPanel(mTotalPriceListPanel);
        mCartFragmentListener.setTvCustomerWillEarn(mTvCustomerWillEarn);
        mCartFragmentListener.setBtnPrice(mBtnPrice);

    }

    /**
     * init control layout
     */
    protected void initControlLayout() {
        // Every handler comes from the listener. The delete handler also receives the swipe layout
        // it belongs to.
        mRlCartBack.setOnClickListener(mCartFragmentListener.getOnClickToolbarBack());
        mRlCartCustomer.setOnClickListener(mCartFragmentListener.getOnClickCustomer());
        mDiscountSwipeLayout.addSwipeListener(mCartFragmentListener.getOnSwipeDiscount());
        mLlDiscountSwipeDelete.setOnClickListener(mCartFragmentListener.getOnRemoveDiscount(mDiscountSwipeLayout));
        mLlDiscount.setOnClickListener(mCartFragmentListener.getOnClickDiscountCart());
        mRlCheckout.setOnClickListener(mCartFragmentListener.getOnClickCheckout());

    }

    /**
     * init value
     */
    protected void initValue() {
        // cart price
        List<CheckoutTotals> mListCheckoutTotal = mCurrentCheckout.getTotals();
        // The order's totals go through the listener's checkListTotal before the panel binds them,
        // so the panel shows that method's result and not the raw list.
        mTotalPriceListPanel.bindList(mCartFragmentListener.checkListTotal(mListCheckoutTotal));

        // set fragment listener for cart items
        mCartListPanel.setCartFragmentListener(mCartFragmentListener);


    }


    /*************************
     *  BUS EVENT
     **************************/

    @Subscribe
    public void getCustomerAddToOrder(CustomerSelectItemEvent mCustomerSelectItemEvent) {
        // This Otto handler runs when a CustomerSelectItemEvent is posted. It shows the picked
        // customer's name and then asks the controller to save the cart.
        Customer mCustomer = mCustomerSelectItemEvent.getCustomer();

        // update customer on view
        String mCustomerName = mCustomer.getName();
        mTvCartCustomer.setText(mCustomerName);

        // add customer to current order
        mCartController.doInputSaveCart();
    }

    @Subscribe
    public void updateListTotalView(CartUpdateTotalPriceEvent mCartUpdateTotalPriceEvent) {
        // This handler uses the Checkout carried by the event. It refreshes the price button and
        // discount row here, and leaves the total list to the listener.
        Checkout mCheckout = mCartUpdateTotalPriceEvent.getCheckout();
        float mGrandTotal = mCheckout.getGrandTotal();
        mBtnPrice.setText(ConfigUtil.formatPrice(mGrandTotal));
        checkShowDiscountPrice(mCheckout);
        mCartFragmentListener.updateListTotalView(mCheckout);
    }

    @Subscribe
    public void selectCartItem(SelectCatItemEvent mSelectCatItemEvent) {
        // A SelectCatItemEvent carries the cart item to edit, and the listener opens the item
        // dialog for it.
        CartItem mCartItem = mSelectCatItemEvent.getCartItem();
        mCartFragmentListener.showCartItemDialogFragment(mCartItem);
    }

    /**************************
     *  PRIVATE METHODS
     ***************************/
    // set quantity to toolbar
    private void setQuantityToToolbar(float mQty) {

        // The quantity is formatted by ConfigUtil.formatQuantity and drawn as text inside a round
        // badge in the app color. For example, a total of 3 items becomes a badge showing the
        // formatted 3.
        TextDrawable mTextDrawable = TextDrawable.builder().buildRound(ConfigUtil.formatQuantity(mQty), ContextCompat.getColor(getActivity(), R.color.app_color));
        mImCartQty.setImageDrawable(mTextDrawable);
    }

    // check show discount price
    private void checkShowDiscountPrice(Checkout mCheckout) {

        float mDiscountTotal = mCheckout.getDiscountTotal();

        // The icon and the amount are shown the opposite way round. A discount total of 0 shows
        // the icon and hides the amount, and a total of 5 hides the icon and shows the formatted
        // 5. The text is set in both cases.
        mImDiscount.setVisibility(mDiscountTotal != 0 ? View.GONE : View.VISIBLE);
        mTvDiscountPrice.setVisibility(mDiscountTotal == 0 ? View.GONE : View.VISIBLE);
        mTvDiscountPrice.setText(ConfigUtil.formatPrice(mDiscountTotal));

    }

    // check customer will earn point
    private void checkCustomerWillEarn(Checkout mCheckout) {
        // A value of 0 hides the line. A value of 25 shows it, with 25 filled into the
        // reward_point_earn string.
        int mCustomerWillEarn = mCheckout.getRewardPointEarnPointValue();

        if (mCustomerWillEarn != 0) {
            mTvCustomerWillEarn.setVisibility(View.VISIBLE);
            mTvCustomerWillEarn.setText(getString(R.string.reward_point_earn, mCustomerWillEarn));

        } else {
            mTvCustomerWillEarn.setVisibility(View.GONE);
        }
    }

}
