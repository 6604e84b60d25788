/*
 * Builds the main selling screen: a toolbar with search, barcode and cart-quantity controls,
 * customer and category pickers, a product list, and a checkout bar showing the grand total.
 * onCreateView runs its setup steps in order, each using fields the previous ones filled: views,
 * services, a HomeController and ProductListController, a HomeFragmentListener supplying every
 * click handler, then product data. Afterwards the Otto @Subscribe methods keep the screen in step
 * with the selected order held by BribedorManager. Some of them post MultiOrderReloadListEvent so
 * the order list reloads.
 */
package com.bribedor.app.pos.mobile.fragment;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.amulyakhare.textdrawable.TextDrawable;
import com.bribedor.app.lib.model.catalog.Category;
import com.bribedor.app.lib.model.catalog.Product;
import com.bribedor.app.lib.model.checkout.Checkout;
import com.bribedor.app.lib.model.customer.Customer;
import com.bribedor.app.lib.panel.SearchAutoCompletePanel;
import com.bribedor.app.lib.service.ServiceFactory;
import com.bribedor.app.lib.service.catalog.ProductService;
import com.bribedor.app.lib.service.checkout.CartService;
import com.bribedor.app.lib.service.checkout.CheckoutService;
import com.bribedor.app.lib.view.SearchAutoCompleteTextView;
import com.bribedor.app.pos.mobile.R;
import com.bribedor.app.pos.mobile.activity.MainActivity;
import com.bribedor.app.pos.mobile.controller.HomeController;
import com.bribedor.app.pos.mobile.controller.ProductListController;
import com.bribedor.app.pos.mobile.event.CancelDialogProductEvent;
import com.bribedor.app.pos.mobile.event.CategorySelectItemEvent;
import com.bribedor.app.pos.mobile.event.CheckoutUpdateTotalPriceEvent;
import com.bribedor.app.pos.mobile.event.CloseDialogShowProductDetailEvent;
import com.bribedor.app.pos.mobile.event.CustomerSelectItemEvent;
import com.bribedor.app.pos.mobile.event.FinishAddToCartEvent;
import com.bribedor.app.pos.mobile.event.MenuRightUpdateOrderEvent;
import com.bribedor.app.pos.mobile.event.MultiOrderReloadListEvent;
import com.bribedor.app.pos.mobile.event.ResultBarcodeEvent;
import com.bribedor.app.pos.mobile.event.ShowScanBarcodeEvent;
import com.bribedor.app.pos.mobile.listener.HomeFragmentListener;
import com.bribedor.app.pos.mobile.manager.BusManager;
import com.bribedor.app.pos.mobile.manager.BribedorManager;
import com.bribedor.app.pos.mobile.panel.ProductListPanel;
import com.bribedor.app.util.ConfigUtil;
import com.bribedor.app.util.ListUtil;
import com.bribedor.app.view.BribedorTextView;
import com.squareup.otto.Subscribe;

import java.util.List;

public class HomeFragment extends AbstractFragment {

    // controller
    private HomeController mHomeController;
    private ProductListController mProductListController;

    // Listener
    private HomeFragmentListener mHomeFragmentListener;
    // Panel
    private ProductListPanel mProductListPanel;
    private SearchAutoCompletePanel mPanelSearchProduct;

    // Layout
    private ImageView mImHomeSearch, mImBarcode, mImAddCustomSale, mImHomeQtyCart;
    private SearchAutoCompleteTextView mTvSearchProduct;
    private LinearLayout mLlSearch;
    private RelativeLayout mRlSearchProduct, mRlHomeCustomer, mRlHomeMenu, mRlHomeCategory, mRlAddToCart;
    private BribedorTextView mTvCancelSearch, mTvHomeCustomer, mTvHomeCategory, mBtnPrice, mBtnSave;
    private ProgressBar mProbarLoading;

    // Data
    private Checkout mCurrentCheckout;

    // Service
    private ProductService mProductService;
    private CartService mCartService;
    private CheckoutService mCheckoutService;

    public HomeFragment() {

    }

