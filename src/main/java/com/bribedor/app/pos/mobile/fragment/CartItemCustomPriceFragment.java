/*
 * Shows an entry screen for a custom price on a cart item. It has a price field driven by an
 * on-screen keypad and two buttons that choose between a currency amount and a percent.
 * onCreateView looks up the views, sets up the field and keypad, creates the listener, then
 * attaches the listener's button handlers. The owner reads the result through getCustomPriceAmount
 * and getTypeCustomPriceAmount, which need onCreateView to have run first.
 */
package com.bribedor.app.pos.mobile.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bribedor.app.lib.model.checkout.cart.CartItem;
import com.bribedor.app.pos.mobile.R;
import com.bribedor.app.pos.mobile.listener.CartFragmentListener;
import com.bribedor.app.pos.mobile.listener.CartItemCustomPriceFragmentListener;
import com.bribedor.app.pos.mobile.panel.CustomKeyBoardPanel;
import com.bribedor.app.util.ConfigUtil;
import com.bribedor.app.util.StringUtil;
import com.bribedor.app.view.EditTextFloat;
import com.bribedor.app.view.BribedorTextView;

public class CartItemCustomPriceFragment extends AbstractFragment {

    private EditTextFloat mEdtCartItemCustomPrice;
    private BribedorTextView mBtnAmountCurrency;
    private BribedorTextView mBtnAmountPercent;
    private CustomKeyBoardPanel mCustomKeyBoardPanel;

    private CartItemCustomPriceFragmentListener mCartItemCustomPriceFragmentListener;

    private CartItem mCartItem;

    /**
     * new instance
     *
     * @return
     */
    public static CartItemCustomPriceFragment newInstance() {
        // No arguments are set here. If the caller does not add a Bundle, initValueLayout leaves
        // mCartItem null.
        CartItemCustomPriceFragment mCartItemCustomPriceFragment = new CartItemCustomPriceFragment();

        return mCartItemCustomPriceFragment;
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
                .inflate(R.layout.fragment_cart_item_custom_price, container, false);

        // initListener has to run before initControlLayout, which takes the button handlers from
        // the listener.
        initLayout(mRootView);
        initValueLayout();
        initListener();
        initControlLayout();

        return mRootView;
    }

    @Override
    protected void initLayout(View view) {
        mEdtCartItemCustomPrice = (EditTextFloat) view.findViewById(R.id.edt_cart_item_custom_price);
        mBtnAmountCurrency = (BribedorTextView) view.findViewById(R.id.btn_amount_currency);
        mBtnAmountPercent = (BribedorTextView) view.findViewById(R.id.btn_amount_percent);
        mCustomKeyBoardPanel = (CustomKeyBoardPanel) view.findViewById(R.id.custom_keyboard_panel);

    }

    @Override
    protected void initValueLayout() {
        Bundle mBundle = getArguments();
        if (mBundle != null) {
            // The cart item is read only if an arguments Bundle exists, under the key defined by
            // CartFragmentListener.
            mCartItem = mBundle.getParcelable(CartFragmentListener.CART_ITEM_ARGUMENT);
        }

        // amount currency
        String mSymbol = ConfigUtil.getCurrentCurrency().getCurrencySymbol();
        // The currency button keeps its layout text unless the current currency has a non-empty
        // symbol.
        if (!StringUtil.isNullOrEmpty(mSymbol))
            mBtnAmountCurrency.setText(mSymbol);

        // custom price amount
        mEdtCartItemCustomPrice.setPriceFormat(true);
        // The field is put into price format before it gets its starting zero price from
        // ConfigUtil.addZeroPrice.
        mEdtCartItemCustomPrice.setText(ConfigUtil.addZeroPrice());

        //custom keyboard
        mCustomKeyBoardPanel.setEditTextFloat(mEdtCartItemCustomPrice);
        // The keypad is given its target field before initValue, so the keypad setup works on this
        // price field.
        mCustomKeyBoardPanel.initValue();

    }

    @Override
    protected void initListener() {
        if (mCartItemCustomPriceFragmentListener == null) {
            // An existing listener is kept when the view is created again. Only its context is
            // refreshed.
            mCartItemCustomPriceFragmentListener = new CartItemCustomPriceFragmentListener();
        }

        mCartItemCustomPriceFragmentListener.setContext(getActivity());
    }

    @Override
    protected void initControlLayout() {
        // Both handlers receive both buttons, so a click on either one can update the two of them
        // together.
        mBtnAmountCurrency.setOnClickListener(mCartItemCustomPriceFragmentListener.getOnClickAmountCurrency(mBtnAmountCurrency, mBtnAmountPercent));
        mBtnAmountPercent.setOnClickListener(mCartItemCustomPriceFragmentListener.getOnClickAmountPercent(mBtnAmountCurrency, mBtnAmountPercent));
    }

    /**
     * get custom price amount
     *
     * @return
     */
    public float getCustomPriceAmount() {
        // The value is parsed by the field itself through getValueFloat. It needs initLayout to
        // have set the field.
        float mCustomPriceAmount = mEdtCartItemCustomPrice.getValueFloat();
        return mCustomPriceAmount;
    }

    /**
     * get type custom price amount
     *
     * @return
     */
    public boolean getTypeCustomPriceAmount() {
        // The type flag comes from the listener, whose handlers are the ones attached to the
        // currency and percent buttons.
        boolean mTypeCustomPrice = mCartItemCustomPriceFragmentListener.isAmountType();
        return mTypeCustomPrice;
    }
}
