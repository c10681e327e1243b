package com.melteno.common.scheduler;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs its tasks one at a time, in the order they become due, on one named thread that ends
 * after a while without work and is started again by the next task.
 */
public class SingleThreadCachedScheduler implements ThreadScheduler {

    private static final long KEEP_ALIVE_SECONDS = 60;

    private final ScheduledThreadPoolExecutor executor;

    public SingleThreadCachedScheduler(final String name) {
        final AtomicInteger count = new AtomicInteger();
        // Core size 1 runs tasks one at a time. The counter numbers each new thread, so the first
        // is name-1 and a thread started after a timeout is name-2.
        executor = new ScheduledThreadPoolExecutor(1, runnable -> {
            Thread thread = new Thread(runnable, name + "-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        });
        executor.setKeepAliveTime(KEEP_ALIVE_SECONDS, TimeUnit.SECONDS);
        // Must come after setKeepAliveTime, because allowCoreThreadTimeOut(true) throws
        // IllegalArgumentException while the keep-alive is zero.
        executor.allowCoreThreadTimeOut(true);
    }

    @Override
    public void submit(Runnable runnable) {
        // execute on this executor runs the task as a schedule with zero delay, in order with the
        // tasks already due.
        executor.execute(runnable);
    }

    @Override
    public void schedule(Runnable runnable, long delayMillis) {
        executor.schedule(runnable, delayMillis, TimeUnit.MILLISECONDS);
    }
}
