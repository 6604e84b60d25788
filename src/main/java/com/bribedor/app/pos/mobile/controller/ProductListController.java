/*
 * Drives the product grid: it retrieves products by category and search text, marks each product
 * with its quantity already in the selected order, and adds a tapped in-stock product to that
 * order. Products without options go straight into the cart with their quantity increment, while
 * products with options, or any long-pressed product, open a lazily built detail dialog that hosts
 * a ProductFragment. Cart changes recalculate the order total, write the order back through
 * BribedorManager, and post bus events so other views refresh.
 */
package com.bribedor.app.pos.mobile.controller;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.support.v4.app.FragmentManager;

import com.bribedor.app.lib.controller.AbstractListController;
import com.bribedor.app.lib.model.catalog.Category;
import com.bribedor.app.lib.model.catalog.Product;
import com.bribedor.app.lib.model.checkout.Checkout;
import com.bribedor.app.lib.model.checkout.cart.CartItem;
import com.bribedor.app.lib.service.catalog.ProductService;
import com.bribedor.app.lib.service.checkout.CartService;
import com.bribedor.app.pos.mobile.R;
import com.bribedor.app.pos.mobile.event.CheckoutUpdateTotalPriceEvent;
import com.bribedor.app.pos.mobile.event.FinishAddToCartEvent;
import com.bribedor.app.pos.mobile.fragment.ProductFragment;
import com.bribedor.app.pos.mobile.manager.BusManager;
import com.bribedor.app.pos.mobile.manager.BribedorManager;
import com.bribedor.app.pos.mobile.util.DialogUtil;
import com.bribedor.app.pos.mobile.view.BribedorDialogCustom;
import com.bribedor.app.util.ListUtil;
import com.bribedor.app.util.NullObject;
import com.bribedor.app.util.StringUtil;

import java.util.List;

public class ProductListController extends AbstractListController<Product> {
    private ProductFragment mProductFragment;
    private BribedorDialogCustom mProductDetailDialog;
    private final String PRODUCT_DETAIL_DIALOG_FRAGMENT_TAG = "product_detail_dialog_fragment_tag";

    /**
     * Bundle keys under which the product and the show-detail flag are handed to the detail
     * fragment.
     */
    public static String PRODUCT_ARGUMENT = "product_argument";
    public static String SHOW_PRODUCT_DETAIL_ARGUMENT = "show_product_detail_argument";

    private ProductService mProductService;
    private Category mCategory;
    private Checkout mCheckout;
    private CartService mCartService;


    public void setProductService(ProductService service) {
        mProductService = service;
        setListService(mProductService);
    }

    public void setCartService(CartService cartservice) {
        mCartService = cartservice;
    }

    /**
     * Clears the list before retrieving so earlier results are dropped; passing null with no
     * search text falls back to the inherited retrieval.
     */
    public void getProductByCategoryId(Category category) {
        mCategory = category;
        clearList();
        doRetrieve();
    }

    @Override
    public List<Product> onRetrieveBackground(int page, int pageSize) throws Exception {
        List<Product> list;
        if (mCategory == null && StringUtil.isNullOrEmpty(getSearchString())) {
            list = super.onRetrieveBackground(page, pageSize);
        } else {
            // Stays empty when the category is null, a null object or has an empty ID, e.g. search
            // "tea" with no category calls retrieve("", "tea", page, pageSize).
            String mCategoryId = "";
            if (!NullObject.getInstance().isNullObject(mCategory) && !StringUtil.isNullOrEmpty(mCategory.getID())) {
                mCategoryId = mCategory.getID();
            }
            list = mProductService.retrieve(mCategoryId, getSearchString(), page, pageSize);
        }
        return list;
    }

    @Override
    public synchronized void onRetrievePostExecute(List<Product> list) {
        mCheckout = getCurrentCheckout();
        List<CartItem> mListCartItem = mCheckout.getCartItem();
        // Cart quantities are marked on the new products before the base class receives the list.
        checkProductByCartItem(list, mListCartItem);
        super.onRetrievePostExecute(list);
        // when searching, the first result is selected automatically
        if (!StringUtil.isNullOrEmpty(getSearchString()) && !ListUtil.isNullOrEmpty(list)) {
            bindItem(list.get(0));
        }
    }

    @Override
    public void bindItem(Product item) {
        // Out-of-stock products are ignored entirely: not bound and not added to the cart.
        if (item.isInStock()) {
            super.bindItem(item);
            addProductToCart(item);
        }
    }

    @Override
    public void onLongClickItem(Product item) {
        super.onLongClickItem(item);
        showDialogFragmentDetailProduct(true, item);
    }

