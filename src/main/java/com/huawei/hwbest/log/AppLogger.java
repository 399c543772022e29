package com.huawei.hwbest.log;

import android.content.Context;
import android.util.Log;

/**
 * The engine's logger: one tag per instance, messages written through android.util.Log. A message
 * with arguments is formatted with String.format; arguments beyond the format's own are ignored.
 */
public class AppLogger {
    private final String tag;

    public AppLogger(String tag) {
        this.tag = tag;
    }

    /**
     * Like the app's Logger.configureLog4J: android.util.Log needs no set-up.
     */
    public static void init(Context context) {
    }

    private static String format(String format, Object... args) {
        if (args == null || args.length == 0) {
            return format;
        }
        try {
            return String.format(format, args);
        } catch (java.util.IllegalFormatException e) {
            return format;
        }
    }

    public void debug(String format, Object... args) {
        Log.d(tag, format(format, args));
    }

    public void info(String format, Object... args) {
        Log.i(tag, format(format, args));
    }

    public void log(String format, Object... args) {
        info(format, args);
    }

    public void warn(String format, Object... args) {
        Log.w(tag, format(format, args));
    }

    public void error(String format, Object... args) {
        Log.e(tag, format(format, args));
    }

    public void error(Throwable t, String msg) {
        Log.e(tag, msg, t);
    }

    public void exception(Throwable t, String msg) {
        error(t, msg);
    }
}
