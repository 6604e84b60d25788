/*
 * Holds the category list controller and registers itself as that controller's listener when the
 * controller is set.
 */
package com.bribedor.app.pos.mobile.listener;

import com.bribedor.app.lib.listener.AbstractListener;
import com.bribedor.app.pos.mobile.controller.CategoryListController;

public class CategoryFragmentListener extends AbstractListener {

    private CategoryListController mCategoryListController;

    public void setCategoryListController(CategoryListController mCategoryListController) {
        this.mCategoryListController = mCategoryListController;
        // Completes the two-way link so the controller can call back into this listener.
        mCategoryListController.setListener(this);
    }
}