    private void addProductToCart(Product mProduct) {
        if (!mProduct.getHasOptions()) {
            mCheckout = getCurrentCheckout();
            try {
                // Adds one quantity increment of the product, e.g. an increment of 1 adds one unit
                // per tap.
                mCartService.insert(mCheckout, mProduct, mProduct.getQuantityIncrement());
                mCartService.calculateLastTotal(mCheckout);
                BribedorManager.getIntance().updateOrderToListMultiOrder(mCheckout);
                // Only after a successful insert does the product's own cart counter grow; if any
                // step throws, the error is logged and no events are posted.
                addQtyCartWithIncrement(mProduct);
                postEventUpdateTotalPrice();
                postEventFinishAddToCart();
            } catch (Exception e) {
                Log.e("ProductListController", "Could not add product to cart", e);
            }
        } else {
            // Products with options are not inserted here; the dialog opens with the show-detail
            // flag false.
            showDialogFragmentDetailProduct(false, mProduct);
        }
    }

    private void addQtyCartWithIncrement(Product mProduct) {
        mProduct.addQtyCartWithIncrement();
    }

    private void showDialogFragmentDetailProduct(boolean isShowProductDetail, Product mProduct) {
        // The fragment and dialog are created once and reused for later products; only their
        // arguments change.
        if (mProductFragment == null) {
            mProductFragment = ProductFragment.newInstance();
        }
        if (mProductDetailDialog == null) {
            mProductDetailDialog = DialogUtil.createDialogProduct("");
            mProductDetailDialog.setIconCancel(R.drawable.product_detail_ic_cancel);
            mProductDetailDialog.setFragmentContent(mProductFragment);
            // Posts FinishAddToCart whenever the dialog closes, matching the event sent after a
            // direct add.
            mProductDetailDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    postEventFinishAddToCart();
                }
            });
        }
        sendDataToProductFragment(isShowProductDetail, mProduct);
        FragmentManager mFragmentManager = BribedorManager.getIntance().getFragmentManager();
        // Show is skipped when DialogUtil.checkShowDialogFragment returns true; the arguments
        // above are set either way.
        if (!DialogUtil.checkShowDialogFragment(mProductDetailDialog)) {
            mProductDetailDialog.show(mFragmentManager, PRODUCT_DETAIL_DIALOG_FRAGMENT_TAG);
        }
    }

    private void sendDataToProductFragment(boolean isShowProductDetail, Product mProduct) {
        Bundle mBundle = new Bundle();
        mBundle.putBoolean(SHOW_PRODUCT_DETAIL_ARGUMENT, isShowProductDetail);
        mBundle.putParcelable(PRODUCT_ARGUMENT, mProduct);
        // Replaces the fragment's arguments on each call.
        mProductFragment.setArguments(mBundle);
    }

    public void dismissDialogShowProduct() {
        if (mProductDetailDialog != null) {
            mProductDetailDialog.dismiss();
        }
    }

    private Checkout getCurrentCheckout() {
        return BribedorManager.getIntance().getSelectOrder();
    }

    public void closeDialogProductDetail() {
        // Requires the dialog to exist, which it does only after showDialogFragmentDetailProduct
        // has run; dismissDialogShowProduct checks for null instead.
        mProductDetailDialog.dismiss();
    }


    private void postEventUpdateTotalPrice() {
        CheckoutUpdateTotalPriceEvent mEvent = new CheckoutUpdateTotalPriceEvent();
        mEvent.setCheckout(mCheckout);
        BusManager.post(mEvent);
    }

    private void postEventFinishAddToCart() {
        FinishAddToCartEvent mFinishAddToCartEvent = new FinishAddToCartEvent();
        BusManager.post(mFinishAddToCartEvent);
    }

    /**
     * Resyncs the loaded products with the selected order's cart without retrieving again.
     */
    public void updateQtyOnCartInProduct() {
        List<Product> mListProduct = getListItems();
        mCheckout = getCurrentCheckout();
        List<CartItem> mListCartItem = mCheckout.getCartItem();
        checkProductByCartItem(mListProduct, mListCartItem);
    }

    private void checkProductByCartItem(List<Product> mListProduct, List<CartItem> mListCartItem) {
        if (!ListUtil.isNullOrEmpty(mListProduct)) {
            for (Product mProduct: mListProduct) {
                // Reset first so products no longer in the cart show zero.
                mProduct.setQtyOnCart(0);
                String mProductId = mProduct.getID();
                updateProductByCartItem(mListCartItem, mProduct, mProductId);
            }
        }
    }

    private void updateProductByCartItem(List<CartItem> mListCartItem, Product mProduct, String mProductId) {
        if (!ListUtil.isNullOrEmpty(mListCartItem)) {
            for(CartItem mCartItem: mListCartItem) {
                Product mProductInCart = mCartItem.getProduct();
                if (!NullObject.getInstance().isNullObject(mProductInCart)) {
                    String mProductInCartId = mProductInCart.getID();
                    if (StringUtil.checkEqualsString(mProductInCartId, mProductId)) {
                        // Not summed: when several cart items share a product ID the last one
                        // wins, e.g. items of 2 then 3 give 3. Cart items whose product is a null
                        // object are skipped above.
                        mProduct.setQtyOnCart(mCartItem.getQuantity());
                    }
                }
            }
        }
    }
}
