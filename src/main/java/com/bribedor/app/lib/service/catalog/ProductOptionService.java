package com.bribedor.app.lib.service.catalog;

import com.bribedor.app.lib.model.catalog.Product;

/**
 * Loads the options of a product.
 */
public interface ProductOptionService {

    /**
     * Fills the product's options in place and returns the same product.
     */
    Product retrieve(Product product) throws Exception;
}
