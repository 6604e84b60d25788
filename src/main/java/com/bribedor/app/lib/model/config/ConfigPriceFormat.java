package com.bribedor.app.lib.model.config;

import com.bribedor.app.lib.model.Model;

/**
 * Price format: decimals and decimal symbol.
 */
public interface ConfigPriceFormat extends Model {

    int getPrecision();

    String getDecimalSymbol();
}
