/*
 * Keeps an order controller and registers this listener with it, so each refers to the other once
 * the setter has run.
 */
package com.bribedor.app.pos.mobile.listener;

import com.bribedor.app.lib.listener.AbstractListener;
import com.bribedor.app.pos.mobile.controller.OrderController;

/**
 * OrderFragmentListener
 *
 */
public class OrderFragmentListener extends AbstractListener {

    private OrderController mOrderController;

    /**
     * Sets order controller.
     *
     * @param mOrderController the m order controller
     */
    public void setOrderController(OrderController mOrderController) {
        this.mOrderController = mOrderController;
        // The setter dereferences its argument here, so passing null throws a
        // NullPointerException.
        this.mOrderController.setListener(this);
    }
}
