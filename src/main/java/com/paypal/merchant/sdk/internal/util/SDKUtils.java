/*
 * Wraps private SharedPreferences files of the SDK's context. Each call opens the file again by
 * name. The getters fall back to null or false when a key is absent, and there is a setter for
 * booleans only.
 */
package com.paypal.merchant.sdk.internal.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.paypal.merchant.sdk.internal.SDKCore;

/**
 * Reads and writes the SDK's private SharedPreferences files.
 */
public final class SDKUtils {

    private SDKUtils() {
    }

    /**
     * Null when the key is absent.
     */
    public static String getStringPreference(String prefsFile, String key) {
        return getPreferences(prefsFile).getString(key, null);
    }

    /**
     * False when the key is absent.
     */
    public static boolean getBooleanPreference(String prefsFile, String key) {
        return getPreferences(prefsFile).getBoolean(key, false);
    }

    public static void setPreference(String prefsFile, String key, boolean value) {
        SharedPreferences.Editor editor = getPreferences(prefsFile).edit();
        editor.putBoolean(key, value);
        // commit writes synchronously on the calling thread before returning.
        editor.commit();
    }

    private static SharedPreferences getPreferences(String prefsFile) {
        // MODE_PRIVATE limits each file to this app's own user id.
        return SDKCore.getContext().getSharedPreferences(prefsFile, Context.MODE_PRIVATE);
    }
}
