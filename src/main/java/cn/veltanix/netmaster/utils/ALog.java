/*
 * Static pass-throughs to android.util.Log that keep the tag, message and level. The overloads
 * that take a Throwable hand it on, so Log adds its stack trace to the line.
 */
package cn.veltanix.netmaster.utils;

import android.util.Log;

/**
 * The app's log: passes each line on to android.util.Log.
 */
public class ALog {

    /**
     * Only the verbose level lacks a Throwable overload here; d, i, w and e each have one.
     */
    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void d(String tag, String msg, Throwable t) {
        Log.d(tag, msg, t);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void i(String tag, String msg, Throwable t) {
        Log.i(tag, msg, t);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void w(String tag, String msg, Throwable t) {
        Log.w(tag, msg, t);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}
