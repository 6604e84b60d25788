/*
 * A currency read from JSON with its code, name, symbol and rate.
 */
package com.bribedor.app.pos.api.m2.model;

import com.bribedor.app.lib.model.directory.Currency;

import org.json.JSONObject;

public class POSCurrency extends POSModel implements Currency {

    public POSCurrency(JSONObject data) {
        super(data);
    }

    @Override
    public String getID() {
        // The id is the currency code, so two currencies with the same code have the same id.
        return getCode();
    }

    @Override
    public String getCode() {
        return getString("code");
    }

    @Override
    public String getCurrencyName() {
        return getString("name");
    }

    @Override
    public String getCurrencySymbol() {
        return getString("symbol");
    }

    /**
     * Rate of this currency to the base currency.
     */
    public float getRate() {
        return getFloat("rate");
    }
}
