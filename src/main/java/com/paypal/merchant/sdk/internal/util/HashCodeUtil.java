package com.paypal.merchant.sdk.internal.util;

/**
 * Builds hash codes field by field: start from a seed and fold each field in.
 */
public final class HashCodeUtil {

    private static final int ODD_PRIME_NUMBER = 37;

    private HashCodeUtil() {
    }

    public static int hash(int seed, String value) {
        return ODD_PRIME_NUMBER * seed + (value == null ? 0 : value.hashCode());
    }
}
