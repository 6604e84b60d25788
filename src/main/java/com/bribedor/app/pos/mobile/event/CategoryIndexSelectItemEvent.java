/*
 * Mutable holder for one category index, which stays 0 until setIndexCategory assigns another
 * value.
 */
package com.bribedor.app.pos.mobile.event;

/**
 * CategoryIndexSelectItemEvent
 */
public class CategoryIndexSelectItemEvent {
    private int mIndexCategory;

    public CategoryIndexSelectItemEvent() {
    }

    public void setIndexCategory(int mIndexCategory) {
        this.mIndexCategory = mIndexCategory;
    }

    public int getIndexCategory() {
        return mIndexCategory;
    }
}
