package com.bribedor.app.pos.mobile.panel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.bribedor.app.lib.model.customer.CustomerAddress;
import com.bribedor.app.lib.view.AbstractSimpleRecycleView;
import com.bribedor.app.pos.mobile.R;
import com.bribedor.app.pos.mobile.event.CheckoutSelectShippingAddressEvent;
import com.bribedor.app.pos.mobile.manager.BusManager;
import com.bribedor.app.pos.mobile.manager.BribedorManager;
import com.bribedor.app.view.BribedorTextView;

/**
 * Shipping Address List Panel Class
 */
public class ShippingAddressListPanel extends AbstractSimpleRecycleView<CustomerAddress> {

    // Textview Name
    private BribedorTextView mTvName;
    // Textview Phone
    private BribedorTextView mTvPhone;
    // Textview Address
    private BribedorTextView mTvAddress;

    public ShippingAddressListPanel(Context context) {
        super(context);
    }

    public ShippingAddressListPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShippingAddressListPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Bind item into panel
     *
     * @param view     View
     * @param item     ShippingAddress
     * @param position int
     */
    @Override
    protected void bindItem(View view, CustomerAddress item, int position) {
        // Shared fields are re-pointed at this row's views first, then filled, so the order
        // matters.
        initLayout(view);
        initValueLayout(item, position);
    }

    /**
     * onClickItem
     *
     * @param view     View
     * @param customerAddress   ShippingAddress
     * @param position int
     */
    @Override
    protected void onClickItem(View view, CustomerAddress customerAddress, int position) {
        // Leaves the address list first, then posts the selection to subscribers of
        // CheckoutSelectShippingAddressEvent.
        BribedorManager.getIntance().popBackStack();
        postEventShippingAddressSelection(customerAddress);
    }

    /**
     * init layout
     *
     * @param view View
     */
    private void initLayout(View view) {
        // Ids must exist in the address row layout. These fields always point at the row currently
        // being bound.
        mTvName = (BribedorTextView) view.findViewById(R.id.tv_name);
        mTvPhone = (BribedorTextView) view.findViewById(R.id.tv_phone);
        mTvAddress = (BribedorTextView) view.findViewById(R.id.tv_address);
    }

    /**
     * init value layout
     *
     * @param mCustomerAddress CustomerAddress
     * @param position int
     */
    private void initValueLayout(CustomerAddress mCustomerAddress, int position) {

        // display shipping address name
        String mName = mCustomerAddress.getName();
        mTvName.setText(mName);

        String mPhone = mCustomerAddress.getTelephone();
        mTvPhone.setText(mPhone);

        // display shipping address address
        String mAddress = mCustomerAddress.getFullAddress();
        mTvAddress.setText(mAddress);
    }

    /**
     * postEventShippingAddressSelection
     *
     * @param mCustomerAddress CustomerAddress
     */
    private void postEventShippingAddressSelection(CustomerAddress mCustomerAddress) {
        // A new event object is built for every click, so each selection is a separate post.
        CheckoutSelectShippingAddressEvent mEvent = new CheckoutSelectShippingAddressEvent();
        mEvent.setCustomerAddress(mCustomerAddress);
        BusManager.post(mEvent);
    }
}
