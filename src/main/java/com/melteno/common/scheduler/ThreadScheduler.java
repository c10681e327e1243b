package com.melteno.common.scheduler;

/**
 * Runs work off the caller's thread.
 */
public interface ThreadScheduler {

    void submit(Runnable runnable);

    /**
     * delayMillis is how long to wait, in milliseconds, before the runnable runs.
     */
    void schedule(Runnable runnable, long delayMillis);
}
