/*
 * Mutable holder pairing a Category with an int index. Both are set independently, so a reader may
 * find the Category null or the index still 0 if only one setter ran.
 */
package com.bribedor.app.pos.mobile.event;

import com.bribedor.app.lib.model.catalog.Category;

/**
 * CategorySelectItemEvent
 */
public class CategorySelectItemEvent {
    private Category mCategory;
    private int mIndexCategory;

    public CategorySelectItemEvent() {
    }
    public void setCategory(Category mCategory) {
        this.mCategory = mCategory;
    }
    public Category getCategory() {
        return mCategory;
    }
    public void setIndexCategory(int mIndexCategory) {
        this.mIndexCategory = mIndexCategory;
    }
    public int getIndexCategory() {
        return mIndexCategory;
    }
}
