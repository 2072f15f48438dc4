/*
 * Runs AsyncTasks on a shared thread pool sized from the CPU count rather than on AsyncTask's
 * default executor. The pool has a bounded queue and named threads, and errors thrown while
 * starting a task are logged instead of propagated.
 */
package com.honeywell.mobile.platform.base.util;

import android.os.AsyncTask;
import android.os.Build;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class AsyncTaskExecutor {

    private final static int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * With 4 CPUs this gives 10 core threads and, below, a maximum of 14.
     */
    private final static int CORE_POOL_SIZE = CPU_COUNT * 2 + 2;
    private final static int MAXIMUM_POOL_SIZE = CPU_COUNT * 3 + 2;

    /**
     * Threads above the core size end after 5 idle seconds, as set by TimeUnit.SECONDS below.
     */
    private final static int KEEP_ALIVE = 5;

    /**
     * Holds up to 128 waiting tasks; ThreadPoolExecutor adds threads beyond the core size only
     * when this queue is full, and rejects new tasks once both the queue and the maximum pool are
     * full.
     */
    private final static BlockingQueue<Runnable> POOL_WORK_QUEUE = new LinkedBlockingQueue<Runnable>(128);

    private final static ThreadFactory THREAD_FACTORY = new ThreadFactory() {
        // Starts at 1, so threads are named "AsyncTask #1", "AsyncTask #2" and so on; the atomic
        // counter keeps the names unique when threads are created concurrently.
        private final AtomicInteger threadCount = new AtomicInteger(1);

        public Thread newThread(Runnable runnable) {
            return new Thread(runnable, "AsyncTask #" + threadCount.getAndIncrement());
        }
    };

    public final static Executor THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE, TimeUnit.SECONDS,
            POOL_WORK_QUEUE, THREAD_FACTORY);


    public static void executeTask(AsyncTask task) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // executeOnExecutor exists from Honeycomb on and passes the single parameter 0;
                // older devices fall back to execute() with no parameters.
                task.executeOnExecutor(THREAD_POOL_EXECUTOR, 0);
            } else {
                task.execute();
            }
        } catch (RuntimeException e) {
            // Covers IllegalStateException from a task that was already started and
            // RejectedExecutionException from a full pool.
            AppLogger.log(AppLogger.LogLevel.ERROR, "AsyncTaskExecutorUtil", e.toString());

        } catch (Exception e) {
            AppLogger.log(AppLogger.LogLevel.ERROR, "AsyncTaskExecutorUtil", e.toString());
        }
    }
}
