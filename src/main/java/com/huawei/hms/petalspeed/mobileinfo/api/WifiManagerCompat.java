package com.huawei.hms.petalspeed.mobileinfo.api;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.huawei.hms.petalspeed.mobileinfo.SafeContextCompatProxy;

/**
 * Holds the Wi-Fi manager for the Wi-Fi facts of the device.
 */
public class WifiManagerCompat {
    public final Context context;

    public final WifiManager wifiManager;

    public WifiManagerCompat(Context context) {
        this.context = context;
        wifiManager = (WifiManager) SafeContextCompatProxy.getSystemService(context, Context.WIFI_SERVICE);
    }
}
