// A small stand-in for the eBay/PayPal risk library (not served by any registry), written from its callers.
package com.ebay.riskmodule;

/**
 * The app that reports to the risk component.
 */
public enum SourceApp {
    PAYPAL
}
