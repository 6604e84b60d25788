/*
 * Outcome of an invoice delete: only whether it succeeded, as JsonAckResponse decides.
 */
package com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi;

public class InvoiceDeleteResponse extends JsonAckResponse {
}
