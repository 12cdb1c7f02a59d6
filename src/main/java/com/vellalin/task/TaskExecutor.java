/*
 * run hands runnables to a cached pool, with no order among them; scheduleInQueue gives them to
 * one worker that runs them one at a time in submission order. Each executor is made lazily under
 * the class lock and made again once shut down.
 */
package com.vellalin.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The junk cleaner's own threads: a pool, a serial queue and the UI thread. shutdown() stops only
 * these; they are made again when next needed.
 */
public class TaskExecutor {

    private static final Handler uiHandler = new Handler(Looper.getMainLooper());
    private static ExecutorService pool;
    private static ExecutorService queue;

    private static synchronized ExecutorService pool() {
        // A shut-down pool is replaced, so run keeps working after shutdown.
        if (pool == null || pool.isShutdown()) {
            pool = Executors.newCachedThreadPool();
        }
        return pool;
    }

    private static synchronized ExecutorService queue() {
        if (queue == null || queue.isShutdown()) {
            queue = Executors.newSingleThreadExecutor();
        }
        return queue;
    }

    public static void run(Runnable runnable) {
        pool().execute(runnable);
    }

    public static void scheduleInQueue(Runnable runnable) {
        queue().execute(runnable);
    }

    public static void runOnUiThread(Runnable runnable) {
        // On the main thread the runnable runs at once, before this call returns; elsewhere it is
        // posted.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            uiHandler.post(runnable);
        }
    }

    public static void scheduleTaskOnUiThread(long delayMs, Runnable runnable) {
        // Always posted, even from the main thread, so it never runs inside the caller.
        uiHandler.postDelayed(runnable, delayMs);
    }

    public static synchronized void shutdown() {
        if (pool != null) {
            // shutdown lets tasks already submitted finish but stops new ones; the next run or
            // scheduleInQueue call makes a fresh executor.
            pool.shutdown();
        }
        if (queue != null) {
            queue.shutdown();
        }
    }
}
