/*
 * Read-only placed order: increment id, customer email, status, base grand total and creation time
 * as text.
 */
package com.bribedor.app.lib.model.sales;

import com.bribedor.app.lib.model.Model;

/**
 * Placed order.
 */
public interface Order extends Model {

    String getIncrementId();

    String getCustomerEmail();

    String getStatus();

    float getBaseGrandTotal();

    String getCreatedAt();
}
