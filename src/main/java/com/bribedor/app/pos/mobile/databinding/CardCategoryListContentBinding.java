/*
 * Connects the card_category_list_content layout to eight public view fields plus its
 * RelativeLayout root. The constructor asks mapBindings to fill a nine-slot array using the id
 * table and casts each slot. Every static inflate and bind method ends in that constructor. A
 * Category can be set through setCategory or setVariable and read back, but executeBindings only
 * takes and zeroes the dirty flags, so no view content comes from it. The one piece of shared
 * state is the mDirtyFlags word, which is read and written only inside synchronized blocks.
 */
package com.bribedor.app.pos.mobile.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bribedor.app.lib.model.catalog.Category;
import com.bribedor.app.pos.mobile.R;

public class CardCategoryListContentBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Ids map to slots 1 to 8. The views at slots 2 and 3 are cast only to View, so they have no
     * narrower type here.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.content_category_list_card_view, 1);
        sViewsWithIds.put(R.id.v_select_category, 2);
        sViewsWithIds.put(R.id.v_margin, 3);
        sViewsWithIds.put(R.id.rl_category_parent, 4);
        sViewsWithIds.put(R.id.tv_category_title, 5);
        sViewsWithIds.put(R.id.ll_category_child, 6);
        sViewsWithIds.put(R.id.ll_category_level, 7);
        sViewsWithIds.put(R.id.tv_category_child, 8);
    }
    // views
    public final android.widget.RelativeLayout contentCategoryListCardView;
    public final android.widget.LinearLayout llCategoryChild;
    public final android.widget.LinearLayout llCategoryLevel;
    public final android.widget.RelativeLayout rlCategoryParent;
    public final com.bribedor.app.view.BribedorTextView tvCategoryChild;
    public final com.bribedor.app.view.BribedorTextView tvCategoryTitle;
    public final android.view.View vMargin;
    public final android.view.View vSelectCategory;
    // variables
    private Category mCategory;

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    public CardCategoryListContentBinding(android.databinding.DataBindingComponent bindingComponent,
                                          View root) {
        super(bindingComponent, root, 0);
        // Nine slots: the root plus the eight ids. Each cast below depends on the slot number in
        // the table, so reordering the table means changing these indexes too.
        Object[] bindings = mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds);
        this.contentCategoryListCardView = (android.widget.RelativeLayout) bindings[1];
        this.llCategoryChild = (android.widget.LinearLayout) bindings[6];
        this.llCategoryLevel = (android.widget.LinearLayout) bindings[7];
        // Here the root is a RelativeLayout, not a CardView as in the cart binding. Its tag is
        // cleared after bind has checked it.
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.rlCategoryParent = (android.widget.RelativeLayout) bindings[4];
        this.tvCategoryChild = (com.bribedor.app.view.BribedorTextView) bindings[8];
        this.tvCategoryTitle = (com.bribedor.app.view.BribedorTextView) bindings[5];
        this.vMargin = (android.view.View) bindings[3];
        this.vSelectCategory = (android.view.View) bindings[2];
        setRootTag(root);
        // Leaves mDirtyFlags at 0x2, so hasPendingBindings reports true until the first
        // executeBindings.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any set bit counts as pending, so the all-ones start value would also read as
            // pending.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        switch (variableId) {
            // Id 2 is the category. The case numbers differ per binding (1 cart item, 2 category,
            // 3 customer, 4 order), so passing another binding's id here returns false.
            case 2:
                setCategory((Category) variable);
                break;
            default:
                variableSet = false;
        }
        return variableSet;
    }

    public void setCategory(Category Category) {
        // The value is kept for getCategory only; mDirtyFlags is left unchanged and no rebind is
        // requested.
        this.mCategory = Category;
    }

    public Category getCategory() {
        return mCategory;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Reading and zeroing in one synchronized block means an invalidateAll on another
            // thread lands either before the read or after the clear, never lost between them.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;

    public static CardCategoryListContentBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // Delegates with DataBindingUtil's default component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static CardCategoryListContentBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (CardCategoryListContentBinding) DataBindingUtil.<CardCategoryListContentBinding>inflate(inflater, R.layout.card_category_list_content, root, attachToRoot, bindingComponent);
    }

    public static CardCategoryListContentBinding inflate(
            LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static CardCategoryListContentBinding inflate(
            LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // A null parent and attachToRoot false leave the new view detached, so the caller must add
        // it to a container itself.
        return bind(inflater.inflate(R.layout.card_category_list_content, null, false), bindingComponent);
    }

    public static CardCategoryListContentBinding bind(android.view.View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static CardCategoryListContentBinding bind(android.view.View view, DataBindingComponent bindingComponent) {
        // The tag must equal this exact string; any other value, or null, throws a
        // RuntimeException naming the tag.
        if (!"layout/card_category_list_content_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new CardCategoryListContentBinding(bindingComponent, view);
    }

    /**
     * Root RelativeLayout, held privately so its tag can be cleared.
     */
    private final android.widget.RelativeLayout mboundView0;

}
