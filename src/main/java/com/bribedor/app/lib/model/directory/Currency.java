/*
 * Read-only contract for a store currency: its code, display name and symbol.
 */
package com.bribedor.app.lib.model.directory;

import com.bribedor.app.lib.model.Model;

/**
 * Currency the store accepts.
 */
public interface Currency extends Model {

    String getCode();

    String getCurrencyName();

    String getCurrencySymbol();
}
