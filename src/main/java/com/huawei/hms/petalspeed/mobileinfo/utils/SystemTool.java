/*
 * Reads device facts: a system property through DeviceUtil, and the CPU hardware name from
 * /proc/cpuinfo, falling back to Build.HARDWARE.
 */
package com.huawei.hms.petalspeed.mobileinfo.utils;

import android.os.Build;

import com.huawei.hms.petalspeed.speedtest.common.log.LogManager;
import com.huawei.hms.petalspeed.speedtest.common.utils.DeviceUtil;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * System facts for the phone information.
 */
public class SystemTool {
    public static final String TAG = "SystemTool";

    public static String getSystemProp(String key) {
        return DeviceUtil.getSystemProperties(key);
    }

    /**
     * @return the Hardware line of /proc/cpuinfo, else the board's hardware name
     */
    public static String getCpuInfo() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            for (String line; (line = reader.readLine()) != null; ) {
                // The match is case-sensitive and only checks how the line begins.
                if (line.startsWith("Hardware")) {
                    // Keeps the text after the first colon, trimmed, so "Hardware\t: abc" gives
                    // "abc".
                    return line.substring(line.indexOf(':') + 1).trim();
                }
            }
        } catch (IOException e) {
            LogManager.w(TAG, "read cpuinfo failed");
        }
        // Reached both when the read fails and when no line starts with "Hardware".
        return Build.HARDWARE;
    }
}
