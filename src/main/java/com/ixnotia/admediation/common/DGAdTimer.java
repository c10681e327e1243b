package com.ixnotia.admediation.common;

import android.os.Handler;
import android.os.Looper;

/**
 * A timer on the main thread: runs its task once, or again and again, every interval after it was
 * scheduled, until invalidated.
 */
public class DGAdTimer {
    public interface TimerRunnable {
        void run(DGAdTimer timer);
    }

    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    private final TimerRunnable mTask;
    private final long mInterval;
    private final boolean mRepeat;
    private boolean mValid = true;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (!mValid) {
                return;
            }
            if (mRepeat) {
                // Reposted before the task runs, so the task can cancel the next run with
                // invalidate(). The interval counts from this tick, not from the end of the task.
                sHandler.postDelayed(this, mInterval);
            } else {
                // A one-shot timer is spent before its task runs, so calling scheduleNow() from
                // the task does nothing.
                mValid = false;
            }
            mTask.run(DGAdTimer.this);
        }
    };

    public DGAdTimer(TimerRunnable task, long intervalMs, boolean repeat) {
        mTask = task;
        mInterval = intervalMs;
        mRepeat = repeat;
    }

    /**
     * Starts counting the interval from now; a pending run is moved, not doubled.
     */
    public void scheduleNow() {
        // An invalidated timer, or a one-shot timer that has fired, cannot be restarted.
        if (!mValid) {
            return;
        }
        sHandler.removeCallbacks(mTick);
        sHandler.postDelayed(mTick, mInterval);
    }

    /**
     * Stops the timer for good, also from inside its own task.
     */
    public void invalidate() {
        mValid = false;
        sHandler.removeCallbacks(mTick);
    }
}
