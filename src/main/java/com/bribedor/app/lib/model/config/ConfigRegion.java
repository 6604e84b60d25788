package com.bribedor.app.lib.model.config;

import com.bribedor.app.lib.model.Model;

/**
 * Region of a country in the store configuration.
 */
public interface ConfigRegion extends Model {

    String getName();

    String getCode();
}
