/*
 * Builds executors from java.util.concurrent whose threads are named after the pool and numbered
 * from 1, using a counter that namedFactory makes anew for each pool.
 */
package com.huawei.hms.petalspeed.speedtest.common.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Thread pools whose threads carry the pool's name.
 */
public class ExecutorsUtils {
    public static ExecutorService newSingleThreadExecutor(String name) {
        return Executors.newSingleThreadExecutor(namedFactory(name));
    }

    public static ExecutorService newFixedThreadPool(int threads, String name) {
        return Executors.newFixedThreadPool(threads, namedFactory(name));
    }

    /**
     * Each call gets its own counter, so two pools named "io" both start at "io-1". A fixed pool
     * of 3 names its threads "io-1" to "io-3", and a thread that replaces one that died takes the
     * next number.
     */
    private static ThreadFactory namedFactory(String name) {
        AtomicInteger count = new AtomicInteger();
        return runnable -> new Thread(runnable, name + "-" + count.incrementAndGet());
    }
}
