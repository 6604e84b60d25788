package com.paypal.merchant.sdk.domain;

import com.paypal.merchant.sdk.internal.domain.AddressImpl;

/**
 * Creates domain objects without exposing their implementations.
 */
public final class DomainFactory {

    private DomainFactory() {
    }

    public static Address.Builder newAddressBuilder() {
        return new AddressImpl.Builder();
    }
}
