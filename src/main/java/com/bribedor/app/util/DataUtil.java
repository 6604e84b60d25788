/*
 * Saves and reads strings in one private SharedPreferences file with a fixed name, so every caller
 * sees the same entries; the public keys name the remembered login domain and username.
 */
package com.bribedor.app.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Strings kept in the app's preferences.
 */
public class DataUtil {
    public static final String LOGIN_DOMAIN = "login_domain";
    public static final String LOGIN_USERNAME = "login_username";

    private static final String PREFERENCES_NAME = "bribedor_pos";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static void saveDataStringToPreferences(Context context, String key, String value) {
        // apply shows the value to later reads at once and writes it to disk in the background.
        getPreferences(context).edit().putString(key, value).apply();
    }

    /**
     * The saved string, or "" when none was saved.
     */
    public static String getDataStringToPreferences(Context context, String key) {
        return getPreferences(context).getString(key, "");
    }
}
