// A small stand-in for the PayPal risk library (not served by any registry), written from its callers.
package com.paypal.android.lib.riskcomponent;

/**
 * The reporting app's id and version, sent in the beacon's User-Agent.
 */
public interface AppInfo {

    String getId();

    String getVersion();
}
