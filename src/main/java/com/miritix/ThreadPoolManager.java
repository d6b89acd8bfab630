/*
 * Lazily created singleton holding a fixed pool of ten threads. exec wraps each task so that a
 * thrown error is logged rather than escaping into the pool. reset replaces the pool.
 */
package com.miritix;

import com.miritix.app.App;
import com.miritix.app.AppLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolManager {

    private static ThreadPoolManager instance = null;
    public int THREAD_POOL_SIZE = 10;
    public static int MAX_CACHE_SIZE = 20;
    /**
     * The pool size is read from THREAD_POOL_SIZE at construction; changing the field later takes
     * effect only on reset.
     */
    private ExecutorService mThreadPool= Executors.newFixedThreadPool(THREAD_POOL_SIZE);

    public static ThreadPoolManager getInstance() {
        if (instance == null) {
            instance = new ThreadPoolManager();
        }

        return instance;
    }

    public void reset() {
        ExecutorService old = mThreadPool;
        // The new pool is installed before the old one is stopped, so exec calls go to the new
        // pool. shutdownNow interrupts running tasks and discards queued ones.
        mThreadPool= Executors.newFixedThreadPool(THREAD_POOL_SIZE);
        old.shutdownNow();
    }

    public static ExecutorService getThreadPool() { return getInstance().mThreadPool; }

    public static void exec(final Runnable r) {
        getInstance().mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    r.run();
                } catch (Throwable t) {
                    AppLog log = App.log();
                    log.error(ThreadPoolManager.class, "exec caught error: " + t.getMessage());
                    App
                        .log()
                        .error(ThreadPoolManager.class, t);
                }
            }
        });
    }
}
