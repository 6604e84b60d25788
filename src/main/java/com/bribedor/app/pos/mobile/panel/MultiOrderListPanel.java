/*
 * Lists the open checkouts as selectable rows and highlights the one at mIndexOrderSelection.
 * Tapping a different row makes that order the selected one in BribedorManager, posts a
 * MenuRightUpdateOrderEvent on the bus, redraws every row so the highlight moves, and navigates to
 * the current order. Each row's title is either the checkout index or the first letter of the
 * customer name, depending on whether the customer is the configured guest.
 */
package com.bribedor.app.pos.mobile.panel;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

import com.bribedor.app.lib.model.checkout.Checkout;
import com.bribedor.app.lib.model.customer.Customer;
import com.bribedor.app.lib.view.AbstractSimpleRecycleView;
import com.bribedor.app.pos.mobile.R;
import com.bribedor.app.pos.mobile.event.MenuRightUpdateOrderEvent;
import com.bribedor.app.pos.mobile.manager.BusManager;
import com.bribedor.app.pos.mobile.manager.BribedorManager;
import com.bribedor.app.util.ConfigUtil;
import com.bribedor.app.util.StringUtil;
import com.bribedor.app.view.BribedorTextView;

public class MultiOrderListPanel  extends AbstractSimpleRecycleView<Checkout> {

    private BribedorTextView mTvMultiOrderTitle;
    private BribedorTextView mTvMultiOrderCreatAt;
    private RelativeLayout mRlMultiOrderItem;
    /**
     * Position in the adapter list, not an order id. The initial value marks row 0 as selected
     * until setIndexOrderSelection or a tap changes it.
     */
    private int mIndexOrderSelection;

    public MultiOrderListPanel(Context context) {
        super(context);
    }

    public MultiOrderListPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiOrderListPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setIndexOrderSelection(int mIndexOrderSelection) {
        this.mIndexOrderSelection = mIndexOrderSelection;
    }


    @Override
    protected void bindItem(View view, Checkout item, int position) {
        this.initLayout(view);
        this.initValueLayout(item, position);
    }

    @Override
    protected void onClickItem(View view, Checkout item, int position) {
        // Tapping the already selected row does nothing, so no event or navigation is repeated.
        // The selection is stored in the manager before the event is posted and the fragment is
        // switched, so that work reads the new order.
        if (mIndexOrderSelection != position) {
            mIndexOrderSelection = position;
            BribedorManager.getIntance().setSelectOrder(item);
            this.postMenuRightUpdateOrderEvent();
            // Rebinds all rows so that initValueLayout repaints the old and new selections;
            // updating only the tapped row would leave two rows highlighted.
            notifyDataSetChanged();
            BribedorManager.getIntance().navigationFragmentWithCurrentOrder();
        }
    }

    private void initLayout(View view) {
        mRlMultiOrderItem = (RelativeLayout) view.findViewById(R.id.rl_multi_order_item);
        mTvMultiOrderTitle = (BribedorTextView) view.findViewById(R.id.tv_multi_order_title);
        mTvMultiOrderCreatAt = (BribedorTextView) view.findViewById(R.id.tv_multi_order_creat_at);
    }

    private void initValueLayout(Checkout mCheckout, int position) {
        // Every bind sets both the highlighted and the plain colours, so a recycled view never
        // keeps the look of the row it showed before.
        if(mIndexOrderSelection == position) {
            mRlMultiOrderItem.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.app_color));
            mTvMultiOrderTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.menu_right_multi_order_text_color_selection));
            mTvMultiOrderCreatAt.setTextColor(ContextCompat.getColor(getContext(), R.color.menu_right_multi_order_text_color_selection));
            mTvMultiOrderCreatAt.setAlpha(1f);
        } else {
            mRlMultiOrderItem.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.menu_right_item_background));
            mTvMultiOrderTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.app_text_color));
            mTvMultiOrderCreatAt.setTextColor(ContextCompat.getColor(getContext(), R.color.app_text_color));
            // The alpha is kept as a dimension resource, so it is read through TypedValue and
            // getFloat instead of getDimension, which would apply display-metric conversion.
            TypedValue tempAlpha = new TypedValue();
            this.getResources().getValue(R.dimen.menu_right_multi_order_create_at_alpha, tempAlpha, true);
            float mAlphaText = tempAlpha.getFloat();
            mTvMultiOrderCreatAt.setAlpha(mAlphaText);
        }

        Customer mCustomerGuest = ConfigUtil.getCustomerGuest();
        Customer mCurrentCustomer = mCheckout.getCustomer();

        String mCustomerGuestName = mCustomerGuest.getName();
        String mCurrentCustomerName = mCurrentCustomer.getName();

        // Guest orders and customers without a name show the checkout index. Other orders show
        // the first character of the customer name.
        if (StringUtil.checkEqualsString(mCurrentCustomerName, mCustomerGuestName)
                || StringUtil.isNullOrEmpty(mCurrentCustomerName)) {
            int mOrderIndex = mCheckout.getIndexCheckout();
            mTvMultiOrderTitle.setText(String.valueOf(mOrderIndex));
        } else {
            // Only the first character of the name is shown. For a customer named "Ana" the title
            // is "A".
            String mOrderName = mCurrentCustomerName.substring(0, 1);
            mTvMultiOrderTitle.setText(mOrderName);
        }

        // The creation time is shown as the checkout supplies it, without reformatting.
        mTvMultiOrderCreatAt.setText(mCheckout.getCreateAt());
    }

    /**
     * Posted on every selection change so the right-hand menu can refresh for the newly selected
     * order.
     */
    private void postMenuRightUpdateOrderEvent() {
        MenuRightUpdateOrderEvent mMenuRightUpdateOrderEvent = new MenuRightUpdateOrderEvent();
        BusManager.post(mMenuRightUpdateOrderEvent);
    }

}
