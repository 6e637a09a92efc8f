/*
 * Gives subclasses an onHandleIntent entry point but runs each delivered intent on a thread pool.
 * onStartCommand counts each task up and submits it. The executor's afterExecute counts it down,
 * calls stopSelf when the count reaches zero, and otherwise passes the remaining count to
 * onTaskFinished. Intents can therefore run concurrently and finish in any order.
 */
package com.belvilio.kai.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class QueuedIntentService extends Service {
    /**
     * Incremented before the task is submitted, so a pending task is always counted.
     */
    private final AtomicInteger activeTasks = new AtomicInteger(0);

    private static final ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger threadNumber = new AtomicInteger(1);
        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "AsyncTask #" + threadNumber.getAndIncrement());
        }
    };

    /**
     * Holds at most 10 tasks. With the 5 core threads busy, up to 10 more intents wait here; only
     * after that does the pool add threads, up to 128. Past that, execute throws
     * RejectedExecutionException under the default policy.
     */
    private final BlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<Runnable>(10);

    private final ThreadPoolExecutor executor
            = new TaskTrackingExecutor(5, 128, 1, TimeUnit.SECONDS, taskQueue, threadFactory);

    private class TaskTrackingExecutor extends ThreadPoolExecutor {

        public TaskTrackingExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime,
                                    TimeUnit unit, BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory) {
            super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);
        }

        // stops the service once every queued intent has been handled
        protected void afterExecute(Runnable runnable, Throwable throwable) {
            super.afterExecute(runnable, throwable);
            int tasks = activeTasks.decrementAndGet();
            if(tasks == 0) {
                stopSelf();
            } else {
                onTaskFinished(tasks);
            }
        }
    }

    public class IntentTask implements Runnable  {
        private final Intent intent;
        public IntentTask(Intent intent) {
            this.intent = intent;
        }
        public void run() {
            onHandleIntent(intent);
        }
    }

    /**
     * Called with the remaining count after each task that does not bring the count to zero. Does
     * nothing by default.
     */
    protected void onTaskFinished(int remaingTaks) {

    }

    public QueuedIntentService(String name) {

    }

    public QueuedIntentService() {

    }

    protected abstract void onHandleIntent(Intent intent);

    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onDestroy() {
        super.onDestroy();
        // Lets running and queued tasks finish but accepts no new ones.
        executor.shutdown();
    }

    private boolean redeliver;

    public void onStart(Intent intent, int startId) {
        activeTasks.incrementAndGet();
        executor.execute(new IntentTask(intent));
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        onStart(intent, startId);
        // While redeliver is false, this returns START_NOT_STICKY, so after the system kills the
        // service it is not restarted with the pending intents.
        return redeliver ? START_REDELIVER_INTENT : START_NOT_STICKY;
    }

}
