/*
 * Reports the device's total memory from ActivityManager as GB text with two decimals.
 */
package com.huawei.hwbest.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.Locale;

public class RamUtil {
    private RamUtil() {
    }

    /**
     * The device's total memory in GB, e.g. "7.62GB".
     */
    public static String getRam(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        // totalMem is in bytes, so dividing by 1024 three times turns 8589934592 into "8.00GB".
        return String.format(Locale.US, "%.2fGB", info.totalMem / 1024.0 / 1024.0 / 1024.0);
    }
}
