/*
 * Answers device questions from three sources: system properties read by reflection, the telephony
 * service reached through ContextHolder's context, and Build.MANUFACTURER. Each method answers a
 * plain value, "" or false, where its source is missing.
 */
package com.huawei.hms.petalspeed.speedtest.common.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.huawei.hms.petalspeed.speedtest.common.log.LogManager;

/**
 * Facts about the device.
 */
public class DeviceUtil {
    public static final String TAG = "DeviceUtil";

    public static final String EMUI_VERSION_PROP = "ro.build.version.emui";

    /**
     * @param key system property
     * @return its value, "" when unset or unreadable
     */
    public static String getSystemProperties(String key) {
        try {
            // SystemProperties is hidden from the public SDK, so its get(key, default) is found by
            // name and called statically with a null target; the default "" is what an unset key
            // yields.
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            return (String) systemProperties.getMethod("get", String.class, String.class).invoke(null, key, "");
        } catch (ReflectiveOperationException | RuntimeException e) {
            LogManager.w(TAG, "getSystemProperties failed: " + key);
            return "";
        }
    }

    public static String getEmuiVersion() {
        return getSystemProperties(EMUI_VERSION_PROP);
    }

    /**
     * @return whether the default SIM slot holds a card
     */
    public static boolean hasSimCard() {
        Context context = ContextHolder.getContext();
        TelephonyManager manager = context == null ? null : (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (manager == null) {
            return false;
        }
        int state = manager.getSimState();
        // SIM_STATE_UNKNOWN also counts as no card, so a card that is still being read reports
        // false; states such as PIN_REQUIRED or READY count as present.
        return state != TelephonyManager.SIM_STATE_ABSENT && state != TelephonyManager.SIM_STATE_UNKNOWN;
    }

    public static boolean isHuaweiMobile() {
        // Compares the manufacturer case-insensitively with a fixed name; a null MANUFACTURER
        // gives false.
        return "huawei".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
