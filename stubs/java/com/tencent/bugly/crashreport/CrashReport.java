/*
 * Stand-in for the Tencent Bugly crash-report SDK (a reporting service, not served here): a caught
 * exception is written to the log instead of being reported to a server.
 */
package com.tencent.bugly.crashreport;

import android.util.Log;

public final class CrashReport {

    private CrashReport() {
    }

    public static void postCatchedException(Throwable thr) {
        Log.w("CrashReport", "caught exception (stand-in: logged, not reported)", thr);
    }
}
