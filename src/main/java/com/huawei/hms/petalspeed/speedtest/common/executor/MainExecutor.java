/*
 * Singleton Executor that posts each task through a new Handler to the main looper. Tasks run on
 * the main thread in posting order, later even when posted from it.
 */
package com.huawei.hms.petalspeed.speedtest.common.executor;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * Runs tasks on the main thread.
 */
public class MainExecutor implements Executor {
    private static final MainExecutor INSTANCE = new MainExecutor();

    public static MainExecutor getInstance() {
        return INSTANCE;
    }

    @Override
    public void execute(Runnable command) {
        new Handler(Looper.getMainLooper()).post(command);
    }
}
