package com.huawei.hwbest.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.huawei.hwbest.application.SpeedProApp;

/**
 * Results are marked as debug when the app is a debuggable build.
 */
public class DebugSwitch {
    private DebugSwitch() {
    }

    public static boolean isDebug() {
        Context context = SpeedProApp.getContext();
        return context != null
                && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
