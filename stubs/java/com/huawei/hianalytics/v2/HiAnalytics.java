// Stand-in for the HiAnalytics SDK's static reporter (com.huawei.hianalytics.v2.HiAnalytics):
// analytics reporting is a service that is not here. Nothing initializes it, so getInitFlag
// answers false and the reports are dropped.
package com.huawei.hianalytics.v2;

import android.content.Context;

import java.util.LinkedHashMap;

public class HiAnalytics {
    public static boolean getInitFlag() {
        return false;
    }

    public static void onEvent(int type, String eventId, LinkedHashMap<String, String> data) {
    }

    public static void onPause(Context context, LinkedHashMap<String, String> data) {
    }

    public static void onResume(Context context, LinkedHashMap<String, String> data) {
    }
}
