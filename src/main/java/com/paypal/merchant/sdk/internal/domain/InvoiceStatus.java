package com.paypal.merchant.sdk.internal.domain;

/**
 * Provides an invoice's ID, invoice number, URL, and computed grand total.
 */
public class InvoiceStatus {

  /**
   * All fields are null, or 0 for the total, until set.
   */
  private String mInvoiceId;

  private String mInvoiceNumber;

  private String mUrl;

  /**
   * Held as a double rather than the BigDecimal used for item prices, so it can carry binary
   * rounding. For example, 0.1 + 0.2 is stored as 0.30000000000000004.
   */
  private double mServiceComputedTotal;

  public String getInvoiceId() {
    return this.mInvoiceId;
  }

  public void setInvoiceId(final String invoiceId) {
    this.mInvoiceId = invoiceId;
  }

  public String getInvoiceNumber() {
    return this.mInvoiceNumber;
  }

  public void setInvoiceNumber(final String invoiceNumber) {
    this.mInvoiceNumber = invoiceNumber;
  }

  public String getUrl() {
    return this.mUrl;
  }

  public void setUrl(final String url) {
    this.mUrl = url;
  }

  /**
   * Returns the grand total amount of the invoice computed by the service.
   */
  public double getServiceComputedTotal() {
    return this.mServiceComputedTotal;
  }

  /**
   * Sets the grand total amount of the invoice computed by the service.
   */
  public void setServiceComputedTotal(final double total) {
    this.mServiceComputedTotal = total;
  }

}
