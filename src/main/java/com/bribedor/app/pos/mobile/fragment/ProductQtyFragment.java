/*
 * Lets the user edit the quantity of a cart item passed in the arguments, using plus and minus
 * buttons and a custom number keyboard on the same field. The quantity read from the item is
 * formatted into the field. The field is set for decimal or whole numbers and is given the
 * product's increment as its minimum. The keyboard panel and both buttons act on that one field,
 * and getQtyCartItem reads its current value back for the caller.
 */
package com.bribedor.app.pos.mobile.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bribedor.app.lib.model.catalog.Product;
import com.bribedor.app.lib.model.checkout.cart.CartItem;
import com.bribedor.app.pos.mobile.R;
import com.bribedor.app.pos.mobile.listener.ProductFragmentListener;
import com.bribedor.app.pos.mobile.listener.ProductQtyFragmentListener;
import com.bribedor.app.pos.mobile.panel.CustomKeyBoardPanel;
import com.bribedor.app.util.ConfigUtil;
import com.bribedor.app.view.EditTextQuantity;
import com.bribedor.app.view.BribedorTextView;

public class ProductQtyFragment extends AbstractFragment {

    private CartItem mCartItem;
    private Product mProduct;

    private BribedorTextView mBtnPlus;
    private EditTextQuantity mEdtProductQty;
    private BribedorTextView mBtnMinus;

    private ProductQtyFragmentListener mProductQtyFragmentListener;

    private float mQtyIncrement;
    private CustomKeyBoardPanel mCustomKeyBoardPanel;

    public static ProductQtyFragment newInstance() {
        ProductQtyFragment mProductQtyFragment = new ProductQtyFragment();
        return mProductQtyFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_product_qty, container, false);
        initLayout(mRootView);
        initValueLayout();
        initListener();
        initControlLayout();
        return mRootView;
    }

    @Override
    protected void initLayout(View mRootView) {
        mBtnPlus = (BribedorTextView) mRootView.findViewById(R.id.btn_plus);
        mEdtProductQty = (EditTextQuantity) mRootView.findViewById(R.id.edt_product_qty);
        mBtnMinus = (BribedorTextView) mRootView.findViewById(R.id.btn_minus);
        mCustomKeyBoardPanel = (CustomKeyBoardPanel) mRootView.findViewById(R.id.custom_keyboard_panel);
    }

    @Override
    protected void initValueLayout() {
        Bundle mBundle = getArguments();
        if (mBundle != null) {
            mCartItem = mBundle.getParcelable(ProductFragmentListener.CART_ITEM_ARGUMENT);
        }
        // Requires a cart item in the arguments, and a product on that item, because both are used
        // without null checks.
        mProduct = mCartItem.getProduct();

        mEdtProductQty.setText(ConfigUtil.formatQuantity(mCartItem.getQuantity()));
        boolean mDecimal = mProduct.isDecimal();
        mEdtProductQty.setDecimal(mDecimal);
        mQtyIncrement = mProduct.getQuantityIncrement();
        // The increment is also the field's minimum. For example, an increment of 0.5 makes 0.5
        // the lowest value the field accepts. The same value is later passed to the plus and minus
        // handlers.
        mEdtProductQty.setMinValue(mQtyIncrement);

        // The keyboard is given the field before its initValue runs.
        mCustomKeyBoardPanel.setEditTextQuantity(mEdtProductQty);
        mCustomKeyBoardPanel.initValue();
    }

    @Override
    protected void initListener() {
        if (mProductQtyFragmentListener == null) {
            mProductQtyFragmentListener = new ProductQtyFragmentListener();
        }

        mProductQtyFragmentListener.setContext(getActivity());
    }

    @Override
    protected void initControlLayout() {
        // This runs after initValueLayout so that mQtyIncrement already holds the product's
        // increment when the handlers are built.
        mBtnPlus.setOnClickListener(mProductQtyFragmentListener.getOnAddQuantity(mEdtProductQty, mQtyIncrement));
        mBtnMinus.setOnClickListener(mProductQtyFragmentListener.getOnSubstractQuantity(mEdtProductQty, mQtyIncrement));
    }

    /**
     * Returns the value now in the field, as parsed by the field itself, rather than the quantity
     * stored on the cart item.
     */
    public float getQtyCartItem() {
        float mQty = mEdtProductQty.getValueFloat();
        return mQty;
    }

}
