package com.ixnotia.admediation.common;

import android.os.Looper;

/**
 * Checks of the ad mediation's own assumptions. A failed check is logged with its stack; it never
 * stops the app.
 */
public class DGAdAssert {
    public static void checkState(boolean expression) {
        checkState(expression, "illegal state");
    }

    /**
     * Logs instead of throwing, so a broken assumption costs a log line with its stack, not a
     * crash.
     */
    public static void checkState(boolean expression, String message) {
        if (!expression) {
            DGAdLog.e("checkState failed: %s\n%s", message,
                    android.util.Log.getStackTraceString(new IllegalStateException(message)));
        }
    }

    /**
     * Compares loopers, so a thread with no looper (null) fails the check too.
     */
    public static void checkUiThread() {
        checkState(Looper.myLooper() == Looper.getMainLooper(), "not on the UI thread");
    }
}
