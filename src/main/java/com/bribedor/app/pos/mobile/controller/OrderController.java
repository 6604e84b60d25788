/*
 * Lists order history by handing the order history service to the inherited list machinery; the
 * retrieve and bind overrides only delegate to the base class.
 */
package com.bribedor.app.pos.mobile.controller;

import com.bribedor.app.lib.controller.AbstractListController;
import com.bribedor.app.lib.model.sales.Order;
import com.bribedor.app.lib.service.order.OrderHistoryService;

import java.util.List;

public class OrderController extends AbstractListController<Order> {
    private OrderHistoryService mOrderHistoryService;

    public void setOrderHistoryService(OrderHistoryService service) {
        mOrderHistoryService = service;
        // Registers the service as the list source too, so retrieval goes through it.
        setListService(mOrderHistoryService);
    }

    @Override
    public synchronized void onRetrievePostExecute(List<Order> list) {
        super.onRetrievePostExecute(list);
    }

    @Override
    public void bindItem(Order item) {
        super.bindItem(item);
    }
}
