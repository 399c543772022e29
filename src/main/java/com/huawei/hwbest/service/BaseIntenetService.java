/*
 * Abstract unbound IntentService base that only logs when it is destroyed; subclasses supply
 * onHandleIntent, and every instance is built with a null worker name.
 */
package com.huawei.hwbest.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;

import com.huawei.hwbest.log.AppLogger;

public abstract class BaseIntenetService extends IntentService {
    private static final AppLogger logger = new AppLogger("BaseIntenetService");

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        logger.info("ServiceDestroy", "BaseIntenetService destory!");
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    protected BaseIntenetService() {
        super(null);
    }
}
