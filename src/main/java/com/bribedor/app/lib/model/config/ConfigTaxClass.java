package com.bribedor.app.lib.model.config;

import com.bribedor.app.lib.model.Model;

/**
 * Tax class offered for a custom sale.
 */
public interface ConfigTaxClass extends Model {
}
