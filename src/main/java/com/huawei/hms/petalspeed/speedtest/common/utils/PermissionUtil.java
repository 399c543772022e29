/*
 * Checks runtime permissions against a Context. hasPermission does the single check, and the other
 * methods build on it: getNeedRequestPermissions filters a list down to the permissions not yet
 * granted, and hasAllPermission tests that this list is empty. A null context or an empty
 * permission name always counts as not granted.
 */
package com.huawei.hms.petalspeed.speedtest.common.utils;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hms.petalspeed.speedtest.common.log.LogManager;
import com.huawei.secure.android.common.exception.NoPermissionCheckerException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionUtil {
    public static final String TAG = "PermissionUtil";

    public static boolean hasLocationPermission(Context ctx) {
        if (ctx == null) {
            return false;
        }
        // Either location grant is enough, so coarse-only access still returns true.
        return hasPermission(ctx, "android.permission.ACCESS_FINE_LOCATION") || hasPermission(ctx, "android.permission.ACCESS_COARSE_LOCATION");
    }

    public static List<String> getNeedRequestPermissions(Context ctx, String... permissions) {
        if (ctx == null) {
            // With no context nothing can be checked, so every input permission is reported as
            // needing a request; the list from Arrays.asList is fixed-size.
            return Arrays.asList(permissions);
        }
        List<String> requestPermissions = new ArrayList<>();
        for (String permission : permissions) {
            if (!hasPermission(ctx, permission)) {
                requestPermissions.add(permission);
            }
        }
        return requestPermissions;
    }

    public static boolean hasAllPermission(Context ctx, String[] permissions) {
        // An empty array gives true, while a null context gives false for any non-empty array.
        return getNeedRequestPermissions(ctx, permissions).isEmpty();
    }

    public static boolean hasPermission(Context ctx, String permission) {
        if (ctx == null || TextUtils.isEmpty(permission)) {
            return false;
        }
        try {
            // Keeps the catch of the checked exception valid for the compiler
            if (false) {
                throw (NoPermissionCheckerException) null;
            }
            if (ctx.checkSelfPermission(permission) != 0) {
                return false;
            }
            return true;
        } catch (NoPermissionCheckerException e) {
            LogManager.w(TAG, "isHasPermission catch a NoPermissionCheckerException.");
            return false;
        }
    }
}
