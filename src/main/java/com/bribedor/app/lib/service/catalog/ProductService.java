package com.bribedor.app.lib.service.catalog;

import com.bribedor.app.lib.model.catalog.Product;
import com.bribedor.app.lib.service.ListService;

import java.util.List;

/**
 * Lists products, also by category.
 */
public interface ProductService extends ListService<Product> {

    /**
     * One page of the products of a category (empty id: all) matching the search string.
     */
    List<Product> retrieve(String categoryId, String searchString, int page, int pageSize) throws Exception;
}
