package com.bribedor.app.pos.mobile.listener;

import android.view.View;

import com.bribedor.app.lib.listener.AbstractListener;
import com.bribedor.app.pos.mobile.activity.MainActivity;
import com.bribedor.app.pos.mobile.event.MenuRightUpdateOrderEvent;
import com.bribedor.app.pos.mobile.manager.BusManager;
import com.bribedor.app.pos.mobile.manager.BribedorManager;
import com.bribedor.app.pos.mobile.panel.MultiOrderListPanel;

/**
 * MainActivityListener
 *
 */
public class MainActivityListener extends AbstractListener {

    /**
     * Gets on click add new order.
     *
     * @return the on click add new order
     */
    public View.OnClickListener getOnClickAddNewOrder(final MainActivity mMainActivity, final MultiOrderListPanel mMultiOrderListPanel) {
        View.OnClickListener onClickAddNewOrder = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mMainActivity.addOrderToMultiOrder();
                mMultiOrderListPanel.notifyDataSetChanged();

                postMenuRightUpdateOrderEvent();
                BribedorManager.getIntance().popBackToHome();
            }
        };
        return onClickAddNewOrder;
    }

    /**
     * On click remove order and select order.
     *
     * @param mMultiOrderListPanel the m multi order list panel
     * @return the on click remove order and select order
     */
    public View.OnClickListener getOnClickRemoveOrder(final MultiOrderListPanel mMultiOrderListPanel) {
        View.OnClickListener onClickRemoveOrder = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BribedorManager.getIntance().removeOrderAndSelectOrder();
                mMultiOrderListPanel.notifyDataSetChanged();

                postMenuRightUpdateOrderEvent();
            }
        };
        return onClickRemoveOrder;
    }

    /**
     * Post menu right update order event.
     */
    private void postMenuRightUpdateOrderEvent() {
        MenuRightUpdateOrderEvent mMenuRightUpdateOrderEvent = new MenuRightUpdateOrderEvent();
        BusManager.post(mMenuRightUpdateOrderEvent);
    }
}
