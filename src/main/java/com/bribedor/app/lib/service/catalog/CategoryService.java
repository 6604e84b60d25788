package com.bribedor.app.lib.service.catalog;

import com.bribedor.app.lib.model.catalog.Category;
import com.bribedor.app.lib.service.ListService;

/**
 * Lists the catalog categories.
 */
public interface CategoryService extends ListService<Category> {
}
