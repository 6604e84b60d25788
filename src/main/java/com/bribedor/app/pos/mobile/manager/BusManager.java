package com.bribedor.app.pos.mobile.manager;

import com.squareup.otto.Bus;

/**
 * The app's single event bus. Events are posted and delivered on the main thread.
 */
public class BusManager {
    private static final Bus sBus = new Bus();

    public static void register(Object object) {
        sBus.register(object);
    }

    public static void unregister(Object object) {
        sBus.unregister(object);
    }

    public static void post(Object event) {
        sBus.post(event);
    }
}
