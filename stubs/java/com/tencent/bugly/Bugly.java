/*
 * Stand-in for the Tencent Bugly crash-report SDK (a reporting service, not served here): init
 * only logs the app id; nothing is collected or sent anywhere.
 */
package com.tencent.bugly;

import android.content.Context;
import android.util.Log;

public final class Bugly {

    private Bugly() {
    }

    public static void init(Context context, String appId, boolean isDebug) {
        Log.i("Bugly", "crash-report stand-in for " + appId + " (debug " + isDebug + "): nothing is sent");
    }
}
