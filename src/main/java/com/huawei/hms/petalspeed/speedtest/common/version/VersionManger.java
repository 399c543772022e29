/*
 * Looks up the host application's version name through the PackageManager of the context in
 * ContextHolder, and answers "" where no name is found.
 */
package com.huawei.hms.petalspeed.speedtest.common.version;

import android.content.Context;
import android.content.pm.PackageManager;

import com.huawei.hms.petalspeed.speedtest.common.log.LogManager;
import com.huawei.hms.petalspeed.speedtest.common.utils.ContextHolder;

/**
 * Version of the application that uses the library.
 */
public class VersionManger {
    public static final String TAG = "VersionManger";

    /**
     * @return the application's version name, "" when unknown
     */
    public static String getVersionName() {
        Context context = ContextHolder.getContext();
        try {
            // Flags 0 ask for no extra package data; versionName is null when the manifest sets
            // none, and that null is turned into "".
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            LogManager.w(TAG, "getVersionName failed");
            return "";
        }
    }
}
