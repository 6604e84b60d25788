/*
 * Checks how CurrencyUtil formats amounts given in minor units, its form without a symbol, its
 * half-even stripping of trailing zeros, and its lookups from country to currency and fraction
 * digits. The default locale is set to US before any test runs and put back after all of them, so
 * the expected strings do not depend on the machine's locale.
 */
package com.paypal.merchant.sdk.internal.util;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Locale;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class CurrencyUtilTest {

    /**
     * Holds the default locale from before this class ran, so restoreLocale can write it back for
     * whatever runs later in the same JVM.
     */
    private static Locale sSavedLocale;

    // CurrencyUtil builds its formatters from the default locale when the class loads.
    @BeforeClass
    public static void useUsLocale() {
        sSavedLocale = Locale.getDefault();
        Locale.setDefault(Locale.US);
    }

    @AfterClass
    public static void restoreLocale() {
        Locale.setDefault(sSavedLocale);
    }

    @Test
    public void amountsAreInMinorUnitsExceptYenAndHongKongDollars() {
        // The symbol is looked up rather than written out, so each check fixes only the digits and
        // that the symbol sits right before them with no space.
        String usd = CurrencyUtil.getCurrencySymbol("USD");
        assertEquals(usd + "12.34", CurrencyUtil.formatAmountWithoutDecimalWithCurrencySymbolAndNoSpace(1234, "USD", true));
        assertEquals(usd + "12.30", CurrencyUtil.formatAmountWithoutDecimalWithCurrencySymbolAndNoSpace(1230, "USD", true));
        // unformatted, the divided double is printed as it is
        assertEquals(usd + "12.3", CurrencyUtil.formatAmountWithoutDecimalWithCurrencySymbolAndNoSpace(1230, "USD", false));
        // Yen is not divided: 1234 stays 1234 with no point, while USD turns 1234 into 12.34.
        assertEquals(CurrencyUtil.getCurrencySymbol("JPY") + "1234",
                CurrencyUtil.formatAmountWithoutDecimalWithCurrencySymbolAndNoSpace(1234, "JPY", true));
        // Hong Kong dollars are not divided either, yet the output shows the double's own text,
        // 1234.0, even with formatting on.
        assertEquals(CurrencyUtil.getCurrencySymbol("HKD") + "1234.0",
                CurrencyUtil.formatAmountWithoutDecimalWithCurrencySymbolAndNoSpace(1234, "HKD", true));
        assertEquals(CurrencyUtil.CURRENCY_SYMBOL_LEFT, CurrencyUtil.getCurrencySymbolLocation("EUR"));
    }

    @Test
    public void noSymbolFormKeepsOnlyDigitsAndThePoint() {
        // 1234.5 in USD is padded to two fraction digits, giving 1234.50.
        assertEquals("1234.50", CurrencyUtil.toFormattedCurrencyNoSymbol(1234.5, Currency.getInstance("USD")));
        // the sign goes too; yen rounds half to even and has no decimals
        assertEquals("1234", CurrencyUtil.toFormattedCurrencyNoSymbol(-1234.5, Currency.getInstance("JPY")));
        // HKD keeps one fraction digit, so -1234.5 loses only its sign.
        assertEquals("1234.5", CurrencyUtil.toFormattedCurrencyNoSymbol(-1234.5, Currency.getInstance("HKD")));
    }

    @Test
    public void trailingZerosAreStrippedAfterHalfEvenRounding() {
        assertEquals("2.5", CurrencyUtil.formatStripTrailingZeros(new BigDecimal("2.50")));
        assertEquals("3", CurrencyUtil.formatStripTrailingZeros(new BigDecimal("3.00")));
        // Half-even rounding: 2.345 goes down to 2.34 because 4 is even, and 2.355 goes up to
        // 2.36.
        assertEquals("2.34", CurrencyUtil.formatStripTrailingZeros(new BigDecimal("2.345")));
        assertEquals("2.36", CurrencyUtil.formatStripTrailingZeros(new BigDecimal("2.355")));
    }

    @Test
    public void countryCodesMapToCurrenciesAndTheirDigits() {
        // Lookup accepts lower case, and "uk" gives the same currency as "GB"; ZA and an unknown
        // code both fall back to USD.
        assertEquals("GBP", CurrencyUtil.getCurrencyCodeForCountry("uk"));
        assertEquals("GBP", CurrencyUtil.getCurrencyCodeForCountry("GB"));
        assertEquals("USD", CurrencyUtil.getCurrencyCodeForCountry("ZA"));
        assertEquals("USD", CurrencyUtil.getCurrencyCodeForCountry("XX"));
        // JPY has no fraction digits, HKD has one, and a null code falls back to two.
        assertEquals(0, CurrencyUtil.getDefaultFractionDigits("JPY"));
        assertEquals(1, CurrencyUtil.getDefaultFractionDigits("HKD"));
        assertEquals(2, CurrencyUtil.getDefaultFractionDigits(null));
    }
}
