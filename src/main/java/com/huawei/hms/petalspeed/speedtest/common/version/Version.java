package com.huawei.hms.petalspeed.speedtest.common.version;

/**
 * Version of the speed test library.
 */
public class Version {
    public static final String VERSION_NAME = "1.0.0";

    public static String getVersionName() {
        return VERSION_NAME;
    }
}
