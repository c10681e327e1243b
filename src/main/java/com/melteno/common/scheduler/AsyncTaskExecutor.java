package com.melteno.common.scheduler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A one-shot background task in the manner of android.os.AsyncTask: execute runs doInBackground
 * on a pooled background thread.
 */
public abstract class AsyncTaskExecutor<Params, Result> {

    /**
     * Daemon threads do not keep the process alive. The cached pool starts a new thread when none
     * is idle, so tasks never wait for each other.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "AsyncTaskExecutor");
        thread.setDaemon(true);
        return thread;
    });

    protected abstract Result doInBackground(Params... params);

    @SafeVarargs
    public final void execute(final Params... params) {
        // The result of doInBackground is dropped; there is no step that runs after it.
        EXECUTOR.execute(() -> doInBackground(params));
    }
}
