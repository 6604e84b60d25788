/*
 * Implements the quantity tab of the cart item screen. It reads the CartItem from the arguments
 * and fills an EditTextQuantity with the formatted quantity. The product's decimal flag and
 * quantity increment set the input's rules, and a custom keyboard panel is attached to the field.
 * The plus and minus buttons step by the increment through CartItemQtyFragmentListener, and the
 * parent reads the final value through getQtyCartItem. onCreateView's order matters:
 * initValueLayout sets mQtyIncrement, and initListener creates the listener, before
 * initControlLayout uses both.
 */
package com.bribedor.app.pos.mobile.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bribedor.app.lib.model.catalog.Product;
import com.bribedor.app.lib.model.checkout.cart.CartItem;
import com.bribedor.app.pos.mobile.R;
import com.bribedor.app.pos.mobile.listener.CartFragmentListener;
import com.bribedor.app.pos.mobile.listener.CartItemQtyFragmentListener;
import com.bribedor.app.pos.mobile.panel.CustomKeyBoardPanel;
import com.bribedor.app.util.ConfigUtil;
import com.bribedor.app.view.EditTextQuantity;
import com.bribedor.app.view.BribedorTextView;

public class CartItemQtyFragment extends AbstractFragment {
    private BribedorTextView mBtnPlus;
    private EditTextQuantity mEdtCartItemQty;
    private BribedorTextView mBtnMinus;
    private CartItem mCartItem;
    private Product mProduct;
    private CustomKeyBoardPanel mCustomKeyBoardPanel;
    /**
     * The increment serves as both the input's minimum value and the step for the plus and minus
     * buttons.
     */
    private float  mQtyIncrement;
    /**
     * Created once and reused if the view is rebuilt; only its context is refreshed each time.
     */
    private CartItemQtyFragmentListener mCartItemQtyFragmentListener;

    public CartItemQtyFragment() {
    }

    public static CartItemQtyFragment newInstance() {
        CartItemQtyFragment mCartItemQtyFragment = new CartItemQtyFragment();
        return mCartItemQtyFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_cart_item_qty, container, false);
        initLayout(mRootView);
        initValueLayout();
        initListener();
        initControlLayout();
        return mRootView;
    }

    @Override
    protected void initLayout(View mRootView) {
        mBtnPlus = (BribedorTextView) mRootView.findViewById(R.id.btn_plus);
        mEdtCartItemQty = (EditTextQuantity) mRootView.findViewById(R.id.edt_cart_item_qty);
        mBtnMinus = (BribedorTextView) mRootView.findViewById(R.id.btn_minus);
        mCustomKeyBoardPanel = (CustomKeyBoardPanel) mRootView.findViewById(R.id.custom_keyboard_panel);
    }

    @Override
    protected void initValueLayout() {
        // init cart item which is controlled by current fragment
        Bundle mBundle = getArguments();
        // The arguments must carry the cart item, since the following lines dereference mCartItem
        // and its product.
        if (mBundle != null) {
            mCartItem = mBundle.getParcelable(CartFragmentListener.CART_ITEM_ARGUMENT);
        }
        // get product from cartItem
        mProduct = mCartItem.getProduct();

        // init quantity of input from cartitem
        mEdtCartItemQty.setText(ConfigUtil.formatQuantity(mCartItem.getQuantity()));

        // set Decimal for Qty Input With Product Property
        boolean mDecimal = mProduct.isDecimal();
        mEdtCartItemQty.setDecimal(mDecimal);

        mQtyIncrement = mProduct.getQuantityIncrement();
        // The minimum equals the increment, so with an increment of 0.5 the field cannot go below
        // 0.5.
        mEdtCartItemQty.setMinValue(mQtyIncrement);

        // binding up with the custom keyboard panel
        mCustomKeyBoardPanel.setEditTextQuantity(mEdtCartItemQty);
        // initValue is called after the edit text is attached, so the panel is set up against that
        // field.
        mCustomKeyBoardPanel.initValue();

    }

    @Override
    protected void initListener() {
        // The null check keeps the same listener instance across repeated onCreateView calls.
        if (mCartItemQtyFragmentListener == null) {
            mCartItemQtyFragmentListener = new CartItemQtyFragmentListener();
        }
        mCartItemQtyFragmentListener.setContext(getActivity());
    }

    @Override
    protected void initControlLayout() {
        // The click handlers receive the increment's value as it is now, so a later change to
        // mQtyIncrement does not reach them.
        mBtnPlus.setOnClickListener(mCartItemQtyFragmentListener.getOnAddQuantity(mEdtCartItemQty, mQtyIncrement));
        mBtnMinus.setOnClickListener(mCartItemQtyFragmentListener.getOnSubstractQuantity(mEdtCartItemQty, mQtyIncrement));
    }

    /**
     * CartItemFragment.bindCartItem calls this to read the typed quantity; it needs the view to
     * exist, since it reads mEdtCartItemQty.
     */
    public float getQtyCartItem(){
        float mQty = mEdtCartItemQty.getValueFloat();
        return mQty;
    }

}
