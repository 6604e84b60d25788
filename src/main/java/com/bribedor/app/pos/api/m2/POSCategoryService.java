/*
 * Serves category searches by passing the search text and paging to POSLists for the
 * catalog/categories route, building POSCategory models.
 */
package com.bribedor.app.pos.api.m2;

import com.bribedor.app.lib.model.catalog.Category;
import com.bribedor.app.lib.service.catalog.CategoryService;
import com.bribedor.app.pos.api.m2.model.POSCategory;

import java.util.List;

public class POSCategoryService implements CategoryService {

    @Override
    public List<Category> retrieve(String searchString, int page, int pageSize) throws Exception {
        return POSLists.retrieve(POSCategory.class, "catalog/categories", searchString, page, pageSize);
    }
}
