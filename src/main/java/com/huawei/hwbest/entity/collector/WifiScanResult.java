/*
 * Copies six fields of an Android ScanResult into a plain object through a static factory and logs
 * the device's SDK level on every conversion. Only the signal level and the timestamp have getters
 * and setters. The other copied fields are kept but are not read back here.
 */
package com.huawei.hwbest.entity.collector;

import android.net.wifi.ScanResult;
import android.os.Build;

import com.huawei.hwbest.log.AppLogger;

public class WifiScanResult {
    
    private static final AppLogger LOG = new AppLogger("WifiScanResult");
    
    private String bssid;
    private String capabilities;
    private int level;
    private int frequency;
    private long timestamp;
    private String ssid;
    
    /**
     * ScanResult转换为内部WifiScanResult类
     * @param scanResult ScanResult对象
     * @return WifiScanResult对象
     */
    public static WifiScanResult convertScanResultToWifiScanResult(ScanResult scanResult) {
        WifiScanResult wifiScanResult = new WifiScanResult();
        wifiScanResult.ssid = scanResult.SSID;
        wifiScanResult.bssid = scanResult.BSSID;
        wifiScanResult.capabilities = scanResult.capabilities;
        wifiScanResult.level = scanResult.level;
        wifiScanResult.frequency = scanResult.frequency;
        wifiScanResult.timestamp = scanResult.timestamp;
        // Runs once per converted entry, so converting a scan of many networks writes one
        // identical log line for each network.
        LOG.info("current system version sdk=%s", Build.VERSION.SDK_INT);
        return wifiScanResult;
    }
    
    public int getLevel() {
        return level;
    }
    
    public long getTimestamp() {
        return timestamp;
    }
    
    public void setLevel(int level) {
        this.level = level;
    }
    
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
