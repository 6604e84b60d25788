/*
 * Pairs a currency with the price format used to show it; both are nested models in the JSON, and
 * only the currency has a setter.
 */
package com.bribedor.app.pos.api.m2.model;

import com.bribedor.app.lib.model.config.ConfigPriceFormat;
import com.bribedor.app.lib.model.directory.Currency;
import com.bribedor.app.lib.model.setting.ChangeCurrency;

import org.json.JSONObject;

public class POSChangeCurrency extends POSModel implements ChangeCurrency {

    public POSChangeCurrency(JSONObject data) {
        super(data);
    }

    @Override
    public ConfigPriceFormat getPriceFormat() {
        // Read as a POSPriceFormat from the price_format field.
        return getChild("price_format", POSPriceFormat.class);
    }

    @Override
    public Currency getCurrency() {
        return getChild("currency", POSCurrency.class);
    }

    @Override
    public void setCurrency(Currency currency) {
        setChild("currency", currency);
    }
}
