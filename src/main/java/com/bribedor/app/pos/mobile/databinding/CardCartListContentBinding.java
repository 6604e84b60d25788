/*
 * Binds the card_cart_list_content layout to a holder of typed view references. The static table
 * maps twelve view ids to slots, and the constructor has mapBindings fill a 13-slot array from the
 * inflated tree, then casts each slot to a public view field. The static inflate and bind methods
 * are the ways in, and every one of them ends in that constructor. A CartItem can be stored and
 * read back, but executeBindings only takes and zeroes the dirty flags under the instance lock and
 * writes no view. Construction ends with invalidateAll, so a rebind is requested before any caller
 * sets the item.
 */
package com.bribedor.app.pos.mobile.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bribedor.app.lib.model.checkout.cart.CartItem;
import com.bribedor.app.pos.mobile.R;

public class CardCartListContentBinding extends ViewDataBinding {

    /**
     * No other layouts are included, so mapBindings gets null for the include table.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each view id to its slot in the bindings array. Slot 0 is left for the root CardView,
     * which has no entry here, so the ids start at 1.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.content_cart_list_card_view, 1);
        sViewsWithIds.put(R.id.cart_item_swipe_layout, 2);
        sViewsWithIds.put(R.id.rl_cart_swipe_delete, 3);
        sViewsWithIds.put(R.id.rl_cart_swipe_btn_delete, 4);
        sViewsWithIds.put(R.id.rl_im_cart_item, 5);
        sViewsWithIds.put(R.id.im_cart_item, 6);
        sViewsWithIds.put(R.id.im_cart_item_qty, 7);
        sViewsWithIds.put(R.id.ll_cart_item_information, 8);
        sViewsWithIds.put(R.id.tv_cart_item_name, 9);
        sViewsWithIds.put(R.id.tv_cart_item_price, 10);
        sViewsWithIds.put(R.id.tv_cart_item_description, 11);
        sViewsWithIds.put(R.id.tv_cart_item_price_unit, 12);
    }
    // views
    public final android.widget.RelativeLayout contentCartListCardView;
    public final com.daimajia.swipe.SwipeLayout cartItemSwipeLayout;
    public final android.widget.ImageView imCartItem;
    public final android.widget.ImageView imCartItemQty;
    public final android.widget.LinearLayout llCartItemInformation;
    public final com.bribedor.app.view.BribedorTextView tvCartItemDescription;
    public final com.bribedor.app.view.BribedorTextView tvCartItemName;
    public final com.bribedor.app.view.BribedorTextView tvCartItemPrice;
    public final com.bribedor.app.view.BribedorTextView tvCartItemPriceUnit;
    public final RelativeLayout rlCartSwipeBtnDelete;
    public final RelativeLayout rlCartSwipeDelete;
    public final RelativeLayout rlImCartItem;
    // variables
    private CartItem mCartItem;

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    public CardCartListContentBinding(android.databinding.DataBindingComponent bindingComponent,
                                      View root) {
        super(bindingComponent, root, 0);
        // 13 is the array size: the root at slot 0 plus the twelve ids above. Every slot number
        // must stay below it, so adding an id to the table means raising this count.
        Object[] bindings = mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds);
        this.cartItemSwipeLayout = (com.daimajia.swipe.SwipeLayout) bindings[2];
        this.contentCartListCardView = (android.widget.RelativeLayout) bindings[1];
        this.imCartItem = (android.widget.ImageView) bindings[6];
        this.imCartItemQty = (android.widget.ImageView) bindings[7];
        this.llCartItemInformation = (android.widget.LinearLayout) bindings[8];
        // Slot 0 is the layout root. Its tag is cleared here, after bind has already checked it.
        this.mboundView0 = (android.support.v7.widget.CardView) bindings[0];
        this.mboundView0.setTag(null);
        this.rlCartSwipeBtnDelete = (RelativeLayout) bindings[4];
        this.rlCartSwipeDelete = (RelativeLayout) bindings[3];
        this.rlImCartItem = (RelativeLayout) bindings[5];
        this.tvCartItemDescription = (com.bribedor.app.view.BribedorTextView) bindings[11];
        this.tvCartItemName = (com.bribedor.app.view.BribedorTextView) bindings[9];
        this.tvCartItemPrice = (com.bribedor.app.view.BribedorTextView) bindings[10];
        this.tvCartItemPriceUnit = (com.bribedor.app.view.BribedorTextView) bindings[12];
        setRootTag(root);
        // Comes last so the first rebind is requested only once every final view field is
        // assigned.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Replaces any pending bits, including the all-ones start value of the field, with the
            // single bit 0x2 rather than ORing into them.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Uses the same lock as invalidateAll and executeBindings. It reports true from
        // construction until executeBindings zeroes the flags.
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Variable id 1 is the cart item. Any other id returns false and the value is ignored, so
        // the caller learns this layout has no such variable.
        switch (variableId) {
            case 1:
                setCartItem((CartItem) variable);
                break;
            default:
                variableSet = false;
        }
        return variableSet;
    }

    public void setCartItem(CartItem CartItem) {
        // Only stores the reference: no dirty bit is set and no rebind is requested.
        this.mCartItem = CartItem;
    }

    public CartItem getCartItem() {
        return mCartItem;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Snapshot and zero happen in one locked step, so flags set by another thread after
            // this point wait for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;

    public static CardCartListContentBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // Fills in DataBindingUtil's default component, so a custom one is needed only with the
        // four-argument form.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static CardCartListContentBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        // Hands the layout id to DataBindingUtil, which inflates it under the given parent and
        // returns this binding type.
        return (CardCartListContentBinding) DataBindingUtil.<CardCartListContentBinding>inflate(inflater, R.layout.card_cart_list_content, root, attachToRoot, bindingComponent);
    }

    public static CardCartListContentBinding inflate(
            LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static CardCartListContentBinding inflate(
            LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates with no parent and attachToRoot false, leaving the view detached, then goes
        // through bind for the tag check.
        return bind(inflater.inflate(R.layout.card_cart_list_content, null, false), bindingComponent);
    }

    public static CardCartListContentBinding bind(android.view.View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static CardCartListContentBinding bind(android.view.View view, DataBindingComponent bindingComponent) {
        // The inflated root must carry this exact layout tag; any other value, including null,
        // throws with the tag in the message.
        if (!"layout/card_cart_list_content_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new CardCartListContentBinding(bindingComponent, view);
    }

    /**
     * The root CardView, kept private and used only to clear its tag.
     */
    private final android.support.v7.widget.CardView mboundView0;

}
