package com.bribedor.app.pos.mobile.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bribedor.app.pos.mobile.event.ResultBarcodeEvent;
import com.bribedor.app.pos.mobile.manager.BusManager;
import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * Camera barcode scanner. The camera runs while the fragment is resumed; each decoded barcode is
 * posted as a ResultBarcodeEvent and the preview then waits for resumeCameraPreview.
 */
public class ScanBarcodeFragment extends AbstractFragment implements ZXingScannerView.ResultHandler {

    private ZXingScannerView mScannerView;

    public static ScanBarcodeFragment newInstance() {
        return new ScanBarcodeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mScannerView = new ZXingScannerView(getActivity());
        mRootView = mScannerView;
        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        mScannerView.setResultHandler(this);
        mScannerView.startCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        mScannerView.stopCamera();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mScannerView = null;
    }

    @Override
    public void handleResult(Result result) {
        BusManager.post(new ResultBarcodeEvent(result.getText()));
    }

    /**
     * Scans again; does nothing while the scanner is not shown.
     */
    public void resumeCameraPreview() {
        if (mScannerView != null) {
            mScannerView.resumeCameraPreview(this);
        }
    }
}
