/*
 * Lists catalog categories by handing the injected CategoryService to the base list controller as
 * its list service; retrieving and delivering results happen in AbstractListController.
 */
package com.bribedor.app.pos.mobile.controller;

import com.bribedor.app.lib.controller.AbstractListController;
import com.bribedor.app.lib.model.catalog.Category;
import com.bribedor.app.lib.service.catalog.CategoryService;

import java.util.List;

/**
 * class CategoryListController
 */
public class CategoryListController extends AbstractListController<Category> {

    /********** VARIABLES *****************/
    // define object category service
    private CategoryService mCategoryService;

    /**
     * set CategoryService and use it as list service
     */
    public void setCategoryService(CategoryService categoryService) {
        mCategoryService = categoryService;
        // This registration is what lets the base class retrieve categories.
        setListService(mCategoryService);
    }

    /**
     * Only delegates to the base, but holds this controller's lock while it runs.
     */
    @Override
    public synchronized void onRetrievePostExecute(List<Category> list) {
        super.onRetrievePostExecute(list);
    }
}
