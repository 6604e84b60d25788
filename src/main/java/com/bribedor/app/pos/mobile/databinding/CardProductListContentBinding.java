/*
 * Wraps the product-list card layout in an object that holds its root and ten id-tagged child
 * views, plus an optional Product. The static inflate overloads either go through DataBindingUtil
 * or inflate the layout directly and hand the view to bind. bind accepts only a view whose tag
 * names this layout. The constructor maps the view tree once through the id table, then marks the
 * binding dirty and requests a rebind. A Product passed through setVariable or setProduct is only
 * stored: executeBindings writes nothing to the views and just clears the dirty flags.
 */
package com.bribedor.app.pos.mobile.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bribedor.app.lib.model.catalog.Product;
import com.bribedor.app.pos.mobile.R;
import com.bribedor.app.view.BribedorTextView;

public class CardProductListContentBinding extends ViewDataBinding {
    /**
     * There are no included sub-layouts, so mapBindings receives null for them.
     */
    private static final IncludedLayouts sIncludes = null;
    /**
     * Maps each layout view id to its slot in the array that mapBindings fills; slot 0 holds the
     * root, so the ids take slots 1 through 10.
     */
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.content_product_list_card_view, 1);
        sViewsWithIds.put(R.id.rl_im_product, 2);
        sViewsWithIds.put(R.id.im_product, 3);
        sViewsWithIds.put(R.id.im_product_qty_cart, 4);
        sViewsWithIds.put(R.id.tv_product_name, 5);
        sViewsWithIds.put(R.id.tv_product_price, 6);
        sViewsWithIds.put(R.id.ll_available_qty, 7);
        sViewsWithIds.put(R.id.tv_product_available_qty, 8);
        sViewsWithIds.put(R.id.tv_product_qty, 9);
        sViewsWithIds.put(R.id.tv_out_of_stock, 10);
    }

    public final RelativeLayout contentProductListCardView;
    public final ImageView imProduct;
    public final ImageView imProductQtyCart;
    public final LinearLayout llAvailableQty;
    /**
     * Bit set of pending changes, read and written only under the instance lock; any nonzero value
     * makes hasPendingBindings report true.
     */
    private long mDirtyFlags;
    private Product mProduct;
    private final RelativeLayout mboundView0;
    public final RelativeLayout rlImProduct;
    public final BribedorTextView tvOutOfStock;
    public final BribedorTextView tvProductAvailableQty;
    public final BribedorTextView tvProductName;
    public final BribedorTextView tvProductPrice;
    public final BribedorTextView tvProductQty;

    public CardProductListContentBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        this.mDirtyFlags = -1;
        // 11 slots are the root at index 0 plus the ten ids in the static table; each cast below
        // must match the view type at that index in the layout, or it throws ClassCastException.
        Object[] bindings = mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds);
        this.contentProductListCardView = (RelativeLayout) bindings[1];
        this.imProduct = (ImageView) bindings[3];
        this.imProductQtyCart = (ImageView) bindings[4];
        this.llAvailableQty = (LinearLayout) bindings[7];
        this.mboundView0 = (RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.rlImProduct = (RelativeLayout) bindings[2];
        this.tvOutOfStock = (BribedorTextView) bindings[10];
        this.tvProductAvailableQty = (BribedorTextView) bindings[8];
        this.tvProductName = (BribedorTextView) bindings[5];
        this.tvProductPrice = (BribedorTextView) bindings[6];
        this.tvProductQty = (BribedorTextView) bindings[9];
        setRootTag(root);
        // Replaces the all-ones starting value with 2 and schedules the first executeBindings.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Bit 2 is the only bit this class ever sets; it stays set until executeBindings
            // clears it.
            this.mDirtyFlags = 2;
        }
        requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    public boolean setVariable(int variableId, Object variable) {
        switch (variableId) {
            // Only id 6 is recognised, and its value is cast to Product, so an object of another
            // type throws ClassCastException. Any other id returns false, telling the caller this
            // binding has no such variable.
            case 6:
                setProduct((Product) variable);
                return true;
            default:
                return false;
        }
    }

    /**
     * Stores the product without setting a dirty bit or requesting a rebind, and no view reads
     * this field.
     */
    public void setProduct(Product Product) {
        this.mProduct = Product;
    }

    public Product getProduct() {
        return this.mProduct;
    }

    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    protected void executeBindings() {
        synchronized (this) {
            // The copy-and-clear happens under the lock so that a flag set by another thread
            // afterwards survives for the next pass; the copied value is not used further.
            long dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
    }

    public static CardProductListContentBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static CardProductListContentBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates R.layout.card_product_list_content and builds this binding for
        // it, optionally attaching it to root.
        return (CardProductListContentBinding) DataBindingUtil.inflate(inflater, R.layout.card_product_list_content, root, attachToRoot, bindingComponent);
    }

    public static CardProductListContentBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static CardProductListContentBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates with no parent and attachToRoot false, so the root of the returned binding is
        // detached and the caller must add it to a hierarchy.
        return bind(inflater.inflate(R.layout.card_product_list_content, null, false), bindingComponent);
    }

    public static CardProductListContentBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static CardProductListContentBinding bind(View view, DataBindingComponent bindingComponent) {
        // The root must carry this layout's tag; any other tag, including null, makes bind throw
        // RuntimeException with the tag in its message.
        if ("layout/card_product_list_content_0".equals(view.getTag())) {
            return new CardProductListContentBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
