package com.huawei.hwbest.utils;

import android.content.Context;
import android.os.Build;

public class DeviceUtil {
    private DeviceUtil() {
    }

    /**
     * Maker, model and Android version, e.g. "Google Pixel 8 Android 15".
     */
    public static String getDeviceInfo(Context context) {
        return Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
    }
}
