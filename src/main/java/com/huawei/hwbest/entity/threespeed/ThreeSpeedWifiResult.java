/*
 * Holds one Wi-Fi sample's network identity, channel width, link speed, signal strength and
 * frequency. RoomPoint reads its speed and rssi to score a location, and add appends results to a
 * private neighbor list.
 */
package com.huawei.hwbest.entity.threespeed;

import java.util.ArrayList;
import java.util.List;

public class ThreeSpeedWifiResult {
    public String bssId;
    public String name;
    public int channelWidth;
    public int speed;
    public int rssi;
    public int freq;
    public int freqType;

    private List<ThreeSpeedWifiResult> neighbor = new ArrayList<>();

    public void add(ThreeSpeedWifiResult wifiResult) {
        neighbor.add(wifiResult);
    }
}
