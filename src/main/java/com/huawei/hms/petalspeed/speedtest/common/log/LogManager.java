/*
 * Static wrappers that pass tag and message unchanged to android.util.Log at verbose, debug, info,
 * warn and error level, with one warn variant that also takes a throwable.
 */
package com.huawei.hms.petalspeed.speedtest.common.log;

import android.util.Log;

/**
 * Logger of the speed test library; it writes to the platform log.
 */
public class LogManager {
    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    /**
     * Log appends the throwable's stack trace to the message.
     */
    public static void w(String tag, String msg, Throwable throwable) {
        Log.w(tag, msg, throwable);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
