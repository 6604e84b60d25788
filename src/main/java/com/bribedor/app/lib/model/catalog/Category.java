package com.bribedor.app.lib.model.catalog;

import com.bribedor.app.lib.model.Model;

/**
 * Catalog category; levels 0 and 1 are top rows, deeper levels are nested.
 */
public interface Category extends Model {

    String getName();

    int getLevel();
}
