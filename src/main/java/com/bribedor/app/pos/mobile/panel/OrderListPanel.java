/*
 * Binds Order models into rows of a recycler list panel. holdItemView creates a
 * RecycleViewOrderHolder and immediately calls holdView so its view fields are looked up. setItem
 * can then fill those rows. setItem casts the wrapped model to Order and writes the increment id,
 * the formatted base grand total, the customer email and the formatted creation time into text
 * views. It also tints the status icon through changeColorOrderStatus.
 */
package com.bribedor.app.pos.mobile.panel;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.bribedor.app.lib.model.sales.Order;
import com.bribedor.app.lib.panel.AbstractListPanel;
import com.bribedor.app.lib.view.item.ModelView;
import com.bribedor.app.pos.mobile.R;
import com.bribedor.app.util.ConfigUtil;
import com.bribedor.app.view.BribedorTextView;

/**
 * OrderListPanel Class
 *
 */
public class OrderListPanel extends AbstractListPanel<Order> {

    public OrderListPanel(Context context) {
        super(context);
    }

    public OrderListPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OrderListPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initLayout() {
        super.initLayout();
    }

    @Override
    protected RecycleViewItemHolder holdItemView(View view) {
        // holdView must run here, before any setItem call, because setItem writes into the fields
        // it fills; a holder built without it would hold null views.
        RecycleViewItemHolder viewHolder =  new RecycleViewOrderHolder(view);
        viewHolder.holdView(view);
        return viewHolder;
    }

    /**
     * RecycleViewOrderHolder
     * Hold view
     */
    public class RecycleViewOrderHolder extends RecycleViewItemHolder {

        private ImageView mImOrderStatus;

        private BribedorTextView mTvOrderIncrementId;
        private BribedorTextView mTvOrderGrandTotal;
        private BribedorTextView mTvOrderEmail;
        private BribedorTextView mTvOrderCreateAt;

        public RecycleViewOrderHolder(View view) {
            super(view);
        }

        @Override
        public void holdView(View view) {
            mImOrderStatus = (ImageView) view.findViewById(R.id.im_order_status);
            mTvOrderIncrementId = (BribedorTextView) view.findViewById(R.id.tv_order_increment_id);
            mTvOrderGrandTotal = (BribedorTextView) view.findViewById(R.id.tv_order_grand_total);
            mTvOrderEmail = (BribedorTextView) view.findViewById(R.id.tv_order_email);
            mTvOrderCreateAt = (BribedorTextView) view.findViewById(R.id.tv_order_create_at);
        }

        @Override
        public void setItem(ModelView item, int position) {
            super.setItem(item, position);

            // set value for holding view
            Order mOrder = (Order) item.getModel();
            // A null model leaves every view as it was, so a recycled row keeps the previous
            // order's values.
            if (mOrder != null) {
                // change status of order icon
                String mStatus = mOrder.getStatus();
                changeColorOrderStatus(mStatus);

                // set order increment id
                mTvOrderIncrementId.setText(mOrder.getIncrementId());

                // set order grand total
                String mGrandTotal = ConfigUtil.formatPrice(ConfigUtil.convertToPrice
                        (mOrder.getBaseGrandTotal()));
                // The base grand total is passed through ConfigUtil.convertToPrice first, and the
                // converted value is what formatPrice turns into display text.
                mTvOrderGrandTotal.setText(mGrandTotal);

                // set order email
                mTvOrderEmail.setText(mOrder.getCustomerEmail());

                // set time order created
                mTvOrderCreateAt.setText(ConfigUtil.formatTime(mOrder.getCreatedAt()));
            }
        }

        // change icon's color depending on status's order; unknown status keeps the current color
        private void changeColorOrderStatus(String mStatus) {
            // Zero marks that no status matched, since an Android resource id is never 0.
            int colorStatus = 0;
            // Switching on a String throws NullPointerException when getStatus returns null. For
            // example, "closed" selects order_status_closed and the icon is tinted. An unmatched
            // value leaves the tint a recycled row already had.
            switch (mStatus) {
                case "pending":
                    colorStatus = R.color.order_status_pending;
                    break;
                case "processing":
                    colorStatus = R.color.order_status_processing;
                    break;
                case "complete":
                    colorStatus = R.color.order_status_complete;
                    break;
                case "canceled":
                    colorStatus = R.color.order_status_cancelled;
                    break;
                case "closed":
                    colorStatus = R.color.order_status_closed;
                    break;
                case "not_sync":
                    colorStatus = R.color.order_status_notsync;
                    break;
                default:
                    break;
            }
            if (colorStatus != 0) {
                // ContextCompat.getColor turns the resource id into a color int, and
                // setColorFilter tints the whole icon with it.
                mImOrderStatus.setColorFilter(ContextCompat.getColor(getContext(),
                        colorStatus));
            }
        }
    }
}
