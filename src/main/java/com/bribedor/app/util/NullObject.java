/*
 * A single stateless shared instance answers whether a reference is null.
 */
package com.bribedor.app.util;

/**
 * Tells whether a value is missing.
 */
public class NullObject {
    private static final NullObject INSTANCE = new NullObject();

    public static NullObject getInstance() {
        return INSTANCE;
    }

    public boolean isNullObject(Object object) {
        return object == null;
    }
}
