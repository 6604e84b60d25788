package com.bribedor.app.pos.mobile.event;

/**
 * ResultBarcodeEvent: the text of a scanned barcode.
 */
public class ResultBarcodeEvent {
    private String mData;

    public ResultBarcodeEvent(String mData) {
        this.mData = mData;
    }

    public String getData() {
        return mData;
    }
}
