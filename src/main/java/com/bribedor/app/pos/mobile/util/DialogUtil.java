package com.bribedor.app.pos.mobile.util;

import android.app.Dialog;
import android.content.Context;

import com.bribedor.app.pos.mobile.view.BribedorDialog;
import com.bribedor.app.pos.mobile.view.BribedorDialogCustom;
import com.bribedor.app.pos.mobile.view.BribedorDialogFragment;
import com.bribedor.app.pos.mobile.view.BribedorDialogLoading;
import com.bribedor.app.pos.mobile.view.BribedorDialogScanBarcode;

/**
 * Factory and state helpers for the POS dialogs
 */
public class DialogUtil {

    // create dialog
    public static BribedorDialog createDialog(Context mContext, String mTitle) {
        // The title is read once in onCreate, so changing it after the first show() has no effect
        // on a dialog that is already built.
        BribedorDialog mBribedorDialog = new BribedorDialog(mContext);
        mBribedorDialog.setDialogTitle(mTitle);
        return mBribedorDialog;
    }

    // create dialog fragment
    public static BribedorDialogFragment createDialogFragment(String mTitle) {
        // The fragment still needs setFragmentContent before it is shown. The title is applied in
        // onCreateView.
        BribedorDialogFragment mBribedorDialogFragment = new BribedorDialogFragment();
        mBribedorDialogFragment.setDialogTitle(mTitle);
        return mBribedorDialogFragment;
    }

    // create dialog fragment scan barcode
    public static BribedorDialogScanBarcode createDialogScanBarcode(String mTitle) {
        BribedorDialogScanBarcode mBribedorDialogFragment = new BribedorDialogScanBarcode();
        mBribedorDialogFragment.setDialogTitle(mTitle);
        return mBribedorDialogFragment;
    }

    // create dialog loading
    public static BribedorDialogLoading createDialogLoading(Context mContext) {
        BribedorDialogLoading mBribedorDialogLoading = new BribedorDialogLoading(mContext);
        return mBribedorDialogLoading;
    }

    // create custom dialog fragment
    public static BribedorDialogCustom createDialogProduct(String mTitle) {
        // Returns a BribedorDialogCustom. Its content fragment comes later through
        // setFragmentContent.
        BribedorDialogCustom mBribedorProductDialog = new BribedorDialogCustom();
        mBribedorProductDialog.setDialogTitle(mTitle);
        return mBribedorProductDialog;
    }

    // check show dialog fragment
    public static boolean checkShowDialogFragment(BribedorDialogFragment mBribedorDialogFragment){
        // getDialog() is null until onCreateDialog has run and after the dialog is torn down, so a
        // fragment that was never shown reports false.
        Dialog mDialog = mBribedorDialogFragment.getDialog();
        if(mDialog != null && mDialog.isShowing()){
            return true;
        }
        else{
            return false;
        }
    }

    // check show dialog fragment
    public static boolean checkShowDialogFragment(BribedorDialogScanBarcode mBribedorDialogFragment){
        // Same check as the BribedorDialogFragment overload. It returns true only while the
        // dialog exists and is on screen.
        Dialog mDialog = mBribedorDialogFragment.getDialog();
        if(mDialog != null && mDialog.isShowing()){
            return true;
        }
        else{
            return false;
        }
    }

    // check show dialog fragment product
    public static boolean checkShowDialogFragment(BribedorDialogCustom mBribedorDialogFragment){
        // Same check for the custom dialog. A fragment that was never shown reports false.
        Dialog mDialog = mBribedorDialogFragment.getDialog();
        if(mDialog != null && mDialog.isShowing()){
            return true;
        }
        else{
            return false;
        }
    }
}
