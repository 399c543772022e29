package com.huawei.hms.petalspeed.speedtest.common.utils;

import android.content.Context;

/**
 * The application context that the library works with.
 */
public class ContextHolder {
    private static volatile Context context;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        ContextHolder.context = context;
    }
}
