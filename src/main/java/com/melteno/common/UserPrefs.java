package com.melteno.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The library's own preferences file; it needs AppContext.onCreate first.
 */
public final class UserPrefs {

    private static final String NAME = "com.melteno.common.UserPrefs";

    private UserPrefs() {
    }

    public static SharedPreferences getSharedPreferences() {
        // Looked up on each call; Android keeps one instance per file name, so calls after the
        // first load are cheap.
        return AppContext.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getStringForKey(String key, String defaultValue) {
        return getSharedPreferences().getString(key, defaultValue);
    }

    /**
     * A null value removes the key.
     */
    public static void setStringForKey(String key, String value) {
        // apply writes to disk in the background, while the new value can be read at once.
        getSharedPreferences().edit().putString(key, value).apply();
    }
}
