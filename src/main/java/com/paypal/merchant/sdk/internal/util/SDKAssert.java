package com.paypal.merchant.sdk.internal.util;

import com.paypal.merchant.sdk.internal.SDKCore;

/**
 * Internal consistency checks. A failed check is logged, and in a debug build it also throws.
 */
public final class SDKAssert {

    private static final String LOG_TAG = "PPHSDK.SDKAssert";

    private SDKAssert() {
    }

    public static void assertNotNull(Object object) {
        check(object != null, "Expected a non-null value");
    }

    public static void assertNull(Object object) {
        check(object == null, "Expected null but was " + object);
    }

    private static void check(boolean condition, String message) {
        if (!condition) {
            Logging.e(LOG_TAG, message);
            if (SDKCore.isDebug()) {
                throw new AssertionError(message);
            }
        }
    }
}
