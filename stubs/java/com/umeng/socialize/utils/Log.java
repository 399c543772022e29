/*
 * Stand-in for the old UMeng social share SDK (a share service, not served here): its log switch;
 * the stand-in writes through android.util.Log while LOG is on.
 */
package com.umeng.socialize.utils;

public final class Log {

    public static boolean LOG = false;

    private Log() {
    }

    public static void d(String tag, String msg) {
        if (LOG) {
            android.util.Log.d(tag, msg);
        }
    }
}
