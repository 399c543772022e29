/*
 * Wraps two Context calls so that a null context or a RuntimeException gives null or false, with a
 * warning in the log instead of an exception.
 */
package com.huawei.hms.petalspeed.mobileinfo;

import android.content.Context;
import android.content.pm.PackageManager;

import com.huawei.hms.petalspeed.speedtest.common.log.LogManager;

/**
 * Context calls that answer null or false instead of throwing.
 */
public class SafeContextCompatProxy {
    public static final String TAG = "SafeContextCompatProxy";

    public static Object getSystemService(Context context, String name) {
        if (context == null) {
            return null;
        }
        try {
            // Callers cast the result, as WifiManagerCompat does, so they must handle a null
            // answer.
            return context.getSystemService(name);
        } catch (RuntimeException e) {
            LogManager.w(TAG, "getSystemService failed: " + name);
            return null;
        }
    }

    /**
     * @return whether the permission is granted
     */
    public static boolean checkSelfPermission(Context context, String permission) {
        if (context == null) {
            return false;
        }
        try {
            // True only for PERMISSION_GRANTED; a denied permission and a failed check both give
            // false.
            return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        } catch (RuntimeException e) {
            LogManager.w(TAG, "checkSelfPermission failed: " + permission);
            return false;
        }
    }
}
