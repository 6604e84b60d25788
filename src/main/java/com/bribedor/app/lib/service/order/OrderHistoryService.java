package com.bribedor.app.lib.service.order;

import com.bribedor.app.lib.model.sales.Order;
import com.bribedor.app.lib.service.ListService;

/**
 * Lists the placed orders.
 */
public interface OrderHistoryService extends ListService<Order> {
}
