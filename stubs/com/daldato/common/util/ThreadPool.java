// Stand-in for the maker's common thread pool utility (background executor plus main-thread handler).
package com.daldato.common.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

/**
 * Shared background executor and main-thread handler.
 */
public class ThreadPool {
    private static final ExecutorService sExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
        private int count;

        @Override
        public synchronized Thread newThread(Runnable r) {
            Thread t = new Thread(r, "ThreadPool-" + (++count));
            t.setDaemon(true);
            return t;
        }
    });

    private static Handler sHandler;

    /** Runs the task on a background thread. */
    public static void execute(Runnable task) {
        sExecutor.execute(task);
    }

    /** Runs the task on a background thread and returns its future. */
    public static Future<?> submit(Runnable task) {
        return sExecutor.submit(task);
    }

    /** Posts the task to the main thread. */
    public static void post(Runnable task) {
        getHandler().post(task);
    }

    /** The handler of the main looper. */
    public static synchronized Handler getHandler() {
        if (sHandler == null || sHandler.getLooper() != Looper.getMainLooper()) {
            sHandler = new Handler(Looper.getMainLooper());
        }
        return sHandler;
    }
}
