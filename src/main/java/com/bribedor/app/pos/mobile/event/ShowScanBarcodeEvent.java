/*
 * Holds no state; only its type tells it apart from other objects.
 */
package com.bribedor.app.pos.mobile.event;

/**
 * ShowScanBarcodeEvent
 */
public class ShowScanBarcodeEvent {
    public ShowScanBarcodeEvent() {
    }
}
