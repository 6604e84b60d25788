/*
 * Holds typed references to the views of the card_order_list_content layout: an image view, a
 * linear layout, another relative layout and four text views. The constructor fills an eight-slot
 * array through mapBindings using the id table, casts the slots to the public fields and calls
 * invalidateAll. The static inflate and bind methods are the ways in. An Order can be stored and
 * read back, while executeBindings only reads and zeroes the dirty flags under the lock and sets
 * no text.
 */
package com.bribedor.app.pos.mobile.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bribedor.app.lib.model.sales.Order;
import com.bribedor.app.pos.mobile.R;

public class CardOrderListContentBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Seven ids take slots 1 to 7. Slot 0 is the root, which is found without an id.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.content_order_list_card_view, 1);
        sViewsWithIds.put(R.id.ll_order_id_price, 2);
        sViewsWithIds.put(R.id.im_order_status, 3);
        sViewsWithIds.put(R.id.tv_order_increment_id, 4);
        sViewsWithIds.put(R.id.tv_order_grand_total, 5);
        sViewsWithIds.put(R.id.tv_order_email, 6);
        sViewsWithIds.put(R.id.tv_order_create_at, 7);
    }
    // views
    public final android.widget.RelativeLayout contentOrderListCardView;
    public final android.widget.ImageView imOrderStatus;
    public final android.widget.LinearLayout llOrderIdPrice;
    public final com.bribedor.app.view.BribedorTextView tvOrderCreateAt;
    public final com.bribedor.app.view.BribedorTextView tvOrderEmail;
    public final com.bribedor.app.view.BribedorTextView tvOrderGrandTotal;
    public final com.bribedor.app.view.BribedorTextView tvOrderIncrementId;
    // variables
    private Order mOrder;

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    public CardOrderListContentBinding(android.databinding.DataBindingComponent bindingComponent,
                                       View root) {
        super(bindingComponent, root, 0);
        // Eight slots in all. The casts below follow the slot numbers in the table, not the order
        // of the fields.
        Object[] bindings = mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds);
        this.contentOrderListCardView = (android.widget.RelativeLayout) bindings[1];
        this.imOrderStatus = (android.widget.ImageView) bindings[3];
        this.llOrderIdPrice = (android.widget.LinearLayout) bindings[2];
        // The root's tag is cleared here; bind has already checked it before the constructor runs.
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.tvOrderCreateAt = (com.bribedor.app.view.BribedorTextView) bindings[7];
        this.tvOrderEmail = (com.bribedor.app.view.BribedorTextView) bindings[6];
        this.tvOrderGrandTotal = (com.bribedor.app.view.BribedorTextView) bindings[5];
        this.tvOrderIncrementId = (com.bribedor.app.view.BribedorTextView) bindings[4];
        setRootTag(root);
        // Called last, after every final view field is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Sets exactly 0x2, discarding any other pending bits, then asks for a rebind.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // True whenever any bit is set. In this class only executeBindings zeroes the word.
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
            // Id 4 selects the order. A non-null value of another type throws ClassCastException
            // at the cast.
            case 4:
                setOrder((Order) variable);
                break;
            default:
                variableSet = false;
        }
        return variableSet;
    }

    public void setOrder(Order Order) {
        // Stores the order without touching mDirtyFlags or requesting a rebind.
        this.mOrder = Order;
    }

    public Order getOrder() {
        return mOrder;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // The local snapshot is taken and the field is zeroed together under the lock.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;

    public static CardOrderListContentBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // Uses the default DataBindingComponent.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static CardOrderListContentBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (CardOrderListContentBinding) DataBindingUtil.<CardOrderListContentBinding>inflate(inflater, R.layout.card_order_list_content, root, attachToRoot, bindingComponent);
    }

    public static CardOrderListContentBinding inflate(
            LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static CardOrderListContentBinding inflate(
            LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates the view detached from any parent and passes the root to bind.
        return bind(inflater.inflate(R.layout.card_order_list_content, null, false), bindingComponent);
    }

    public static CardOrderListContentBinding bind(android.view.View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static CardOrderListContentBinding bind(android.view.View view, DataBindingComponent bindingComponent) {
        // Throws when the view's tag is not this layout's tag, so a view from another layout is
        // rejected before any cast.
        if (!"layout/card_order_list_content_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new CardOrderListContentBinding(bindingComponent, view);
    }

    /**
     * Root RelativeLayout, private and used only to clear its tag.
     */
    private final android.widget.RelativeLayout mboundView0;

}
