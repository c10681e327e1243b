package com.cocos2d.melteno.template;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Calendar;

/**
 * The app's context, the game's activity and the main thread, for the game-facing helpers.
 */
public class Utils {
    private static Context sContext;
    private static Activity sActivity;
    private static String sPlayAdId;
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    public static void setContext(Context context) {
        sContext = context;
    }

    /**
     * The application context once set; before that, the activity's.
     */
    public static Context getContext() {
        // Before setContext, callers get the activity's application context. With neither set, the
        // result is null.
        if (sContext == null && sActivity != null) {
            return sActivity.getApplicationContext();
        }
        return sContext;
    }

    public static void setActivity(Activity activity) {
        sActivity = activity;
    }

    public static Activity getActivity() {
        return sActivity;
    }

    /** A handler of the main thread. */
    public static Handler getHandler() {
        return sHandler;
    }

    /**
     * Runs on the main thread: at once when called there, else posted.
     */
    public static void run(Runnable runnable) {
        // On the main thread the runnable runs inline, keeping its order with the caller's code.
        // From any other thread it waits for the next loop pass.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            sHandler.post(runnable);
        }
    }

    /** The advertising id read at start (may be null or empty). */
    public static void setPlayAdId(String playAdId) {
        sPlayAdId = playAdId;
    }

    /**
     * The position of value in array, or -1.
     */
    public static int indexOf(String[] array, String value) {
        for (int i = 0; i < array.length; i++) {
            // The match is null-aware: a null value finds the first null entry. A null array
            // throws.
            if (array[i] == null ? value == null : array[i].equals(value)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Calendar days (local time) from start to end: 0 on the same day, 1 on the next day, ...
     */
    public static int getDurationDays(long startMillis, long endMillis) {
        // Example: 23:00 on one day to 01:00 on the next gives 1, though only two hours pass. An
        // end before the start gives a negative count.
        long diff = startOfDay(endMillis) - startOfDay(startMillis);
        // Rounded, so a day of 23 or 25 hours (daylight saving) still counts as one.
        return (int) Math.round(diff / (24 * 3600 * 1000.0));
    }

    private static long startOfDay(long millis) {
        // Uses the default time zone, so day boundaries follow the device's local time.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }
}
