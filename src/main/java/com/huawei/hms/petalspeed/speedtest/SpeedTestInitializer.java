package com.huawei.hms.petalspeed.speedtest;

import android.content.Context;

import com.huawei.hms.petalspeed.speedtest.common.utils.ContextHolder;

/**
 * Entry point of the speed test library.
 */
public class SpeedTestInitializer {
    /**
     * Sets the library up and hands out its service. It may be called again; the service is the
     * same one.
     *
     * @param context any context of the application
     * @param apiKey the application's key, kept for the library
     * @return the speed test service
     */
    public static SpeedTestService initialize(Context context, String apiKey) {
        // SpeedTestServiceImpl.init2 reads the context from ContextHolder.
        ContextHolder.setContext(context.getApplicationContext());
        // no evaluation model is bundled
        SpeedTestServiceImpl.getInstance().init2(apiKey, false);
        return SpeedTestServiceImpl.getInstance();
    }
}
