/*
 * Renders each CartItem as a swipeable row with the product image, a round quantity badge, the
 * name, the price, the description and a unit-price line. Row gestures are wired to a
 * CartFragmentListener, and a tap handled by the base view posts SelectCatItemEvent with the item.
 * setCartFragmentListener must be called before rows are bound, because every bind asks the
 * listener for swipe, click and delete handlers.
 */
package com.bribedor.app.pos.mobile.panel;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.amulyakhare.textdrawable.TextDrawable;
import com.daimajia.swipe.SwipeLayout;
import com.bribedor.app.lib.model.catalog.Product;
import com.bribedor.app.lib.model.checkout.cart.CartItem;
import com.bribedor.app.lib.view.AbstractSimpleRecycleView;
import com.bribedor.app.pos.mobile.R;
import com.bribedor.app.pos.mobile.event.SelectCatItemEvent;
import com.bribedor.app.pos.mobile.listener.CartFragmentListener;
import com.bribedor.app.pos.mobile.manager.BusManager;
import com.bribedor.app.util.ConfigUtil;
import com.bribedor.app.view.BribedorTextView;
import com.squareup.picasso.Picasso;

public class CartListPanel extends AbstractSimpleRecycleView<CartItem> {

    /**
     * These view fields are reassigned on every bind, so they only refer to the row bound last.
     */
    private SwipeLayout mCartItemSwipeLayout;
    private ImageView mImCartItem;
    private RelativeLayout mRlCartSwipeBtnDelete;
    private BribedorTextView mTvCartItemName;
    private ImageView mImCartItemQty;
    private BribedorTextView mTvCartItemPrice;
    private BribedorTextView mTtvCartItemDescription;
    private BribedorTextView mTvCartItemPriceUnit;

    private CartFragmentListener mCartFragmentListener;

    public CartListPanel(Context context) {
        super(context);
    }

    public CartListPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CartListPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setCartFragmentListener(CartFragmentListener mCartFragmentListener) {
        this.mCartFragmentListener = mCartFragmentListener;
    }

    /**
     * Order matters: the row's views are looked up first so the value and handler steps write to
     * this row, not to the previously bound one.
     */
    @Override
    protected void bindItem(View view, CartItem item, int position) {
        initLayout(view);
        initValueLayout(item);
        initControlLayout(item);
    }

    @Override
    protected void onClickItem(View view, CartItem item, int position) {
        postEventSelectCartItem(item);
    }

    private void initLayout(View view) {
        mCartItemSwipeLayout = (SwipeLayout) view.findViewById(R.id.cart_item_swipe_layout);
        mRlCartSwipeBtnDelete = (RelativeLayout) view.findViewById(R.id.rl_cart_swipe_btn_delete);
        mImCartItem = (ImageView) view.findViewById(R.id.im_cart_item);
        mImCartItemQty = (ImageView) view.findViewById(R.id.im_cart_item_qty);
        mTvCartItemName = (BribedorTextView) view.findViewById(R.id.tv_cart_item_name);
        mTvCartItemPrice = (BribedorTextView) view.findViewById(R.id.tv_cart_item_price);
        mTtvCartItemDescription =
                (BribedorTextView) view.findViewById(R.id.tv_cart_item_description);
        mTvCartItemPriceUnit = (BribedorTextView) view.findViewById(R.id.tv_cart_item_price_unit);

    }

    private void initValueLayout(CartItem mCartItem) {
        Product mProduct = mCartItem.getProduct();
        String mImageUrl = mProduct.getImage();
        // Shows R.mipmap.ic_unknow until the product image has loaded.
        Picasso.with(getContext())
                .load(mImageUrl)
                .placeholder(R.mipmap.ic_unknow)
                .placeholder(R.mipmap.ic_unknow)
                .into(mImCartItem);

        float mQty = mCartItem.getQuantity();
        // The quantity, formatted by ConfigUtil, is drawn as text inside a round badge in the app
        // colour.
        TextDrawable mTextDrawable =
                TextDrawable.builder().buildRound(ConfigUtil.formatQuantity(mQty),
                        ContextCompat.getColor(getContext(), R.color.app_color));
        mImCartItemQty.setImageDrawable(mTextDrawable);

        String mProductName = mProduct.getName();
        mTvCartItemName.setText(mProductName);

        float mPrice = mCartItem.getPrice();
        mTvCartItemPrice.setText(ConfigUtil.formatPrice(mPrice));

        String mDescription = mCartItem.getItemDescription();
        mTtvCartItemDescription.setText(mDescription);

        // Fills the cart_item_price_unit string resource with the formatted unit price and the
        // formatted quantity.
        float mPriceUnit = mCartItem.getUnitPrice();
        String mPriceAndQty = getContext().getString(R.string.cart_item_price_unit,
                ConfigUtil.formatPrice(mPriceUnit), ConfigUtil.formatQuantity(mQty));
        mTvCartItemPriceUnit.setText(mPriceAndQty);
    }

    /**
     * Rows are recycled, so the swipe listener added on an earlier bind is kept in the layout's
     * tag under R.id.cart_item_swipe_layout and removed first. Without that, each rebind would add
     * one more listener to the same layout.
     */
    private void initControlLayout(CartItem mCartItem) {
        SwipeLayout.SwipeListener mPreviousSwipe =
                (SwipeLayout.SwipeListener) mCartItemSwipeLayout.getTag(R.id.cart_item_swipe_layout);
        if (mPreviousSwipe != null) {
            mCartItemSwipeLayout.removeSwipeListener(mPreviousSwipe);
        }
        SwipeLayout.SwipeListener mOnSwipe = mCartFragmentListener.getOnSwipeCartItem();
        mCartItemSwipeLayout.addSwipeListener(mOnSwipe);
        mCartItemSwipeLayout.setTag(R.id.cart_item_swipe_layout, mOnSwipe);
        // Click and delete handlers are set with plain setters, so they simply replace the ones
        // for the item this row showed before.
        mCartItemSwipeLayout.setOnClickListener(mCartFragmentListener.getOnClickCartItem(mCartItem));
        mRlCartSwipeBtnDelete.setOnClickListener(mCartFragmentListener.getOnDeleteCartItem(mCartItem));
    }

    /**
     * Puts the tapped cart item on the bus so subscribers can react to the selection.
     */
    private void postEventSelectCartItem(CartItem mCartItem) {
        SelectCatItemEvent mSelectCatItemEvent = new SelectCatItemEvent();
        mSelectCatItemEvent.setCartItem(mCartItem);
        BusManager.post(mSelectCatItemEvent);
    }
}
