package com.bribedor.app.pos.mobile.panel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.bribedor.app.lib.model.checkout.CheckoutTotals;
import com.bribedor.app.lib.view.AbstractSimpleRecycleView;
import com.bribedor.app.pos.mobile.R;
import com.bribedor.app.util.ConfigUtil;
import com.bribedor.app.view.BribedorTextView;

/**
 * TotalPriceListPanel Class
 *
 */
public class TotalPriceListPanel extends AbstractSimpleRecycleView<CheckoutTotals> {

    // total price name
    private BribedorTextView mTvCartTotalName;

    // total price value
    private BribedorTextView mTvCartTotalPrice;

    public TotalPriceListPanel(Context context) {
        super(context);
    }

    public TotalPriceListPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TotalPriceListPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Bind item into panel
     *
     * @param view     View
     * @param item     CheckoutTotals
     * @param position int
     */
    @Override
    protected void bindItem(View view, CheckoutTotals item, int position) {
        // Shared fields are re-pointed at this row's views first, then filled. position is not
        // needed because no row is highlighted.
        initLayout(view);
        initValueLayout(item);
    }

    /**
     * onClickItem
     *
     * @param view     View
     * @param checkoutTotals   CheckoutTotals
     * @param position int
     */
    @Override
    protected void onClickItem(View view, CheckoutTotals checkoutTotals, int position) {
        //do nothing
    }

    /**
     * init layout
     *
     * @param view View
     */
    private void initLayout(View view) {
        // Ids must exist in the totals row layout; onClickItem ignores clicks, so rows are
        // display-only.
        mTvCartTotalName = (BribedorTextView) view.findViewById(R.id.tv_cart_total_name);
        mTvCartTotalPrice = (BribedorTextView) view.findViewById(R.id.tv_cart_total_price);
    }

    /**
     * Init Value Layout
     * @param mCheckoutTotal CheckoutTotals
     */
    private void initValueLayout(CheckoutTotals mCheckoutTotal) {
        mTvCartTotalName.setText(mCheckoutTotal.getTitle());
        // The value goes through formatPrice exactly as the model holds it; this panel adds no
        // sign or currency handling.
        mTvCartTotalPrice.setText(ConfigUtil.formatPrice(mCheckoutTotal.getValue()));
    }
}
