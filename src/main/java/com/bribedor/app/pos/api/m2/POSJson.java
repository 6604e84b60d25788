package com.bribedor.app.pos.api.m2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request bodies.
 */
class POSJson {

    /**
     * An object of the given name, value pairs; a null value is written as JSON null.
     */
    static JSONObject object(Object... namesAndValues) {
        JSONObject object = new JSONObject();
        try {
            for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
                Object value = namesAndValues[i + 1];
                object.put((String) namesAndValues[i], value == null ? JSONObject.NULL : value);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return object;
    }
}
