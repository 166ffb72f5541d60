/*
 * Wraps one shared SharedPreferences file, named "xzy" and opened in private mode, in static typed
 * getters and setters. init must run before any get or put; until then the static field is null
 * and every call throws NullPointerException. The one-argument getters fall back to "", 0, 0.0f or
 * false when the key is absent. KEY_FLAG_NEW_SHARE and KEY_ACCOUNT are key names for callers to
 * pass in.
 */
package com.jalnefen.base_util.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreferenceUtil {
    /**
     * The field is set only by init; calling init again replaces it with a handle for the same
     * file.
     */
    private static SharedPreferences sharedPreferences;

    public static final String KEY_FLAG_NEW_SHARE = "flag_new_share";
    public static final String KEY_ACCOUNT = "account";

    public static void init(Context context) {
        sharedPreferences = context.getSharedPreferences("xzy",
                Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defString) {
        return sharedPreferences.getString(key, defString);
    }

    public static String getString(String key) {
        return getString(key, "");
    }

    public static void putString(String key, String value) {
        SharedPreferences.Editor localEditor = sharedPreferences.edit();
        localEditor.putString(key, value);
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // following get already sees the new value.
        localEditor.apply();
    }

    public static int getInt(String key, int defValue) {
        // SharedPreferences throws ClassCastException if the key holds a value of a different
        // type, for example one stored through putString.
        return sharedPreferences.getInt(key, defValue);
    }

    public static int getInt(String key) {
        return getInt(key, 0);
    }

    public static void putInt(String key, int value) {
        SharedPreferences.Editor localEditor = sharedPreferences.edit();
        localEditor.putInt(key, value);
        localEditor.apply();
    }

    public static float getFloat(String key, float defValue) {
        return sharedPreferences.getFloat(key, defValue);
    }

    public static float getFloat(String key) {
        return getFloat(key, 0.0f);
    }

    public static void putFloat(String key, float value) {
        SharedPreferences.Editor localEditor = sharedPreferences.edit();
        localEditor.putFloat(key, value);
        localEditor.apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return sharedPreferences.getBoolean(key, defValue);
    }

    public static boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public static void putBoolean(String key, boolean value) {
        SharedPreferences.Editor localEditor = sharedPreferences.edit();
        localEditor.putBoolean(key, value);
        localEditor.apply();
    }
}
