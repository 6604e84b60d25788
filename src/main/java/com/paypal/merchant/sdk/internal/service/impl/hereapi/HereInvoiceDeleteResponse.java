/*
 * Parses a delete reply like any acknowledgement: an empty or error-free body means success.
 */
package com.paypal.merchant.sdk.internal.service.impl.hereapi;

public class HereInvoiceDeleteResponse extends HereAckResponse {
}
