/*
 * Wraps the product-detail panel layout in an object that holds its views, and fills three text
 * views from a Product and a CartItem. setProduct and setCartItem each store their value, set one
 * dirty bit, notify observers and request a rebind. executeBindings later copies the flags and
 * clears them under the lock, then updates only the views whose inputs changed. The name comes
 * from the product. The unit price and special price come from the cart item, formatted by
 * ConfigUtil, and the special-price view is shown or hidden by the cart item's checkSpecialPrice
 * result. The panel variable is only stored.
 */
package com.bribedor.app.pos.mobile.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.v4.widget.NestedScrollView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bribedor.app.lib.model.catalog.Product;
import com.bribedor.app.lib.model.checkout.cart.CartItem;
import com.bribedor.app.lib.view.ClickableViewPager;
import com.bribedor.app.pos.mobile.R;
import com.bribedor.app.pos.mobile.panel.ProductDetailPanel;
import com.bribedor.app.util.ConfigUtil;
import com.bribedor.app.view.BribedorTextView;
import com.viewpagerindicator.CirclePageIndicator;

public class PanelProductDetailBinding extends ViewDataBinding {
    private static final IncludedLayouts sIncludes = null;
    /**
     * Ids for the views reached by id, in slots 4 through 23; slots 1 to 3 are not listed here and
     * are filled by mapBindings for the three bound text views.
     */
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.rl_dialog_title, 4);
        sViewsWithIds.put(R.id.rl_dialog_cancel, 5);
        sViewsWithIds.put(R.id.im_dialog_cancel, 6);
        sViewsWithIds.put(R.id.tv_dialog_title, 7);
        sViewsWithIds.put(R.id.im_dialog_apply, 8);
        sViewsWithIds.put(R.id.scroll_product_detail, 9);
        sViewsWithIds.put(R.id.ll_product_header, 10);
        sViewsWithIds.put(R.id.rl_product_galerry, 11);
        sViewsWithIds.put(R.id.vp_product_image, 12);
        sViewsWithIds.put(R.id.circle_indicator, 13);
        sViewsWithIds.put(R.id.im_product, 14);
        sViewsWithIds.put(R.id.tv_product_sku, 15);
        sViewsWithIds.put(R.id.tv_product_available_qty, 16);
        sViewsWithIds.put(R.id.ex_product_option_list, 17);
        sViewsWithIds.put(R.id.ll_product_description, 18);
        sViewsWithIds.put(R.id.tv_product_description, 19);
        sViewsWithIds.put(R.id.ll_add_to_cart, 20);
        sViewsWithIds.put(R.id.rl_add_to_cart, 21);
        sViewsWithIds.put(R.id.btn_add_to_cart, 22);
        sViewsWithIds.put(R.id.btn_qty, 23);
    }

    public final BribedorTextView btnAddToCart;
    public final BribedorTextView btnQty;
    public final CirclePageIndicator circleIndicator;
    public final ExpandableListView exProductOptionList;
    public final ImageView imDialogApply;
    public final ImageView imDialogCancel;
    public final ImageView imProduct;
    private CartItem mCartItem;
    /**
     * Bit 1 means the product changed, bit 2 that the cart item changed, and bit 8 that everything
     * must refresh.
     */
    private long mDirtyFlags;
    private ProductDetailPanel mPanel;
    private Product mProduct;
    public final LinearLayout llAddToCart;
    public final LinearLayout llProductDescription;
    public final LinearLayout llProductHeader;
    public final RelativeLayout rlAddToCart;
    public final RelativeLayout rlDialogCancel;
    public final RelativeLayout rlDialogTitle;
    public final RelativeLayout rlProductGalerry;
    public final RelativeLayout rlRoot;
    public final NestedScrollView scrollProductDetail;
    public final BribedorTextView tvDialogTitle;
    public final BribedorTextView tvProductAvailableQty;
    public final BribedorTextView tvProductDescription;
    public final BribedorTextView tvProductName;
    public final BribedorTextView tvProductPrice;
    public final BribedorTextView tvProductSku;
    public final BribedorTextView tvProductSpecialPrice;
    public final ClickableViewPager vpProductImage;

    public PanelProductDetailBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        this.mDirtyFlags = -1;
        // 24 slots are the root at 0, the three bound text views at 1 to 3, and the twenty ids
        // from the static table at 4 to 23.
        Object[] bindings = mapBindings(bindingComponent, root, 24, sIncludes, sViewsWithIds);
        this.btnAddToCart = (BribedorTextView) bindings[22];
        this.btnQty = (BribedorTextView) bindings[23];
        this.circleIndicator = (CirclePageIndicator) bindings[13];
        this.exProductOptionList = (ExpandableListView) bindings[17];
        this.imDialogApply = (ImageView) bindings[8];
        this.imDialogCancel = (ImageView) bindings[6];
        this.imProduct = (ImageView) bindings[14];
        this.llAddToCart = (LinearLayout) bindings[20];
        this.llProductDescription = (LinearLayout) bindings[18];
        this.llProductHeader = (LinearLayout) bindings[10];
        this.rlAddToCart = (RelativeLayout) bindings[21];
        this.rlDialogCancel = (RelativeLayout) bindings[5];
        this.rlDialogTitle = (RelativeLayout) bindings[4];
        this.rlProductGalerry = (RelativeLayout) bindings[11];
        this.rlRoot = (RelativeLayout) bindings[0];
        // The root and the three bound text views at slots 1 to 3 get their tags cleared once
        // mapping is done.
        this.rlRoot.setTag(null);
        this.scrollProductDetail = (NestedScrollView) bindings[9];
        this.tvDialogTitle = (BribedorTextView) bindings[7];
        this.tvProductAvailableQty = (BribedorTextView) bindings[16];
        this.tvProductDescription = (BribedorTextView) bindings[19];
        this.tvProductName = (BribedorTextView) bindings[1];
        this.tvProductName.setTag(null);
        this.tvProductPrice = (BribedorTextView) bindings[2];
        this.tvProductPrice.setTag(null);
        this.tvProductSku = (BribedorTextView) bindings[15];
        this.tvProductSpecialPrice = (BribedorTextView) bindings[3];
        this.tvProductSpecialPrice.setTag(null);
        this.vpProductImage = (ClickableViewPager) bindings[12];
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Bit 8 lies in both masks that executeBindings tests (9 and 10), so a full invalidate
            // refreshes the name and both price views.
            this.mDirtyFlags = 8;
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
        // Ids 1, 5 and 6 route to the cart item, the panel and the product; each value is cast, so
        // an object of the wrong type throws ClassCastException, and any other id returns false.
        switch (variableId) {
            case 1:
                setCartItem((CartItem) variable);
                return true;
            case 5:
                setPanel((ProductDetailPanel) variable);
                return true;
            case 6:
                setProduct((Product) variable);
                return true;
            default:
                return false;
        }
    }

    /**
     * The field is assigned before the flag is set, so the rebind that requestRebind schedules
     * reads the new product. Passing null is allowed and later clears the name text.
     */
    public void setProduct(Product Product) {
        this.mProduct = Product;
        synchronized (this) {
            this.mDirtyFlags |= 1;
        }
        // Uses the same id, 6, that setVariable maps to the product.
        notifyPropertyChanged(6);
        super.requestRebind();
    }

    public Product getProduct() {
        return this.mProduct;
    }

    /**
     * Sets bit 2, so the next executeBindings reformats both prices and the special-price
     * visibility; the product name is left untouched.
     */
    public void setCartItem(CartItem CartItem) {
        this.mCartItem = CartItem;
        synchronized (this) {
            this.mDirtyFlags |= 2;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    public CartItem getCartItem() {
        return this.mCartItem;
    }

    /**
     * Only stores the panel, with no dirty bit and no rebind; executeBindings never reads it.
     */
    public void setPanel(ProductDetailPanel Panel) {
        this.mPanel = Panel;
    }

    public ProductDetailPanel getPanel() {
        return this.mPanel;
    }

    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    protected void executeBindings() {
        long dirtyFlags;
        // Starts at 0, which equals View.VISIBLE, but it is only applied when bit 2 or bit 8 is
        // set, and in that case it is always overwritten first.
        int specialPriceVisibility = 0;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        Product product = this.mProduct;
        float fUnitPrice = 0.0f;
        String productName = null;
        CartItem cartItem = this.mCartItem;
        String formatUnitPrice = null;
        String formatSpecialPrice = null;
        boolean isCheckSpecialPrice = false;
        float fSpecialPrice = 0.0f;
        // Mask 9 is 1|8, so the name refreshes when the product changed or everything was
        // invalidated; a null product leaves productName null, which clears the text.
        if ((9 & dirtyFlags) != 0 && product != null) {
            productName = product.getName();
        }
        // Mask 10 is 2|8. With a null cart item the prices stay 0.0f and isCheckSpecialPrice stays
        // false, so both prices are formatted from 0 and the special-price view is hidden.
        if (!((10 & dirtyFlags) == 0 || cartItem == null)) {
            fUnitPrice = cartItem.getUnitPrice();
            isCheckSpecialPrice = cartItem.checkSpecialPrice();
            fSpecialPrice = cartItem.getSpecialPrice();
        }
        if ((10 & dirtyFlags) != 0) {
            if (isCheckSpecialPrice) {
                dirtyFlags |= 32;
            } else {
                dirtyFlags |= 16;
            }
            // Both prices are formatted whenever this branch runs, even when the special-price
            // view ends up hidden.
            formatUnitPrice = ConfigUtil.formatPriceProduct(fUnitPrice);
            if (isCheckSpecialPrice) {
                // GONE rather than INVISIBLE means the hidden special price takes no layout space.
                specialPriceVisibility = View.VISIBLE;
            } else {
                specialPriceVisibility = View.GONE;
            }
            formatSpecialPrice = ConfigUtil.formatPriceProduct(fSpecialPrice);
        }
        if ((9 & dirtyFlags) != 0) {
            TextViewBindingAdapter.setText(this.tvProductName, productName);
        }
        // For example, after only setCartItem the flags are 2, so 9&2 is 0 and the name stays as
        // it was, while 10&2 is 2 and both price texts and the visibility update.
        if ((10 & dirtyFlags) != 0) {
            TextViewBindingAdapter.setText(this.tvProductPrice, formatUnitPrice);
            TextViewBindingAdapter.setText(this.tvProductSpecialPrice, formatSpecialPrice);
            this.tvProductSpecialPrice.setVisibility(specialPriceVisibility);
        }
    }

    public static PanelProductDetailBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static PanelProductDetailBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates R.layout.panel_product_detail and builds this binding for it,
        // optionally attaching it to root.
        return (PanelProductDetailBinding) DataBindingUtil.inflate(inflater, R.layout.panel_product_detail, root, attachToRoot, bindingComponent);
    }

    public static PanelProductDetailBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static PanelProductDetailBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates with no parent and attachToRoot false, so the caller must add the returned root
        // to a hierarchy.
        return bind(inflater.inflate(R.layout.panel_product_detail, null, false), bindingComponent);
    }

    public static PanelProductDetailBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static PanelProductDetailBinding bind(View view, DataBindingComponent bindingComponent) {
        // Only a view carrying this layout's tag is accepted; any other tag, including null,
        // throws RuntimeException naming that tag.
        if ("layout/panel_product_detail_0".equals(view.getTag())) {
            return new PanelProductDetailBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
