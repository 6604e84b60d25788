/*
 * An immutable amount. The constructor is private, so Converters.fromJson is the only way to build
 * one, and both fields are final.
 */
package com.paypal.merchant.sdk.internal.domain;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;

public class AmountImpl implements Amount {

    private final BigDecimal mTotal;
    private final String mCurrency;

    private AmountImpl(BigDecimal total, String currency) {
        mTotal = total;
        mCurrency = currency;
    }

    @Override
    public BigDecimal getTotal() {
        return mTotal;
    }

    @Override
    public String getCurrency() {
        return mCurrency;
    }

    public static class Converters {

        /**
         * Reads {"total":"10.00","currency":"USD"}; both keys are required.
         */
        public static Amount fromJson(JSONObject json) throws JSONException {
            // The BigDecimal keeps the string's exact scale, so "10.00" stays 10.00 with scale 2.
            // A missing key throws JSONException, and a non-numeric total throws
            // NumberFormatException.
            return new AmountImpl(new BigDecimal(json.getString("total")), json.getString("currency"));
        }
    }
}
