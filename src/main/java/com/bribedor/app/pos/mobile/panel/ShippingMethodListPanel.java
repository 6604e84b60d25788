package com.bribedor.app.pos.mobile.panel;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.bribedor.app.lib.model.checkout.CheckoutShipping;
import com.bribedor.app.lib.view.AbstractSimpleRecycleView;
import com.bribedor.app.pos.mobile.R;
import com.bribedor.app.pos.mobile.event.CheckoutSelectShippingMethodEvent;
import com.bribedor.app.pos.mobile.manager.BusManager;
import com.bribedor.app.pos.mobile.manager.BribedorManager;
import com.bribedor.app.util.ConfigUtil;
import com.bribedor.app.view.BribedorTextView;

/**
 * Shipping Method List Panel Class
 */
public class ShippingMethodListPanel extends AbstractSimpleRecycleView<CheckoutShipping> {

    // Textview Shipping Method Name
    private BribedorTextView mTvShippingMethodName;

    // Textview Shipping Method Price
    private BribedorTextView mTvShippingMethodPrice;

    // View select Shipping Method
    private View mVSelectShippingMethod;

    //Position select Shipping Method
    private int mPositionSelectShippingMethod = 0;

    public ShippingMethodListPanel(Context context) {
        super(context);
    }

    public ShippingMethodListPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShippingMethodListPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Set value mPositionSelectShippingMethod
     *
     * @param mPositionSelectShippingMethod int
     */
    public void setPositionSelectShippingMethod(int mPositionSelectShippingMethod) {
        // Lets the caller mark the current method. It does not redraw anything; only rows bound
        // afterwards use the new value.
        this.mPositionSelectShippingMethod = mPositionSelectShippingMethod;
    }

    /**
     * Bind item into panel
     *
     * @param view     View
     * @param item     ShippingMethod
     * @param position int
     */
    @Override
    protected void bindItem(View view, CheckoutShipping item, int position) {
        // Shared fields are re-pointed at this row's views first, then filled, so the order
        // matters.
        initLayout(view);
        initValueLayout(item, position);
    }

    /**
     * onClickItem
     *
     * @param view     View
     * @param mCheckoutShipping   ShippingMethod
     * @param position int
     */
    @Override
    protected void onClickItem(View view, CheckoutShipping mCheckoutShipping, int position) {
        // No redraw happens here. The stored position only affects rows bound later, for example
        // if this panel is shown again.
        mPositionSelectShippingMethod = position;
        // The selection event is posted before the back stack is popped.
        postEventShippingMethodSelection(mCheckoutShipping);

        //Popback stack to return to checkout screen
        BribedorManager.getIntance().popBackStack();
    }

    /**
     * init layout
     *
     * @param view View
     */
    private void initLayout(View view) {
        mTvShippingMethodName = (BribedorTextView) view.findViewById(R.id.tv_shipping_method_name);
        mTvShippingMethodPrice = (BribedorTextView) view.findViewById(R.id.tv_shipping_method_price);
        mVSelectShippingMethod = view.findViewById(R.id.v_select_shipping_method);
    }

    /**
     * init value layout
     *
     * @param mCheckoutShipping CheckoutShipping
     * @param position int
     */
    private void initValueLayout(CheckoutShipping mCheckoutShipping, int position) {

        // display shipping method name
        String mShippingMethodName = mCheckoutShipping.getTitle();
        // Only the row whose position equals mPositionSelectShippingMethod (0 until set or
        // clicked) gets the app_color marker. Others are set transparent so recycled rows lose it.
        mTvShippingMethodName.setText(mShippingMethodName);

        // display shipping method price
        float mShippingMethodPrice = mCheckoutShipping.getPrice();
        mTvShippingMethodPrice.setText(ConfigUtil.formatPrice(mShippingMethodPrice));

        // display color select shipping method
        mVSelectShippingMethod.setBackgroundColor(mPositionSelectShippingMethod == position ?
                ContextCompat.getColor(getContext(), R.color.app_color)
                : ContextCompat.getColor(getContext(), android.R.color.transparent));
    }


    /**
     * postEventShippingMethodSelection
     *
     * @param mShippingMethod CheckoutShipping
     */
    private void postEventShippingMethodSelection(CheckoutShipping mShippingMethod) {
        // A new event object is built for every click, so each selection is a separate post.
        CheckoutSelectShippingMethodEvent mEvent = new CheckoutSelectShippingMethodEvent();
        mEvent.setCheckoutShipping(mShippingMethod);
        BusManager.post(mEvent);
    }
}
