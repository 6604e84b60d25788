/*
 * Wires the product-detail dialog to its panel, controller, loading views and image pager, which
 * arrive through setters, and hands out the click, gallery and group listeners that the views
 * attach. Add-to-cart validates the panel's edited item and sends it to the controller in one of
 * three ways, then posts a finish event on the bus and asks the controller to close the dialog.
 * The gallery and quantity dialogs are built once and reused. Before each show, the code sends the
 * current data to the fragment in a new Bundle. The panel and controller setters also register
 * this instance on those objects, and the listeners need the panel set before they fire.
 */
package com.bribedor.app.pos.mobile.listener;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;

import com.bribedor.app.lib.listener.AbstractListener;
import com.bribedor.app.lib.model.catalog.Product;
import com.bribedor.app.lib.model.checkout.cart.CartItem;
import com.bribedor.app.lib.view.ClickableViewPager;
import com.bribedor.app.pos.mobile.R;
import com.bribedor.app.pos.mobile.controller.ProductDetailController;
import com.bribedor.app.pos.mobile.event.CancelDialogProductEvent;
import com.bribedor.app.pos.mobile.event.FinishAddToCartEvent;
import com.bribedor.app.pos.mobile.fragment.ProductGalleryFragment;
import com.bribedor.app.pos.mobile.fragment.ProductQtyFragment;
import com.bribedor.app.pos.mobile.manager.BusManager;
import com.bribedor.app.pos.mobile.manager.BribedorManager;
import com.bribedor.app.pos.mobile.panel.ProductDetailPanel;
import com.bribedor.app.pos.mobile.util.DialogUtil;
import com.bribedor.app.pos.mobile.view.BribedorDialogFragment;

import java.util.ArrayList;
import java.util.List;

public class ProductFragmentListener extends AbstractListener {
    private ProductDetailPanel mProductDetailPanel;
    private ProductDetailController mProductDetailController;
    private View mVLoading;
    private RelativeLayout mRlLoading;
    private ClickableViewPager mVpProductImage;
    /**
     * Keys for the Bundles that the two send methods build for the gallery and quantity fragments.
     */
    public static String PRODUCT_LIST_IMAGE_ARGUMENT = "product_list_image_argument";
    public static String PAGE_SELECTION_ARGUMENT = "page_selection_argument";
    public static String CART_ITEM_ARGUMENT = "cart_item_argument";
    private BribedorDialogFragment mProductGalleryDialog;
    private ProductGalleryFragment mProductGalleryFragment;
    private BribedorDialogFragment mProductQtyDialog;
    private ProductQtyFragment mProductQtyFragment;
    /**
     * Read only by showViewLoading: when true, the full loading view stays hidden and only the
     * relative-layout indicator shows.
     */
    private boolean isShowProductDetail;
    private final String PRODUCT_GALLERY_DIALOG_FRAGMENT_TAG = "product_gallery_dialog_fragment_tag";
    private final String PRODUCT_QTY_DIALOG_FRAGMENT_TAG = "product_qty_dialog_fragment_tag";

    /**
     * Besides storing the controller, registers this instance as its listener, so the two are
     * bound both ways.
     */
    public void setProductDetailController(ProductDetailController mProductDetailController) {
        this.mProductDetailController = mProductDetailController;
        this.mProductDetailController.setListener(this);
    }

    public void setShowProductDetail(boolean showProductDetail) {
        isShowProductDetail = showProductDetail;
    }

    /**
     * Same two-way binding as the controller setter, here with the detail panel.
     */
    public void setProductDetailPanel(ProductDetailPanel mProductDetailPanel) {
        this.mProductDetailPanel = mProductDetailPanel;
        this.mProductDetailPanel.setProductFragmentListener(this);
    }

    public void setVLoading(View mVLoading) {
        this.mVLoading = mVLoading;
    }

    public void setRlLoading(RelativeLayout mRlLoading) {
        this.mRlLoading = mRlLoading;
    }

    public void setVpProductImage(ClickableViewPager mVpProductImage) {
        this.mVpProductImage = mVpProductImage;
    }

