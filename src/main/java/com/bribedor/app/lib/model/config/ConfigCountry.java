package com.bribedor.app.lib.model.config;

import com.bribedor.app.lib.model.Model;

import java.util.Map;

/**
 * Country of the store configuration, with its regions by id.
 */
public interface ConfigCountry extends Model {

    Map<String, ConfigRegion> getRegions();
}
