/*
 * Holds one lazily created thread pool for the app, sized from the CPU count. getThreadPoolManager
 * creates the singleton, excute and remove build the executor on first use, and threadPoolRealse
 * shuts it down; the executor field is not cleared afterwards, so tasks submitted after release
 * are rejected.
 */
package cn.veltanix.netmaster.utils;

import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 功能说明 ：包含一个线程池，可以使用线程的execute.remove 和 释放线程池：根据cpu个数进行线程初始化
 */
public class ThreadPoolManager {
    private static ThreadPoolManager threadPoolManager = null;
    private ThreadPoolExecutor executor;
    // 核心线程池数量，表示能够同时执行m个任务
    private final int corePoolSize;
    // 最大线程池数量，
    private final int maximumPoolSize;
    private final long keepAliveTime;
    private static final int CUP_CORE_TIMES = 2;

    private ThreadPoolManager(int corePoolSize, int maximumPoolSize, long keepAliveTime) {
        this.corePoolSize = corePoolSize;
        this.maximumPoolSize = maximumPoolSize;
        this.keepAliveTime = keepAliveTime;
    }

    /**
     * Sizes are computed on every call but used only the first time; for example 4 processors give
     * 5 core threads, 9 maximum threads and a 1-second keep-alive.
     */
    public static synchronized ThreadPoolManager getThreadPoolManager() {
        int cpuNums = Runtime.getRuntime().availableProcessors();// 根据cpu数量，计算出合理的线程并发数
        int corePoolSize = cpuNums + 1;
        int maximumPoolSize = cpuNums * CUP_CORE_TIMES + 1;
        if (threadPoolManager == null) {
            threadPoolManager = new ThreadPoolManager(corePoolSize, maximumPoolSize, 1);
        }
        return threadPoolManager;
    }

    /**
     * 获取线程池
     */
    private synchronized void initExecutor() {
        if (executor == null) {
            //容量为2的阻塞队列
            LinkedBlockingDeque<Runnable> workQueue = new LinkedBlockingDeque<>(2);
            ThreadFactory threadFactory = Executors.defaultThreadFactory();
            // With this bounded queue, threads beyond the core start only when the queue is full,
            // and once all maximum threads are busy and 2 tasks wait, execute throws
            // RejectedExecutionException; with 4 processors the 12th concurrent task fails.
            RejectedExecutionHandler handler = new ThreadPoolExecutor.AbortPolicy();
            executor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, TimeUnit.SECONDS, workQueue, threadFactory, handler);
        }
    }

    public void excute(Runnable runnable) {
        initExecutor();
        executor.execute(runnable);

    }

    public boolean remove(Runnable runnable) {
        initExecutor();
        return executor.remove(runnable);
    }

    public void threadPoolRealse() {
        if (executor != null) {
            executor.shutdownNow();// 清空线程池
        }
    }
}
