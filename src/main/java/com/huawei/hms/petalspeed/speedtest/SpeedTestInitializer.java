package com.huawei.hms.petalspeed.speedtest;

import android.content.Context;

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
        // The service itself joins the build with the rest of the library.
        throw new UnsupportedOperationException("the speed test service is not built yet");
    }
}
