package com.bribedor.app.lib.model.catalog;

import com.bribedor.app.lib.model.Model;

import java.util.List;

/**
 * Options of a product; a grouped product lists its child products.
 */
public interface ProductOption extends Model {

    /**
     * The child products of a grouped product, or null when it has none.
     */
    List<Product> getGroupedOptions();
}
