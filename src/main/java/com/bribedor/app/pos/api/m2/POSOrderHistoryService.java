/*
 * Lists orders page by page from the orders route through POSLists. They come back as POSOrder
 * models typed as Order, and no extra query parameters are sent.
 */
package com.bribedor.app.pos.api.m2;

import com.bribedor.app.lib.model.sales.Order;
import com.bribedor.app.lib.service.order.OrderHistoryService;
import com.bribedor.app.pos.api.m2.model.POSOrder;

import java.util.List;

public class POSOrderHistoryService implements OrderHistoryService {

    @Override
    public List<Order> retrieve(String searchString, int page, int pageSize) throws Exception {
        return POSLists.retrieve(POSOrder.class, "orders", searchString, page, pageSize);
    }
}
