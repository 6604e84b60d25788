/*
 * Shows the detail of a product passed in the fragment arguments and starts loading its options.
 * The arguments give the product and a flag for whether details are shown, and that flag goes to
 * both the detail panel and the listener. The cart and product option services are built and
 * handed to a ProductDetailController. The listener receives that controller, the panel and the
 * loading views. Last, the panel gets the child fragment manager and the controller is asked to
 * load options for the product.
 */
package com.bribedor.app.pos.mobile.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bribedor.app.lib.model.catalog.Product;
import com.bribedor.app.lib.service.ServiceFactory;
import com.bribedor.app.lib.service.catalog.ProductOptionService;
import com.bribedor.app.lib.service.checkout.CartService;
import com.bribedor.app.pos.mobile.R;
import com.bribedor.app.pos.mobile.controller.ProductDetailController;
import com.bribedor.app.pos.mobile.controller.ProductListController;
import com.bribedor.app.pos.mobile.listener.ProductFragmentListener;
import com.bribedor.app.pos.mobile.panel.ProductDetailPanel;

public class ProductFragment extends AbstractFragment {

    private CartService mCartService;
    private ProductOptionService mProductOptionService;

    private ProductDetailPanel mProductDetailPanel;
    private ProductDetailController mProductDetailController;
    private ProductFragmentListener mProductFragmentListener;

    /**
     * Stays false, and mProduct stays null, when the fragment has no arguments.
     */
    private boolean isShowProductDetail;
    private Product mProduct;

    private View mVLoading;
    private RelativeLayout mRlLoading;

    public static ProductFragment newInstance() {
        ProductFragment mProductFragment = new ProductFragment();
        return mProductFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_product, container, false);
        initLayout(mRootView);
        initValueLayout();
        initService();
        initController();
        initListener();
        initControlLayout();
        initModel();
        initValue();
        return mRootView;
    }

    @Override
    protected void initLayout(View mRootView) {
        mProductDetailPanel = (ProductDetailPanel) mRootView.findViewById(R.id.product_detail_panel);
        mVLoading = mRootView.findViewById(R.id.v_loading);
        mRlLoading = (RelativeLayout) mRootView.findViewById(R.id.rl_loading);
    }

    @Override
    protected void initValueLayout() {
        Bundle mBundle = getArguments();
        if (mBundle != null) {
            mProduct = mBundle.getParcelable(ProductListController.PRODUCT_ARGUMENT);
            isShowProductDetail = mBundle.getBoolean(ProductListController.SHOW_PRODUCT_DETAIL_ARGUMENT);
        }

        mProductDetailPanel.setShowProductDetail(isShowProductDetail);

        // In Android a null click listener still marks the view clickable. The loading overlay
        // therefore takes touches instead of letting them reach the views underneath it.
        mRlLoading.setOnClickListener(null);
    }

    @Override
    protected void initService() {
        // If either service fails to build, the stack trace is printed and that service stays
        // null. It is still passed to the controller.
        try {
            ServiceFactory mServiceFactory = ServiceFactory.getFactory(mBribedorContext);
            mCartService = mServiceFactory.generateCartService();
            mProductOptionService = mServiceFactory.generateProductOptionService();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initController() {
        // An existing controller is reused, so a recreated view gives the same controller the
        // current context and services.
        if (mProductDetailController == null) {
            mProductDetailController = new ProductDetailController();
        }
        mProductDetailController.setBribedorContext(mBribedorContext);
        mProductDetailController.setCartService(mCartService);
        mProductDetailController.setProductOptionService(mProductOptionService);
        // createWapper runs only after the context and both services are set.
        mProductDetailController.createWapper();
    }

    @Override
    protected void initListener() {
        if (mProductFragmentListener == null) {
            mProductFragmentListener = new ProductFragmentListener();
        }
        mProductFragmentListener.setContext(getActivity());
        mProductFragmentListener.setProductDetailController(mProductDetailController);
        // The flag is read in initValueLayout, so that step must run before this one.
        mProductFragmentListener.setShowProductDetail(isShowProductDetail);
        mProductFragmentListener.setProductDetailPanel(mProductDetailPanel);
        mProductFragmentListener.setVLoading(mVLoading);
        mProductFragmentListener.setRlLoading(mRlLoading);
    }

    @Override
    protected void initModel() {

    }

    /**
     * The panel's initValue runs here, before the fragment's initValue gives the panel its
     * fragment manager.
     */
    @Override
    protected void initControlLayout() {
        mProductDetailPanel.initValue();
    }

    @Override
    protected void initValue() {
        mProductDetailPanel.setFragmentManager(getChildFragmentManager());
        // Loading starts only after the panel has the child fragment manager. mProduct is null
        // here if the fragment had no arguments.
        mProductDetailController.doInputLoadProductOption(mProduct);
    }
}