    /**
     * create function
     *
     * @return HomeFragment
     */
    public static HomeFragment newInstance() {
        HomeFragment mHomeFragment = new HomeFragment();
        return mHomeFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_home, container, false);
        // initLayout looks up the toolbar views through mToolbar, so initToolBar is called ahead
        // of it.
        initToolBar(R.layout.toolbar_home);
        initLayout(mRootView);
        initValueLayout();
        initService();
        initController();
        initListener();
        initControlLayout();
        // initModel hands mProductListController to the search panel, so it has to follow
        // initController. initValue then loads products through the same controller.
        initModel();
        initValue();
        return mRootView;
    }

    @Override
    protected void initLayout(View mRootView) {
        // Layout in toolbar
        mImHomeSearch = (ImageView) mToolbar.findViewById(R.id.im_home_search);
        mImBarcode = (ImageView) mToolbar.findViewById(R.id.im_barcode);
        mRlSearchProduct = (RelativeLayout) mToolbar.findViewById(R.id.rl_search_product);
        mPanelSearchProduct = (SearchAutoCompletePanel) mToolbar.findViewById(R.id.panel_search_product);
        // The search text view is looked up inside the search panel rather than the toolbar.
        mTvSearchProduct = (SearchAutoCompleteTextView) mPanelSearchProduct.findViewById(R.id.tv_search_product);
        mTvCancelSearch = (BribedorTextView) mToolbar.findViewById(R.id.tv_cancel_search);
        mLlSearch = (LinearLayout) mToolbar.findViewById(R.id.ll_search);
        mRlHomeMenu = (RelativeLayout) mToolbar.findViewById(R.id.rl_home_menu);
        mImHomeQtyCart = (ImageView) mToolbar.findViewById(R.id.im_home_qty_cart);
        // Layout info screen
        mRlHomeCustomer = (RelativeLayout) mRootView.findViewById(R.id.rl_home_customer);
        mTvHomeCustomer = (BribedorTextView) mRootView.findViewById(R.id.tv_home_customer);
        mRlHomeCategory = (RelativeLayout) mRootView.findViewById(R.id.rl_home_category);
        mTvHomeCategory = (BribedorTextView) mRootView.findViewById(R.id.tv_home_category);
        mProductListPanel = (ProductListPanel) mRootView.findViewById(R.id.product_list_panel);
        mImAddCustomSale = (ImageView) mRootView.findViewById(R.id.im_add_custom_sale);
        mRlAddToCart = (RelativeLayout) mRootView.findViewById(R.id.rl_add_to_cart);
        mBtnPrice = (BribedorTextView) mRootView.findViewById(R.id.btn_price);
        mBtnSave = (BribedorTextView) mRootView.findViewById(R.id.btn_save);
        mProbarLoading = (ProgressBar) mRootView.findViewById(R.id.probar_loading);

    }

    @Override
    protected void initValueLayout() {
        ((MainActivity) getActivity()).isLockMenuLeft(false);
        ((MainActivity) getActivity()).isLockMenuRight(false);
        mProductListPanel.setAllowShowWarningWhileEmptyList();
        // This runs before any service exists, because filling the header needs only the selected
        // order from BribedorManager.
        mCurrentCheckout = getCurrentCheckout();
        updateViewByCheckout(mCurrentCheckout);
    }

    @Override
    protected void initService() {
        // Any failure is only printed, and the services not yet created stay null for the
        // controllers set up next.
        try {
            ServiceFactory mServiceFactory = ServiceFactory.getFactory(mBribedorContext);
            mProductService = mServiceFactory.generateProductService();
            mCartService = mServiceFactory.generateCartService();
            mCheckoutService = mServiceFactory.generateCheckoutService();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initController() {
        // Controller Home
        if (mHomeController == null) {
            mHomeController = new HomeController();
        }
        mHomeController.setBribedorContext(mBribedorContext);
        mHomeController.setCheckoutService(mCheckoutService);
        // createWapper is called after the context and service are set, and it runs again each
        // time the view is built.
        mHomeController.createWapper();

        // Controller ProductList
        if (mProductListController == null) {
            mProductListController = new ProductListController();
        }
        mProductListController.setBribedorContext(mBribedorContext);
        mProductListController.setProductService(mProductService);
        mProductListController.setCartService(mCartService);
        mProductListController.setListPanel(mProductListPanel);

    }

    @Override
    protected void initListener() {
        if (mHomeFragmentListener == null) {
            mHomeFragmentListener = new HomeFragmentListener();
        }

        // The listener must be filled before initControlLayout requests its handlers.
        mHomeFragmentListener.setContext(getActivity());
        mHomeFragmentListener.setHomeController(mHomeController);
        mHomeFragmentListener.setRlAddToCart(mRlAddToCart);
        mHomeFragmentListener.setBtnPrice(mBtnPrice);
        mHomeFragmentListener.setProgressBarLoading(mProbarLoading);
    }

    @Override
    protected void initControlLayout() {
        mRlHomeMenu.setOnClickListener(mHomeFragmentListener.getOnClickHomeMenu(getActivity()));

        // The search, cancel and barcode handlers receive the toolbar search views as arguments,
        // so these views must already be looked up.
        mImHomeSearch.setOnClickListener(
                mHomeFragmentListener.getOnClickSearchProduct(
                        mLlSearch, mRlSearchProduct, mTvSearchProduct
                ));

        mTvCancelSearch.setOnClickListener(mHomeFragmentListener.getOnClickCancelSearchProduct(mLlSearch, mRlSearchProduct, mPanelSearchProduct, mTvSearchProduct));

        mImBarcode.setOnClickListener(mHomeFragmentListener.getOnClickBarcode(getActivity(), mLlSearch, mRlSearchProduct));

        mRlHomeCustomer.setOnClickListener(mHomeFragmentListener.getOnClickCustomer());

        mRlHomeCategory.setOnClickListener(mHomeFragmentListener.getOnClickCategory());

        mImAddCustomSale.setOnClickListener(mHomeFragmentListener.getOnClickAddCustomSale());

        // Tapping the checkout bar that shows the price goes to the listener's checkout handler.
        mRlAddToCart.setOnClickListener(mHomeFragmentListener.getOnClickCheckout());
    }

    @Override
    protected void initModel() {
        // Runs before initValue, which fills this panel.
        mProductListPanel.initModel();
        mPanelSearchProduct.setListController(mProductListController);
    }

    @Override
    protected void initValue() {
        // Products already held by the reused controller are rebound to a cleared panel without a
        // new fetch. Only a null or empty list triggers doRetrieve.
        List<Product> mListProduct = mProductListController.getListItems();
        if (ListUtil.isNullOrEmpty(mListProduct)) {
            mProductListController.doRetrieve();
        } else {
            mProductListPanel.clearList();
            mProductListController.bindList(mListProduct);
        }
    }

    /**
     * get current checkout from multi order
     *
     * @return Checkout
     */
    private Checkout getCurrentCheckout() {
        // Returns the order currently selected in BribedorManager, so reading it again picks up a
        // switch to another order.
        return BribedorManager.getIntance().getSelectOrder();
    }

    /**
     * update view by checkout
     *
     * @param mCurrentCheckout Checkout
     */
    private void updateViewByCheckout(Checkout mCurrentCheckout) {
        // Assumes a non-null checkout with a non-null customer. Three parts of the screen are
        // filled from it: the quantity badge, the customer label and the formatted grand total.
        float mTotalCartQty = mCurrentCheckout.getTotalCartQty();

        setQuantityToToolbar(mTotalCartQty);

        String mCustomerName = mCurrentCheckout.getCustomer().getName();
        mTvHomeCustomer.setText(mCustomerName);

        float mGrandTotal = mCurrentCheckout.getGrandTotal();
        // The checkout bar button shows the grand total formatted as a product price.
        mBtnPrice.setText(ConfigUtil.formatPriceProduct(mGrandTotal));
    }

    /**
     * get Customer when select item and set to current order
     *
     * @param mCustomerSelectItemEvent CustomerSelectItemEvent
     */
    @Subscribe
    public void getCustomerAddToOrder(CustomerSelectItemEvent mCustomerSelectItemEvent) {
        // The name is shown at once. Then the customer is bound to the selected order, and the
        // order list is told to reload so it reflects the change.
        Customer mCustomer = mCustomerSelectItemEvent.getCustomer();
        String mCustomerName = mCustomer.getName();
        mTvHomeCustomer.setText(mCustomerName);
        BribedorManager.getIntance().bindCustomerToOrder(mCustomer);
        postEventReloadListMultiOrder();
    }

    /**
     * get productList by category from CategorySelectItemEvent post
     *
     * @param mCategorySelectItemEvent CategorySelectItemEvent
     */
    @Subscribe
    public void getProductByCategoryId(CategorySelectItemEvent mCategorySelectItemEvent) {
        // Updates the category label, loads that category's products through the list controller
        // and closes the category dialog.
        Category mCategory = mCategorySelectItemEvent.getCategory();
        int mIndexCategory = mCategorySelectItemEvent.getIndexCategory();
        // mapping category selection position with category selection of HomeFragmentListener
        mHomeFragmentListener.setCategorySelection(mIndexCategory);
        mTvHomeCategory.setText(mCategory.getName());
        mProductListController.getProductByCategoryId(mCategory);
        // The dialog is closed only after the new category's products have been requested.
        mHomeFragmentListener.hiddenDialogCategory();
    }

    /**
     * update qty and total price
     *
     * @param mCheckoutUpdateTotalPriceEvent CheckoutUpdateTotalPriceEvent
     */
    @Subscribe
    public void updateToTalPriceAndQty(CheckoutUpdateTotalPriceEvent mCheckoutUpdateTotalPriceEvent) {
        // Uses the checkout carried by the event rather than reading the selected order again, and
        // leaves mCurrentCheckout unchanged. The list is then redrawn and the custom sale dialog
        // hidden.
        Checkout mCheckout = mCheckoutUpdateTotalPriceEvent.getCheckout();
        updateViewByCheckout(mCheckout);
        mProductListPanel.notifyDataSetChanged();
        mHomeFragmentListener.hiddenDialogCustomSale();
    }

    /**
     * update view when menu right being update
     *
     * @param mMenuRightUpdateOrderEvent MenuRightUpdateOrderEvent
     */
    @Subscribe
    public void updateViewWhenMenuRightUpdateOrder(MenuRightUpdateOrderEvent mMenuRightUpdateOrderEvent){
        // Reads the selected order again, since the one changed from the right menu may differ
        // from mCurrentCheckout. Then the header, per-product cart quantities and list are
        // refreshed before the order list is asked to reload.
        mCurrentCheckout = getCurrentCheckout();
        updateViewByCheckout(mCurrentCheckout);
        mProductListController.updateQtyOnCartInProduct();
        mProductListPanel.notifyDataSetChanged();
        postEventReloadListMultiOrder();
    }

    /**
     * close dialog product
     *
     * @param mCloseDialogShowProductDetailEvent CloseDialogShowProductDetailEvent
     */
    @Subscribe
    public void closeDialogShowProductDetail(CloseDialogShowProductDetailEvent mCloseDialogShowProductDetailEvent) {
        // Refreshes the per-product cart quantities once the detail dialog is closed.
        mProductListController.closeDialogProductDetail();
        mProductListController.updateQtyOnCartInProduct();
    }

    /**
     * show scan barcode dialog fragment
     *
     * @param mShowScanBarcodeEvent ShowScanBarcodeEvent
     */
    @Subscribe
    public void showScanBarcode(ShowScanBarcodeEvent mShowScanBarcodeEvent) {
        // Opening the scan dialog is left to the listener.
        mHomeFragmentListener.showScanBarcodeDialogFragment();
    }

    /**
     * result scan barcode
     *
     * @param mResultBarcodeEvent ResultBarcodeEvent
     */
    @Subscribe
    public void resultScanBarcode(ResultBarcodeEvent mResultBarcodeEvent) {
        String mData = mResultBarcodeEvent.getData();
        // The scanned text is put in the search box and searched as if typed, so barcode lookups
        // go through the normal product search.
        mPanelSearchProduct.getAutoTextView().setText(mData);
        mPanelSearchProduct.actionSearch();
    }
    /**
     * close dialog scan barcode
     *
     * @param mFinishAddToCartEvent mFinishAddToCartEvent
     */
    @Subscribe
    public void finishAddToCart(FinishAddToCartEvent mFinishAddToCartEvent) {
        // Once an item has been added, the listener is asked to continue barcode scanning.
        mHomeFragmentListener.continueScanBarcode();
    }

    /**
     * cancel dialog product
     *
     * @param mCancelDialogProductEvent CancelDialogProductEvent
     */
    @Subscribe
    public void cancelDialogProduct(CancelDialogProductEvent mCancelDialogProductEvent) {
        // Only dismisses the product dialog. Unlike closeDialogShowProductDetail, it does not
        // refresh the cart quantities.
        mProductListController.dismissDialogShowProduct();
    }

    /**
     * post event reload list item in multi order
     */
    private void postEventReloadListMultiOrder() {
        // Posted after the selected order's customer or contents change, so subscribers of the bus
        // can reload the multi-order list.
        MultiOrderReloadListEvent mMultiOrderReloadListEvent = new MultiOrderReloadListEvent();
        BusManager.post(mMultiOrderReloadListEvent);
    }

    /**
     * show product qty in cart on toolbar
     *
     * @param mQty float
     */
    private void setQuantityToToolbar(float mQty) {
        // Draws the formatted quantity as text in a round badge filled with the app color and sets
        // it as the cart icon's image. A new drawable is built on every update.
        TextDrawable mTextDrawable = TextDrawable.builder()
                .buildRound(ConfigUtil.formatQuantity(mQty), ContextCompat.getColor(getActivity(), R.color.app_color));
        mImHomeQtyCart.setImageDrawable(mTextDrawable);
    }

}
