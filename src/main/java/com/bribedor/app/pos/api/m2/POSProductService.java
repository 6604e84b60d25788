/*
 * Product search by page through POSLists. Every request carries a category_id parameter.
 */
package com.bribedor.app.pos.api.m2;

import com.bribedor.app.lib.model.catalog.Product;
import com.bribedor.app.lib.service.catalog.ProductService;
import com.bribedor.app.pos.api.m2.model.POSProduct;

import java.util.List;

public class POSProductService implements ProductService {

    @Override
    public List<Product> retrieve(String searchString, int page, int pageSize) throws Exception {
        // Without a category, an empty category_id is sent.
        return retrieve("", searchString, page, pageSize);
    }

    @Override
    public List<Product> retrieve(String categoryId, String searchString, int page, int pageSize) throws Exception {
        // A null category is also sent as an empty string, so the parameter array never holds a
        // null.
        return POSLists.retrieve(POSProduct.class, "catalog/products", searchString, page, pageSize,
                "category_id", categoryId == null ? "" : categoryId);
    }
}
