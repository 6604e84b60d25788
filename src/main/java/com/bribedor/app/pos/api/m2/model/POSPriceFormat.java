/*
 * Price format settings read from server JSON: the precision is 0 when missing and the decimal
 * symbol is null.
 */
package com.bribedor.app.pos.api.m2.model;

import com.bribedor.app.lib.model.config.ConfigPriceFormat;

import org.json.JSONObject;

public class POSPriceFormat extends POSModel implements ConfigPriceFormat {

    public POSPriceFormat(JSONObject data) {
        super(data);
    }

    @Override
    public int getPrecision() {
        return getInt("precision");
    }

    @Override
    public String getDecimalSymbol() {
        return getString("decimal_symbol");
    }
}
