/*
 * Describes the serializable record of a completed payment: the invoice, buyer and seller, a
 * java.util.Currency, transaction, invoice, correlation, authorization and response identifiers,
 * the date and the card used. It has no setters, so callers only read it.
 */
package com.paypal.merchant.sdk.domain;

import java.util.Currency;
import java.util.Date;

/**
 * The record of a completed payment on an invoice.
 */
public interface TransactionRecord extends java.io.Serializable {

    Invoice getInvoice();

    BuyerInfo getBuyerInfo();

    Merchant getSeller();

    Currency getCurrency();

    String getTransactionId();

    String getPayPalInvoiceId();

    Date getTransactionDate();

    boolean getPaidWithPayPal();

    String getCorrelationId();

    String getAuthCode();

    String getTransactionHandle();

    SecureCreditCard getSecureCreditCard();

    String getResponseCode();

    String getAuthorizationId();
}