    public void bindDataToProductDetailPanel(CartItem mCartItem) {
        mProductDetailPanel.bindItem(mCartItem);
    }

    public View.OnClickListener getOnClickCancelDialog() {
        View.OnClickListener onClickCancelDialog = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                postEventCancelDialogProduct();
            }
        };
        return onClickCancelDialog;
    }

    public ClickableViewPager.OnItemClickListener getOnClickGallery(final List<String> mListImage) {
        ClickableViewPager.OnItemClickListener onClickGallery = new ClickableViewPager.OnItemClickListener() {

            @Override
            public void onItemClick(int mPosition) {
                showProductGalleryDialogFragment(mPosition, mListImage);
            }
        };
        return onClickGallery;
    }

    /**
     * Returning true marks every group click as handled, so the option list's groups are never
     * expanded or collapsed by a tap.
     */
    public ExpandableListView.OnGroupClickListener getOnClickGroupOption() {
        ExpandableListView.OnGroupClickListener onClickGroupOption = new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long id) {
                return true;
            }
        };
        return onClickGroupOption;
    }

    public View.OnClickListener getOnClickAddToCart() {
        View.OnClickListener onClickAddToCart = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // bind2Item builds the cart item from the panel's current input and is what gets
                // sent. getItem returns the panel's bound item, read here only for its product.
                CartItem mCartItemOption = mProductDetailPanel.bind2Item();
                CartItem mCartItem = mProductDetailPanel.getItem();
                Product mProduct = mCartItem.getProduct();
                // When validation fails nothing is sent, no event is posted and the dialog stays
                // open.
                if (mProductDetailPanel.validateInput()) {
                    if (mProduct.getHasOptions()) {
                        // With options but no grouped options, the whole built item goes in one
                        // update.
                        if (mProduct.getProductOption().getGroupedOptions() == null) {
                            mProductDetailController.updateToCart(mCartItemOption);
                        }
                        else {
                            // Grouped options add one cart line per option with quantity above
                            // zero. The option quantity is multiplied by the item quantity, e.g.
                            // option quantity 2 and item quantity 3 send 6.
                            for (ProductDetailPanel.OptionModelView optionModel : mProductDetailPanel.getModelViewList()) {
                                if (optionModel.quantity > 0) {
                                    mProductDetailController.updateToCart(mCartItemOption, optionModel.getModel().getID(), optionModel.title,
                                            optionModel.quantity * mCartItemOption.getQuantity(), optionModel.price, optionModel.quantity_increment, optionModel.is_in_stock, optionModel.image);
                                }
                            }
                        }
                    } else {
                        mProductDetailController.updateToCartNoOption(mCartItemOption);
                    }

                    // The finish event is posted before the controller closes the dialog, and only
                    // after all updates have been issued.
                    postEventFinishAddToCart();
                    mProductDetailController.closeDialogShowProductDetail();
                }
            }
        };
        return onClickAddToCart;
    }

    public View.OnClickListener getOnClickQty() {
        View.OnClickListener onClickQty = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showProductQtyDialogFragment();
            }
        };
        return onClickQty;
    }

    public View.OnClickListener getOnClickApplyQty() {
        View.OnClickListener onClickApplyQty = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The quantity is written onto the panel's bound item, not the item built by
                // bind2Item, and the dialog is then dismissed.
                float mQtyCartItem = mProductQtyFragment.getQtyCartItem();
                CartItem mCartItem = mProductDetailPanel.getItem();
                mCartItem.setQuantity(mQtyCartItem);
                mProductQtyDialog.dismiss();
            }
        };
        return onClickApplyQty;
    }

    private void postEventFinishAddToCart() {
        FinishAddToCartEvent mFinishAddToCartEvent = new FinishAddToCartEvent();
        BusManager.post(mFinishAddToCartEvent);
    }

    private void postEventCancelDialogProduct(){
        CancelDialogProductEvent mCancelDialogProductEvent = new CancelDialogProductEvent();
        BusManager.post(mCancelDialogProductEvent);
    }

    private DialogInterface.OnDismissListener getOnDismissDialogProductGallery() {
        DialogInterface.OnDismissListener onDismissDialogProductGallery = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Moves the detail pager to the page last shown in the gallery, with no scroll
                // animation, so both views agree after closing.
                int mIndexPage = mProductGalleryFragment.getOnIndexCurrentPage();
                mVpProductImage.setCurrentItem(mIndexPage, false);
            }
        };
        return onDismissDialogProductGallery;
    }

    /**
     * The fragment and dialog are created on first use. The dismiss listener is attached only
     * then, so later calls reuse it. The show call is skipped when
     * DialogUtil.checkShowDialogFragment returns true.
     */
    private void showProductGalleryDialogFragment(int mPosition, List<String> mListImage) {
        if (mProductGalleryFragment == null)
            mProductGalleryFragment = ProductGalleryFragment.newInstance();
        if (mProductGalleryDialog == null) {
            mProductGalleryDialog = DialogUtil.createDialogFragment("");
            mProductGalleryDialog.setIconCancel(R.drawable.product_gallery_ic_cancel);
            mProductGalleryDialog.setFragmentContent(mProductGalleryFragment);
            mProductGalleryDialog.setOnDismissListener(getOnDismissDialogProductGallery());
        }
        sendDataToProductGalleryFragment(mPosition, mListImage);
        FragmentManager mFragmentManager = BribedorManager.getIntance().getFragmentManager();
        if (!DialogUtil.checkShowDialogFragment(mProductGalleryDialog))
            mProductGalleryDialog.show(mFragmentManager, PRODUCT_GALLERY_DIALOG_FRAGMENT_TAG);
    }

    private void sendDataToProductGalleryFragment(int mPosition, List<String> mListImage) {
        Bundle mBundle = new Bundle();
        // The cast requires the list given to getOnClickGallery to be an ArrayList; any other List
        // type throws ClassCastException here.
        mBundle.putStringArrayList(PRODUCT_LIST_IMAGE_ARGUMENT, (ArrayList<String>) mListImage);
        mBundle.putInt(PAGE_SELECTION_ARGUMENT, mPosition);
        mProductGalleryFragment.setArguments(mBundle);
    }

    private void showProductQtyDialogFragment() {
        if (mProductQtyFragment == null)
            mProductQtyFragment = new ProductQtyFragment();
        if (mProductQtyDialog == null) {
            // The title comes from a string resource through mContext, which AbstractListener
            // supplies.
            mProductQtyDialog = DialogUtil.createDialogFragment(mContext.getString(R.string.qty));
            mProductQtyDialog.setIconCancel(R.drawable.product_qty_ic_cancel);
            mProductQtyDialog.setIconApply(R.drawable.product_qty_ic_apply);
            mProductQtyDialog.setFragmentContent(mProductQtyFragment);
            mProductQtyDialog.setOnClickApply(getOnClickApplyQty());
        }
        // The current panel item is resent on every open, so the quantity fragment gets the latest
        // value even though the fragment object is reused.
        CartItem mCartItem = mProductDetailPanel.getItem();
        sendDataToProductQtyFragment(mCartItem);
        FragmentManager mFragmentManager = BribedorManager.getIntance().getFragmentManager();
        if (!DialogUtil.checkShowDialogFragment(mProductQtyDialog))
            mProductQtyDialog.show(mFragmentManager, PRODUCT_QTY_DIALOG_FRAGMENT_TAG);
    }

    private void sendDataToProductQtyFragment(CartItem mCartItem) {
        Bundle mBundle = new Bundle();
        mBundle.putParcelable(CART_ITEM_ARGUMENT, mCartItem);
        mProductQtyFragment.setArguments(mBundle);
    }

    /**
     * When shown with isShowProductDetail true, only mRlLoading becomes visible; when false, both
     * views show. Hiding always hides both.
     */
    public void showViewLoading(boolean isShow) {
        if (isShow) {
            mVLoading.setVisibility(isShowProductDetail ? View.GONE : View.VISIBLE);
        } else {
            mVLoading.setVisibility(View.GONE);
        }
        mRlLoading.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }
}
