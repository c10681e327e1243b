/*
 * Sends work either to one shared cached thread pool or to the main looper's queue, so callers can
 * move work off the UI thread and back.
 */
package com.ads.demo.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Background and main-thread runners for the custom ad-network adapters.
 */
public class ThreadUtils {
    private static final ExecutorService sPool = Executors.newCachedThreadPool();
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    public static void runOnThreadPool(Runnable runnable) {
        sPool.execute(runnable);
    }

    public static void runOnUIThread(Runnable runnable) {
        // Posts even when called on the main thread, so the runnable runs later and never inline.
        sHandler.post(runnable);
    }
}
