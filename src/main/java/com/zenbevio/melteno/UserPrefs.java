package com.zenbevio.melteno;

import android.content.Context;
import android.content.SharedPreferences;

import com.cocos2d.melteno.template.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The game shell's preferences file, opened through the context given to Utils.setContext.
 */
public final class UserPrefs {

    private static final String NAME = "com.zenbevio.melteno.UserPrefs";
    /**
     * Suffix of the key that keeps the local date (yyyyMMdd) a daily counter belongs to.
     */
    private static final String DAY_SUFFIX = "_day";

    private UserPrefs() {
    }

    /**
     * The file is opened again on every call. Utils.setContext must have run before any read or
     * write.
     */
    private static SharedPreferences getSharedPreferences() {
        return Utils.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static boolean contains(String key) {
        return getSharedPreferences().contains(key);
    }

    public static boolean getBoolForKey(String key, boolean defaultValue) {
        return getSharedPreferences().getBoolean(key, defaultValue);
    }

    /**
     * Every setter uses apply(). The change is seen by reads at once and is written to disk in the
     * background.
     */
    public static void setBoolForKey(String key, boolean value) {
        getSharedPreferences().edit().putBoolean(key, value).apply();
    }

    public static String getStringForKey(String key, String defaultValue) {
        return getSharedPreferences().getString(key, defaultValue);
    }

    public static void setStringForKey(String key, String value) {
        getSharedPreferences().edit().putString(key, value).apply();
    }

    public static int getIntegerForKey(String key, int defaultValue) {
        return getSharedPreferences().getInt(key, defaultValue);
    }

    public static void setIntegerForKey(String key, int value) {
        getSharedPreferences().edit().putInt(key, value).apply();
    }

    public static long getLongForKey(String key, long defaultValue) {
        return getSharedPreferences().getLong(key, defaultValue);
    }

    public static void setLongForKey(String key, long value) {
        getSharedPreferences().edit().putLong(key, value).apply();
    }

    public static float getFloatForKey(String key, float defaultValue) {
        return getSharedPreferences().getFloat(key, defaultValue);
    }

    public static void setFloatForKey(String key, float value) {
        getSharedPreferences().edit().putFloat(key, value).apply();
    }

    /**
     * Doubles are kept as the bits of a long, since SharedPreferences has no double.
     */
    public static double getDoubleForKey(String key, double defaultValue) {
        SharedPreferences prefs = getSharedPreferences();
        // Without this check an absent key would read as longBitsToDouble(0), which is 0.0,
        // instead of defaultValue.
        if (!prefs.contains(key)) {
            return defaultValue;
        }
        return Double.longBitsToDouble(prefs.getLong(key, 0));
    }

    public static void setDoubleForKey(String key, double value) {
        // Raw bits are kept, so every value, NaN payloads included, comes back bit for bit.
        getSharedPreferences().edit().putLong(key, Double.doubleToRawLongBits(value)).apply();
    }

    /**
     * Today's count under key, or defaultValue when nothing was counted today (local date).
     */
    public static int getIntegerForKeyDaily(String key, int defaultValue) {
        SharedPreferences prefs = getSharedPreferences();
        // A missing stamp or another day's stamp means the stored count is not today's. A count
        // stored yesterday reads as defaultValue today.
        if (!today().equals(prefs.getString(key + DAY_SUFFIX, null))) {
            return defaultValue;
        }
        return prefs.getInt(key, defaultValue);
    }

    /**
     * Adds value to today's count under key; the first add of a day starts again from 0.
     */
    public static void addIntegerForKeyDaily(String key, int value) {
        // This reads through the daily getter, so another day's count is taken as 0. The stamp and
        // the count go in one edit, so they are written together.
        int count = getIntegerForKeyDaily(key, 0) + value;
        getSharedPreferences().edit().putString(key + DAY_SUFFIX, today()).putInt(key, count).apply();
    }

    private static String today() {
        // Locale.US keeps the digits ASCII, so stamps compare equal under any device locale. The
        // device time zone decides when the day changes.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }
}
