/*
 * Reads device facts from Build constants, the data partition's file system statistics and the
 * display metrics, and returns each as text for the result records.
 */
package com.huawei.hwbest.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;

import java.util.Locale;

/**
 * The phone details sent with the test results.
 */
public class PhoneInfoUtil {
    private PhoneInfoUtil() {
    }

    public static String getPhoneType() {
        return Build.MODEL;
    }

    public static String getPhoneFirm() {
        return Build.MANUFACTURER;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * The size of the data partition in GB.
     */
    public static String getPhoneRom(Context context) {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        // Total bytes are divided by 1024 three times, so a 128 GiB partition gives "128.00GB";
        // Locale.US keeps the decimal point a dot.
        return String.format(Locale.US, "%.2fGB", stat.getTotalBytes() / 1024.0 / 1024.0 / 1024.0);
    }

    public static String getResolution(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Width comes first, e.g. "1080x2400".
        return dm.widthPixels + "x" + dm.heightPixels;
    }

    public static String getProcessor() {
        return Build.HARDWARE;
    }
}
