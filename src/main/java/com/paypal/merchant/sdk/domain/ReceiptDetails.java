package com.paypal.merchant.sdk.domain;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Transaction facts to print on a receipt sent for an invoice.
 */
public interface ReceiptDetails {

    String getLocale();

    String getCountryCode();

    String getTransactionHandle();

    TransactionType getTransactionType();

    Date getDate();

    BigDecimal getRefundTotal();

    /**
     * The kind of transaction the receipt is for; the name is sent to the server.
     */
    interface TransactionType {
        String getName();
    }
}
