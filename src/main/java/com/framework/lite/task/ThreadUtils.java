/*
 * Runs work off the main thread in four ways: a cached pool for parallel tasks, a single-thread
 * queue that runs tasks one after another in order, a two-thread scheduler for delayed and
 * repeating tasks, and a main-looper handler for UI work. The scheduler only hands tasks to the
 * pool. Their futures are kept in the scheduled map under the caller's runnable so
 * removeScheduledTask can cancel them.
 */
package com.framework.lite.task;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 线程工具: background pool, a serial queue, delayed tasks and the UI thread.
 */
public class ThreadUtils {

    private static final Handler uiHandler = new Handler(Looper.getMainLooper());
    private static final ExecutorService pool = Executors.newCachedThreadPool();
    private static final ExecutorService queue = Executors.newSingleThreadExecutor();
    private static final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(2);
    /**
     * The map is keyed by the caller's runnable, so scheduling the same runnable twice replaces
     * the first future and only the latest can be cancelled.
     */
    private static final Map<Runnable, ScheduledFuture<?>> scheduled = new ConcurrentHashMap<>();

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void run(Runnable runnable) {
        pool.execute(runnable);
    }

    public static void runOnUiThread(Runnable runnable) {
        // On the main thread the task runs inline before this method returns; elsewhere it is
        // posted and runs later.
        if (isMainThread()) {
            runnable.run();
        } else {
            uiHandler.post(runnable);
        }
    }

    public static void scheduleTaskOnUiThread(long delayMs, Runnable runnable) {
        uiHandler.postDelayed(runnable, delayMs);
    }

    public static void schedule(long delayMs, final Runnable runnable) {
        scheduled.put(runnable, scheduler.schedule(new Runnable() {
            @Override
            public void run() {
                // The entry is removed before the pool gets the task, so a cancel after this point
                // finds nothing and the task still runs.
                scheduled.remove(runnable);
                pool.execute(runnable);
            }
        }, delayMs, TimeUnit.MILLISECONDS));
    }

    public static void scheduleInQueue(Runnable runnable) {
        queue.execute(runnable);
    }

    /**
     * Runs the task every period ms from the start of each run, whatever its running time.
     */
    public static void scheduleTaskAtFixedRateIgnoringTaskRunningTime(long initialDelay, long period, final Runnable runnable) {
        // Each firing only queues a pool task, so a slow run never delays the next one and runs
        // may overlap. The entry stays in the map until removeScheduledTask.
        scheduled.put(runnable, scheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                pool.execute(runnable);
            }
        }, initialDelay, period, TimeUnit.MILLISECONDS));
    }

    /**
     * Cancels the task's pending runs, on the UI thread and in the background.
     */
    public static void removeScheduledTask(Runnable runnable) {
        // Covers both paths: scheduleTaskOnUiThread posts to the handler, while schedule and the
        // fixed-rate method use the map. cancel(false) lets a run already started finish.
        uiHandler.removeCallbacks(runnable);
        ScheduledFuture<?> future = scheduled.remove(runnable);
        if (future != null) {
            future.cancel(false);
        }
    }
}
