/*
 * Pairs a list of converted scan results with the state of the currently connected network, so
 * both travel together as one result.
 */
package com.huawei.hwbest.entity.collector;

import java.util.List;

public class WifiResults {
    private List<WifiScanResult> scanResults;
    /**
     * Stays null until setWifiInfo is called, so readers must allow for a result that has no
     * connected-network info.
     */
    private WifiCurrentInfo wifiInfo = null;
    
    /**
     * 获取当前扫描结果集
     * @return 扫描结果集
     */
    public List<WifiScanResult> getScanResults() {
        return scanResults;
    }
    
    /**
     * 获取已连接网络的状态信息
     * @return 已连接网络的状态信息
     */
    public WifiCurrentInfo getWifiInfo() {
        return wifiInfo;
    }
    
    public void setScanResults(List<WifiScanResult> scanResults) {
        this.scanResults = scanResults;
    }
    
    public void setWifiInfo(WifiCurrentInfo wifiInfo) {
        this.wifiInfo = wifiInfo;
    }
}
