/*
 * Drives the home screen's actions: the search bar, barcode scanning behind the camera permission,
 * the category and custom-sale dialogs, customer and cart navigation, checkout, and the
 * add-to-cart loading state. Each of the three dialogs and its content fragment is created lazily
 * on first show and then reused. Each show is skipped when the dialog helper reports it as already
 * showing. Checkout reaches the controller only when the selected order has cart items.
 * setHomeController registers this object on the controller, and the view setters must run before
 * showProgessBarLoading is used.
 */
package com.bribedor.app.pos.mobile.listener;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bribedor.app.lib.listener.AbstractListener;
import com.bribedor.app.lib.model.checkout.Checkout;
import com.bribedor.app.lib.model.checkout.cart.CartItem;
import com.bribedor.app.lib.panel.SearchAutoCompletePanel;
import com.bribedor.app.lib.view.SearchAutoCompleteTextView;
import com.bribedor.app.pos.mobile.R;
import com.bribedor.app.pos.mobile.activity.MainActivity;
import com.bribedor.app.pos.mobile.controller.HomeController;
import com.bribedor.app.pos.mobile.fragment.CartFragment;
import com.bribedor.app.pos.mobile.fragment.CategoryFragment;
import com.bribedor.app.pos.mobile.fragment.CustomSaleFragment;
import com.bribedor.app.pos.mobile.fragment.CustomerFragment;
import com.bribedor.app.pos.mobile.fragment.ScanBarcodeFragment;
import com.bribedor.app.pos.mobile.manager.BribedorManager;
import com.bribedor.app.pos.mobile.view.BribedorDialogFragment;
import com.bribedor.app.pos.mobile.view.BribedorDialogScanBarcode;
import com.bribedor.app.util.AnimationView;
import com.bribedor.app.util.DialogUtil;
import com.bribedor.app.util.ListUtil;
import com.bribedor.app.view.BribedorTextView;

import java.util.List;

public class HomeFragmentListener extends AbstractListener {
    private HomeController mHomeController;
    private BribedorDialogScanBarcode mScanBarcodeDialog;
    private BribedorDialogFragment mCategoryDialog;
    private BribedorDialogFragment mCustomSaleDialog;
    private CategoryFragment mCategoryFragment;
    private ScanBarcodeFragment mScanBarcodeFragment;
    private CustomSaleFragment mCustomSaleFragment;
    private RelativeLayout mRlAddToCart;
    private BribedorTextView mBtnPrice;
    private ProgressBar mProbarLoading;
    /**
     * Tags under which each dialog is added to the FragmentManager.
     */
    private final String SCAN_BARCODE_DIALOG_FRAGMENT_TAG = "scan_barcode_dialog_fragment_tag";
    private final String CATEGORY_DIALOG_FRAGMENT_TAG = "category_dialog_fragment_tag";
    private final String CUSTOM_SALE_DIALOG_FRAGMENT_TAG = "custom_sale_dialog_fragment_tag";
    /**
     * Category index pushed into the category fragment every time its dialog is shown. It starts
     * at 0.
     */
    private int mCategorySelection = 0;

    /**
     * Also registers this object on the controller.
     */
    public void setHomeController(HomeController mHomeController) {
        this.mHomeController = mHomeController;
        this.mHomeController.setListener(this);
    }

    public void setCategorySelection(int mCategorySelection) {
        this.mCategorySelection = mCategorySelection;
    }

    public void setRlAddToCart(RelativeLayout mRlAddToCart) {
        this.mRlAddToCart = mRlAddToCart;
    }

    public void setBtnPrice(BribedorTextView mBtnPrice) {
        this.mBtnPrice = mBtnPrice;
    }

    public void setProgressBarLoading(ProgressBar mProbarLoading) {
        this.mProbarLoading = mProbarLoading;
    }

