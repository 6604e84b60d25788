/*
 * Shows customers in a list panel by data-binding each customer onto its row view; the row layout
 * itself comes from the base panel's initLayout.
 */
package com.bribedor.app.pos.mobile.panel;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.util.AttributeSet;
import android.view.View;

import com.bribedor.app.lib.model.customer.Customer;
import com.bribedor.app.lib.panel.AbstractListPanel;
import com.bribedor.app.pos.mobile.databinding.CardCustomerListContentBinding;

public class CustomerListPanel extends AbstractListPanel<Customer> {


    public CustomerListPanel(Context context) {
        super(context);
    }

    public CustomerListPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomerListPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initLayout() {
        super.initLayout();
    }

    @Override
    protected void bindItem(View view, Customer item, int position) {
        // Binds the generated binding class to the row view that was passed in, then hands it the
        // customer so the layout's expressions fill the row.
        CardCustomerListContentBinding mBinding = DataBindingUtil.bind(view);
        mBinding.setCustomer(item);
    }
}
