/*
 * Static entry points that delegate location lookup and hook setup to the shared
 * LocationUpdateHelper. It also checks the system location setting and converts a Location into a
 * long grid ID through GridEncodeUtil.
 */
package com.huawei.hms.petalspeed.speedtest.common.gps;

import android.content.Context;
import android.provider.Settings;

import com.huawei.hms.petalspeed.speedtest.common.log.LogManager;

/**
 * 地理位置信息获取工具类
 */
public class LocationUtils {
    public static final String TAG = "LocationUtils";
    // geoid的级别
    public static final int GEO_SIZE = 20;

    public static Location getLocation(Context context) {
        return LocationUpdateHelper.getInstance().getLocation(context);
    }

    public static void asynRequireLocation(Context context, LocationUpdateHelper.LocationCallback callback) {
        // 这里使用代理方式实现，实现了缓存位置及更新位置信息等机制
        LocationUpdateHelper.getInstance().asynRequireLocation(context, callback);
    }

    public static void setLocationHook(ILocationHook locationHook) {
        LocationUpdateHelper.getInstance().setLocationHook(locationHook);
    }

    /**
     * Returns false for a null context, for mode LOCATION_MODE_OFF, or when the setting cannot be
     * read.
     */
    public static boolean isLocationEnabled(Context context) {
        if (context == null) {
            return false;
        }
        try {
            int locationMode = android.provider.Settings.Secure
                    .getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            return locationMode != Settings.Secure.LOCATION_MODE_OFF;
        } catch (Settings.SettingNotFoundException e) {
            LogManager.i(TAG, "isLocationEnabled:   get gps error !!!");
        }
        return false;
    }

    // 计算geoId
    public static long getGeoId(Location location) {
        // A null location gives 0.
        if (location == null) {
            return 0;
        }
        // 返回long Geoid
        GridEncodeUtil instance = GridEncodeUtil.getInstance();
        // GridEncodeUtil is re-initialized with latitude 0.0 and level GEO_SIZE on every call,
        // before encoding; longitude is passed first.
        GridEncodeUtil.initByLatitude(0.0, GEO_SIZE);
        return instance.lonLat2FullGeoID(location.getLongitude(), location.getLatitude());
    }
}
