package com.paypal.merchant.sdk.internal.util;

import com.paypal.merchant.sdk.internal.domain.Country;

import java.util.Locale;

/**
 * Platform utilities class
 */
public final class PlatformUtils {

	/**
	 * Returns the applicaton default locale object
	 *
	 *
	 * @return default locale, or Locale.US if the default lacks a country or language
	 */
    public static final Locale getApplicatonDefaultLocale() {
        Locale l = Locale.getDefault();
        // Both parts must be non-empty; otherwise the whole locale is replaced, so a language-only
        // "fr" becomes en_US.
        if (l.getCountry().equals("") || l.getLanguage().equals("")) {
            l = Locale.US;
        }
        return l;
    }
    
	/**
	 * Returns the country object from application default locale country.
	 *
	 *
	 * @return country object from application default locale country
	 */
	public static final Country getDeviceLocaleCountry() {
		// The country code is never empty here, because of the fallback above.
		Country c = new Country(getApplicatonDefaultLocale().getCountry());
		return c;
		
	}
	
}
