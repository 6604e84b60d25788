// A small stand-in for the PayPal risk library (not served by any registry), written from its callers.
package com.paypal.android.lib.riskcomponent.utils;

import java.io.Closeable;
import java.io.IOException;

public final class IOUtilities {

    private IOUtilities() {
    }

    /**
     * Closes without throwing; null is allowed.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
                // nothing left to do with a stream that failed to close
            }
        }
    }
}
