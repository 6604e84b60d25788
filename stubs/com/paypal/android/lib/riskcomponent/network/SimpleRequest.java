// A small stand-in for the PayPal risk library (not served by any registry), written from its callers.
package com.paypal.android.lib.riskcomponent.network;

/**
 * A request that SimpleRequestManager runs on a thread of its own. run() must end with dequeue(),
 * which frees the request's slot for the next one.
 */
public abstract class SimpleRequest implements Runnable {

    protected void dequeue() {
        SimpleRequestManager.getInstance().didComplete(this);
    }
}
