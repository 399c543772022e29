/*
 * Provides one process-wide thread pool sized from the CPU count. The pool is created lazily on
 * the first submit or remove and stopped by threadPoolRealse.
 */
package com.huawei.hwbest.utils;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolManager {
    private static ThreadPoolManager threadPoolManager;
    private final int corePoolSize;
    private ThreadPoolExecutor executor;
    private final long keepAliveTime;
    private final int maximumPoolSize;

    private ThreadPoolManager(int corePoolSize, int maximumPoolSize, long keepAliveTime) {
        this.corePoolSize = corePoolSize;
        this.maximumPoolSize = maximumPoolSize;
        this.keepAliveTime = keepAliveTime;
    }

    private synchronized void initExecutor() {
        if (this.executor == null) {
            // The queue holds only two waiting tasks, and AbortPolicy throws for the rest: with 4
            // CPUs (core 5, max 9), 9 running plus 2 queued tasks fit, and the twelfth execute is
            // rejected.
            BlockingQueue<Runnable> workQueue = new LinkedBlockingDeque<>(2);
            this.executor = new ThreadPoolExecutor(this.corePoolSize, this.maximumPoolSize, this.keepAliveTime, TimeUnit.SECONDS, workQueue, Executors.defaultThreadFactory(), new ThreadPoolExecutor.AbortPolicy());
        }
    }

    public static synchronized ThreadPoolManager getThreadPoolManager() {
        synchronized (ThreadPoolManager.class) {
            int cpuNums = Runtime.getRuntime().availableProcessors();
            // The sizes are computed on every call, but only the first call's values are used;
            // idle threads above core stop after 1 second.
            int core = cpuNums + 1;
            int max = (cpuNums * 2) + 1;
            if (threadPoolManager == null) {
                threadPoolManager = new ThreadPoolManager(core, max, 1);
            }
            return threadPoolManager;
        }
    }

    public void excute(Runnable r) {
        initExecutor();
        this.executor.execute(r);
    }

    public boolean remove(Runnable r) {
        initExecutor();
        return this.executor.remove(r);
    }

    public void threadPoolRealse() {
        ThreadPoolExecutor threadPoolExecutor = this.executor;
        if (threadPoolExecutor != null) {
            // The field keeps the shut-down executor, so later excute calls reach it and are
            // rejected instead of starting a new pool.
            threadPoolExecutor.shutdownNow();
        }
    }
}
