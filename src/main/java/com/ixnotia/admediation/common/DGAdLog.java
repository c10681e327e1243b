package com.ixnotia.admediation.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * Log of the ad mediation, with String.format style messages.
 */
public class DGAdLog {
    private static final String TAG = "DGAdMediation";

    public static void v(String format, Object... args) {
        Log.v(TAG, format(format, args));
    }

    public static void d(String format, Object... args) {
        Log.d(TAG, format(format, args));
    }

    public static void i(String format, Object... args) {
        Log.i(TAG, format(format, args));
    }

    public static void e(String format, Object... args) {
        Log.e(TAG, format(format, args));
    }

    /**
     * True for a release build (not debuggable), where bulky debug output is left out.
     */
    public static boolean isProductionEnvironment() {
        Context context = DGAdUtils.getContext();
        // With no context set yet, the build counts as production.
        return context == null
                || (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0;
    }

    // A message without arguments is taken as it is, so a '%' in it does no harm.
    private static String format(String format, Object... args) {
        // A null format is logged as the text "null" instead of throwing.
        if (format == null || args == null || args.length == 0) {
            return String.valueOf(format);
        }
        // With arguments, the pattern must be valid; a bad one throws from String.format here.
        return String.format(format, args);
    }
}
