/*
 * Shows a discount entry screen for one cart item. It has a name field, an amount field driven by
 * a keypad, and currency/percent toggle buttons. onCreateView reads the cart item's price from the
 * arguments, builds a ConfigService and a CartItemDiscountController, and gives the controller and
 * price to a CartItemDiscountFragmentListener. That listener computes the maximum discount and
 * watches the amount field. The owner reads the entered amount and its type through the two public
 * getters after the view exists.
 */
package com.bribedor.app.pos.mobile.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bribedor.app.lib.model.checkout.cart.CartItem;
import com.bribedor.app.lib.service.ServiceFactory;
import com.bribedor.app.lib.service.config.ConfigService;
import com.bribedor.app.pos.mobile.R;
import com.bribedor.app.pos.mobile.controller.CartItemDiscountController;
import com.bribedor.app.pos.mobile.listener.CartFragmentListener;
import com.bribedor.app.pos.mobile.listener.CartItemDiscountFragmentListener;
import com.bribedor.app.pos.mobile.panel.CustomKeyBoardPanel;
import com.bribedor.app.util.ConfigUtil;
import com.bribedor.app.util.StringUtil;
import com.bribedor.app.view.EditTextFloat;
import com.bribedor.app.view.BribedorEditText;
import com.bribedor.app.view.BribedorTextView;

public class CartItemDiscountFragment extends AbstractFragment {

    private BribedorEditText mEdtCartItemDiscountName;
    private EditTextFloat mEdtCartItemDiscountAmount;
    private BribedorTextView mBtnAmountCurrency;
    private BribedorTextView mBtnAmountPercent;

    private CartItemDiscountFragmentListener mCartItemDiscountFragmentListener;

    private ConfigService mConfigService;
    private CartItem mCartItem;
    private CartItemDiscountController mCartItemDiscountController;
    private CustomKeyBoardPanel mCustomKeyBoardPanel;
    /**
     * The item price, copied from the argument cart item in initValueLayout. initListener passes
     * it on to the listener.
     */
    private float mCartItemPrice;

    /**
     * new instance
     *
     * @return
     */
    public static CartItemDiscountFragment newInstance() {
        // The caller has to set an arguments Bundle holding the cart item under
        // CartFragmentListener.CART_ITEM_ARGUMENT. initValueLayout needs it.
        CartItemDiscountFragment mCartItemDiscountFragment = new CartItemDiscountFragment();

        return mCartItemDiscountFragment;
    }

    /**
     * onCreateView
     *
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mRootView = inflater
                .inflate(R.layout.fragment_cart_item_discount, container, false);

        // initValueLayout fills mCartItemPrice before initListener passes it on, and initService
        // runs before initController, which takes the config service.
        initLayout(mRootView);
        initValueLayout();
        initService();
        initController();
        initListener();
        initControlLayout();

        return mRootView;
    }

    @Override
    protected void initLayout(View view) {
        mEdtCartItemDiscountName = (BribedorEditText) view.findViewById(R.id.edt_cart_item_discount_name);
        mEdtCartItemDiscountAmount = (EditTextFloat) view.findViewById(R.id.edt_cart_item_discount_amount);
        mBtnAmountCurrency = (BribedorTextView) view.findViewById(R.id.btn_amount_currency);
        mBtnAmountPercent = (BribedorTextView) view.findViewById(R.id.btn_amount_percent);
        mCustomKeyBoardPanel = (CustomKeyBoardPanel) view.findViewById(R.id.custom_keyboard_panel);

    }

    @Override
    protected void initValueLayout() {
        // If the Bundle is missing or has no item, mCartItem stays null and the getPrice call
        // below throws a NullPointerException.
        Bundle mBundle = getArguments();
        if (mBundle != null) {
            mCartItem = mBundle.getParcelable(CartFragmentListener.CART_ITEM_ARGUMENT);
        }

        // cart item
        mCartItemPrice = mCartItem.getPrice();

        // amount currency
        String mSymbol = ConfigUtil.getCurrentCurrency().getCurrencySymbol();
        if (!StringUtil.isNullOrEmpty(mSymbol))
            mBtnAmountCurrency.setText(mSymbol);

        // discount amount
        mEdtCartItemDiscountAmount.setPriceFormat(true);
        // The starting zero price is written before initControlLayout adds the text watcher, so
        // this first write does not reach the listener's change handler.
        mEdtCartItemDiscountAmount.setText(ConfigUtil.addZeroPrice());

        //custom keyboard
        mCustomKeyBoardPanel.setEditTextFloat(mEdtCartItemDiscountAmount);
        mCustomKeyBoardPanel.initValue();

    }

    @Override
    protected void initService() {
        try {

            // If the factory or generateConfigService throws, the trace is printed and
            // mConfigService stays null. initController then passes that null to the controller.
            ServiceFactory mServiceFactory = ServiceFactory.getFactory(mBribedorContext);
            mConfigService = mServiceFactory.generateConfigService();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initController() {
        if (mCartItemDiscountController == null) {
            mCartItemDiscountController = new CartItemDiscountController();
        }

        // The controller is reused when it already exists, but its context and config service are
        // set again each time.
        mCartItemDiscountController.setBribedorContext(mBribedorContext);
        mCartItemDiscountController.setConfigService(mConfigService);
    }

    @Override
    protected void initListener() {

        if (mCartItemDiscountFragmentListener == null) {
            mCartItemDiscountFragmentListener = new CartItemDiscountFragmentListener();
        }

        mCartItemDiscountFragmentListener.setContext(getActivity());
        mCartItemDiscountFragmentListener.setCartItemDiscountController(mCartItemDiscountController);
        // The price must be set before updateMaximumDiscount runs, because that method works from
        // the price held by the listener.
        mCartItemDiscountFragmentListener.setCartItemPrice(mCartItemPrice);
        mCartItemDiscountFragmentListener.updateMaximumDiscount();
    }

    @Override
    protected void initControlLayout() {
        mBtnAmountCurrency.setOnClickListener(mCartItemDiscountFragmentListener.getOnClickAmountCurrency(mBtnAmountCurrency, mBtnAmountPercent));
        mBtnAmountPercent.setOnClickListener(mCartItemDiscountFragmentListener.getOnClickAmountPercent(mBtnAmountCurrency, mBtnAmountPercent));
        // The watcher gets the amount field itself, so the listener can read or change the field's
        // value as the user types.
        mEdtCartItemDiscountAmount.addTextChangedListener(mCartItemDiscountFragmentListener.getOnDiscountAmountChange(mEdtCartItemDiscountAmount));

    }

    /**
     * get discount item amount
     *
     * @return
     */
    public float getDiscountAmount() {
        // The field parses its own value through getValueFloat. This needs onCreateView to have
        // run.
        float mDiscountAmount = mEdtCartItemDiscountAmount.getValueFloat();
        return mDiscountAmount;
    }

    /**
     * get type discount amount
     *
     * @return
     */
    public boolean getTypeDiscountAmount() {
        // The flag comes from the listener, whose handlers are attached to the currency and
        // percent buttons.
        boolean mTypeDiscount = mCartItemDiscountFragmentListener.isAmountType();
        return mTypeDiscount;
    }

}
