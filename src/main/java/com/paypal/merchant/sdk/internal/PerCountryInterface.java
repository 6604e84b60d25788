package com.paypal.merchant.sdk.internal;

import com.paypal.merchant.sdk.internal.domain.Country;

import java.util.Currency;
import java.util.Locale;

/**
 * Country-specific facts the SDK needs.
 */
public interface PerCountryInterface {
    Country getDefaultCountry();

    Currency getCurrencyForCountry(Country country);

    Locale getLocaleForCountry(Country country);

    /**
     * @return true where the SDK takes payments
     */
    boolean isCommercialCountry(Country country);

    /**
     * @return true where only part of the mobile features is offered
     */
    boolean isNonFullMobileCountry(Country country);
}