    /**
     * The activity is cast to MainActivity, so any other Activity type throws ClassCastException
     * when clicked.
     */
    public View.OnClickListener getOnClickHomeMenu(final Activity mActivity) {
        View.OnClickListener onClickHomeMenu = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) mActivity).actionShowMenu();

            }
        };
        return onClickHomeMenu;
    }

    /**
     * Swaps the collapsed bar for the search panel, then focuses the text view and opens the soft
     * keyboard.
     */
    public View.OnClickListener getOnClickSearchProduct(final LinearLayout mLlSearch, final RelativeLayout mRlSearchProduct, final SearchAutoCompleteTextView mTvSearchProduct) {
        View.OnClickListener onClickSearchProduct = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLlSearch.setVisibility(View.GONE);
                mRlSearchProduct.setVisibility(View.VISIBLE);
                mTvSearchProduct.requestFocus();
                AnimationView.showKeyboard(mTvSearchProduct);
            }
        };
        return onClickSearchProduct;
    }

    /**
     * The search panel is shown before the permission check, whatever its result. With CAMERA
     * granted the scanner dialog opens. Otherwise the permission is requested with
     * MainActivity.REQUEST_PERMISSON_CAMERA, only on API 23 and above because
     * Activity.requestPermissions exists only from that level. Below 23 without the grant, nothing
     * more happens.
     */
    public View.OnClickListener getOnClickBarcode(final Activity mActivity, final LinearLayout mLlSearch, final RelativeLayout mRlSearchProduct) {
        View.OnClickListener onClickBarcode = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLlSearch.setVisibility(View.GONE);
                mRlSearchProduct.setVisibility(View.VISIBLE);
                String mCameraPermission = Manifest.permission.CAMERA;
                int mPermissionCheck = ContextCompat.checkSelfPermission(mContext, mCameraPermission);
                if (mPermissionCheck == PackageManager.PERMISSION_GRANTED) {
                    showScanBarcodeDialogFragment();
                } else {
                    if (Build.VERSION.SDK_INT >= 23) {
                        mActivity.requestPermissions(new String[]{mCameraPermission}, MainActivity.REQUEST_PERMISSON_CAMERA);
                    }
                }
            }
        };
        return onClickBarcode;
    }

    /**
     * Used as the scanner dialog's apply button. It restarts the camera preview for another scan.
     */
    public View.OnClickListener getOnClickContinueBarcode() {
        View.OnClickListener onClickContinueBarcode = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                continueScanBarcode();
            }
        };
        return onClickContinueBarcode;
    }

    /**
     * Restores the collapsed search bar, cancels the search panel's results and hides the
     * keyboard.
     */
    public View.OnClickListener getOnClickCancelSearchProduct(final LinearLayout mLlSearch, final RelativeLayout mRlSearchProduct, final SearchAutoCompletePanel mPanelSearchProduct, final SearchAutoCompleteTextView mTvSearchProduct) {
        View.OnClickListener onClickCancelSearchProduct = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLlSearch.setVisibility(View.VISIBLE);
                mRlSearchProduct.setVisibility(View.GONE);
                mPanelSearchProduct.actionCancelSearchView();
                AnimationView.hiddenKeyboard(mTvSearchProduct);
            }
        };
        return onClickCancelSearchProduct;
    }

    /**
     * A new CustomerFragment is built on each click and pushed without a transition animation.
     */
    public View.OnClickListener getOnClickCustomer() {
        View.OnClickListener onClickCustomer = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CustomerFragment mCustomerFragment = CustomerFragment.newInstance();
                BribedorManager.getIntance().addNextFragmentNoAnimation(mCustomerFragment);
            }
        };
        return onClickCustomer;
    }

    public View.OnClickListener getOnClickCategory() {
        View.OnClickListener onClickCategory = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCategoryDialogFragment();
            }
        };
        return onClickCategory;
    }

    public View.OnClickListener getOnClickAddCustomSale() {
        View.OnClickListener onClickCustomSale = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCustomSaleDialogFragment();
            }
        };
        return onClickCustomSale;
    }

    /**
     * mCustomSaleFragment is non-null when this fires, because this listener is attached only in
     * showCustomSaleDialogFragment after the fragment is created.
     */
    public View.OnClickListener getOnSaveCustomSale() {
        View.OnClickListener onSaveCustomSale = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCustomSaleFragment.addCustomerToOrder();
            }
        };
        return onSaveCustomSale;
    }

    /**
     * A null or empty cart on the selected order shows err_checkout_add_item in a confirm dialog
     * instead of calling the controller.
     */
    public View.OnClickListener getOnClickCheckout() {
        View.OnClickListener onClickCheckout = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Checkout mCheckout = BribedorManager.getIntance().getSelectOrder();
                List<CartItem> mListCartItem = mCheckout.getCartItem();
                if (!ListUtil.isNullOrEmpty(mListCartItem)) {
                    mHomeController.doInputSaveCart();
                } else {
                    String mMessage = mContext.getString(R.string.err_checkout_add_item);
                    DialogUtil.confirm(mContext, mMessage, R.string.ok);
                }
            }
        };
        return onClickCheckout;
    }

    /**
     * The title, icon, content fragment and apply listener are set only when the dialog is first
     * built. Later calls reuse that same dialog and fragment.
     */
    public void showScanBarcodeDialogFragment() {
        if (mScanBarcodeFragment == null)
            mScanBarcodeFragment = ScanBarcodeFragment.newInstance();
        if (mScanBarcodeDialog == null) {
            mScanBarcodeDialog = com.bribedor.app.pos.mobile.util.DialogUtil.createDialogScanBarcode(mContext.getString(R.string.scan_barcode));
            mScanBarcodeDialog.setIconApply(R.drawable.home_ic_barcode);
            mScanBarcodeDialog.setFragmentContent(mScanBarcodeFragment);
            mScanBarcodeDialog.setOnClickApply(getOnClickContinueBarcode());
        }
        FragmentManager mFragmentManager = BribedorManager.getIntance().getFragmentManager();
        // show is skipped when checkShowDialogFragment returns true, so repeated clicks do not add
        // the same dialog again.
        if (!com.bribedor.app.pos.mobile.util.DialogUtil.checkShowDialogFragment(mScanBarcodeDialog))
            mScanBarcodeDialog.show(mFragmentManager, SCAN_BARCODE_DIALOG_FRAGMENT_TAG);
    }

    /**
     * Does nothing if the scanner fragment was never created.
     */
    public void continueScanBarcode() {
        if (mScanBarcodeFragment != null)
            mScanBarcodeFragment.resumeCameraPreview();
    }

    /**
     * The selection index is sent on every call, even when the dialog is reused, so the fragment
     * sees the latest value from setCategorySelection.
     */
    private void showCategoryDialogFragment() {
        if (mCategoryFragment == null)
            mCategoryFragment = CategoryFragment.newInstance();
        if (mCategoryDialog == null) {
            mCategoryDialog = com.bribedor.app.pos.mobile.util.DialogUtil.createDialogFragment(mContext.getString(R.string.category));
            mCategoryDialog.setFragmentContent(mCategoryFragment);
        }
        sendIndexToCategoryFragment(mCategorySelection);
        FragmentManager mFragmentManager = BribedorManager.getIntance().getFragmentManager();
        if (!com.bribedor.app.pos.mobile.util.DialogUtil.checkShowDialogFragment(mCategoryDialog))
            mCategoryDialog.show(mFragmentManager, CATEGORY_DIALOG_FRAGMENT_TAG);
    }

    private void sendIndexToCategoryFragment(int mPosition) {
        if (mCategoryFragment != null) {
            mCategoryFragment.indexSelectCategory(mPosition);
        }
    }

    /**
     * Does nothing when the category dialog was never created.
     */
    public void hiddenDialogCategory() {
        if (mCategoryDialog != null) {
            mCategoryDialog.dismiss();
        }
    }

    private void showCustomSaleDialogFragment() {
        if (mCustomSaleFragment == null)
            mCustomSaleFragment = CustomSaleFragment.newInstance();
        if (mCustomSaleDialog == null) {
            mCustomSaleDialog = com.bribedor.app.pos.mobile.util.DialogUtil.createDialogFragment(mContext.getString(R.string.custom_sale));
            mCustomSaleDialog.setIconCancel(R.drawable.custome_sale_ic_cancel);
            mCustomSaleDialog.setIconApply(R.drawable.custom_sale_ic_apply);
            mCustomSaleDialog.setFragmentContent(mCustomSaleFragment);
            mCustomSaleDialog.setOnClickApply(getOnSaveCustomSale());
        }
        FragmentManager mFragmentManager = BribedorManager.getIntance().getFragmentManager();
        if (!com.bribedor.app.pos.mobile.util.DialogUtil.checkShowDialogFragment(mCustomSaleDialog))
            mCustomSaleDialog.show(mFragmentManager, CUSTOM_SALE_DIALOG_FRAGMENT_TAG);
    }

    /**
     * Does nothing when the custom-sale dialog was never created.
     */
    public void hiddenDialogCustomSale() {
        if (mCustomSaleDialog != null) {
            mCustomSaleDialog.dismiss();
        }
    }

    /**
     * A new CartFragment is pushed with the animated transition, unlike the customer screen.
     */
    public void navigationToCartFragment() {
        CartFragment mCartFragment = CartFragment.newInstance();
        BribedorManager.getIntance().addNextFragment(mCartFragment);
    }

    /**
     * While loading, the add-to-cart area is disabled and the price text is replaced by the
     * progress bar. Passing false restores both.
     */
    public void showProgessBarLoading(boolean isShow) {
        mRlAddToCart.setEnabled(!isShow);
        mBtnPrice.setVisibility(isShow ? View.GONE : View.VISIBLE);
        mProbarLoading.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }
}
