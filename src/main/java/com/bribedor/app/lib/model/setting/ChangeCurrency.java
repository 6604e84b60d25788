/*
 * Model contract for changing the active currency: it exposes a price-format config and a Currency
 * that can be read and replaced.
 */
package com.bribedor.app.lib.model.setting;

import com.bribedor.app.lib.model.Model;
import com.bribedor.app.lib.model.config.ConfigPriceFormat;
import com.bribedor.app.lib.model.directory.Currency;

public interface ChangeCurrency extends Model {

    ConfigPriceFormat getPriceFormat();

    Currency getCurrency();

    void setCurrency(Currency currency);

}
