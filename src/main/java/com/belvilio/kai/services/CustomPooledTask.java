/*
 * Runs tasks on a shared pool of four threads and posts each result back to the main thread
 * through a handler. The volatile cancelled flag, which cancel sets, is read on the main thread
 * just before delivery.
 */
package com.belvilio.kai.services;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * An AsyncTask-like task run on a shared pool of threads: onPreExecute runs on the calling
 * (main) thread, doInBackground on the pool and onPostExecute back on the main looper. A task
 * cancelled before its result arrives never gets onPostExecute.
 */
public abstract class CustomPooledTask<Params, Progress, Result> {
    /**
     * The pool is shared by every task of every subclass, so at most four doInBackground calls run
     * at once and the rest wait in its queue.
     */
    private static final ExecutorService POOL = Executors.newFixedThreadPool(4);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private volatile boolean cancelled = false;
    private Future<?> future;

    protected void onPreExecute() {
    }

    protected abstract Result doInBackground(Params... params);

    protected void onPostExecute(Result result) {
    }

    @SafeVarargs
    public final void execute(final Params... params) {
        // Runs synchronously before the task is submitted, so it always finishes before
        // doInBackground starts.
        onPreExecute();
        future = POOL.submit(new Runnable() {
            @Override
            public void run() {
                final Result result = doInBackground(params);
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        // The check happens at delivery time, so a cancel that comes after
                        // doInBackground has finished but before this runnable runs still
                        // suppresses the result.
                        if (!cancelled) {
                            onPostExecute(result);
                        }
                    }
                });
            }
        });
    }

    /**
     * Stops delivery of the result; with mayInterruptIfRunning a running doInBackground is also
     * interrupted.
     */
    public boolean cancel(boolean mayInterruptIfRunning) {
        cancelled = true;
        // Called before execute, future is still null and the method returns true with only the
        // flag set.
        return future == null || future.cancel(mayInterruptIfRunning);
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
