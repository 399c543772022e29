/*
 * Holds one pool of THREADS named threads, made when the class loads and shared through
 * getInstance; execute hands tasks to it.
 */
package com.huawei.hms.petalspeed.speedtest.common.executor;

import java.util.concurrent.ExecutorService;

/**
 * Shared pool for short background work of the library.
 */
public class ThreadPoolExecutorUtil {
    public static final int THREADS = 4;

    private static final ThreadPoolExecutorUtil INSTANCE = new ThreadPoolExecutorUtil();

    /**
     * A fixed pool from Executors queues tasks without bound once all four threads are busy; its
     * threads are named "ThreadPoolExecutorUtil-1" to "-4".
     */
    private final ExecutorService executor = ExecutorsUtils.newFixedThreadPool(THREADS, "ThreadPoolExecutorUtil");

    public static ThreadPoolExecutorUtil getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
