/*
 * Holds no state; only its type tells it apart from other objects.
 */
package com.bribedor.app.pos.mobile.event;

/**
 * CancelDialogProductEvent
 */
public class CancelDialogProductEvent {
    public CancelDialogProductEvent() {
    }
}
