/*
 * Copies the connection details of an Android WifiInfo into a plain object that other code can
 * hold and pass on, with the IPv4 address turned from a packed int into dotted text. The static
 * factory reads all nine fields once. Afterwards only the IP, link speed and RSSI can be changed
 * through setters, and only those three plus the SSID can be read back.
 */
package com.huawei.hwbest.entity.collector;

import android.net.wifi.WifiInfo;

public class WifiCurrentInfo {
    /**
     * Shift distances used by int2ip to bring each byte of the address down to the low eight bits;
     * NUM_FF then masks that byte to 0..255.
     */
    private static final int NUM_EIGTH = 8;
    private static final int NUM_FF = 0xff;
    private static final int NUM_SIXTEEN = 16;
    private static final int NUM_TWENTY_FOUR = 24;
    private String ipAddress;
    private int linkSpeed;
    private String macAddress;
    private int networkId;
    private int rssi;
    private String supplicantState;
    private String mBssid;
    private boolean isHiddenSsid;
    private String mSsid;
    
    /**
     * WifiInfo转换为内部WifiCurrentInfo类
     * @param info WifiInfo对象
     * @return WifiCurrentInfo对象
     */
    public static WifiCurrentInfo convertWifiInfoToWifiCurrentInfo(WifiInfo info) {
        WifiCurrentInfo currentInfo = new WifiCurrentInfo();
        currentInfo.mBssid = info.getBSSID();
        currentInfo.isHiddenSsid = info.getHiddenSSID();
        // The address is stored as text, not as an int. int2ip writes the lowest byte of the int
        // first.
        currentInfo.ipAddress = int2ip(info.getIpAddress());
        currentInfo.linkSpeed = info.getLinkSpeed();
        currentInfo.macAddress = info.getMacAddress();
        currentInfo.networkId = info.getNetworkId();
        currentInfo.rssi = info.getRssi();
        // Stores the supplicant state as the name of its enum constant, for example COMPLETED,
        // rather than as the enum itself.
        currentInfo.supplicantState = info.getSupplicantState().name();
        currentInfo.mSsid = info.getSSID();
        return currentInfo;
    }
    
    /**
     * int转IP(xxx.xxx.xxx.xxx)
     * @param ipInt int类型4字节数
     * @return String类型IP地址
     */
    public static String int2ip(int ipInt) {
        StringBuilder sb = new StringBuilder();
        sb.insert(0, (ipInt >> NUM_TWENTY_FOUR) & NUM_FF).insert(0, ".");
        sb.insert(0, (ipInt >> NUM_SIXTEEN) & NUM_FF).insert(0, ".");
        sb.insert(0, (ipInt >> NUM_EIGTH) & NUM_FF).insert(0, ".");
        sb.insert(0, ipInt & NUM_FF);
        return sb.toString();
    }
    
    public String getIpAddress() {
        return ipAddress;
    }
    
    public int getLinkSpeed() {
        return linkSpeed;
    }
    
    public int getRssi() {
        return rssi;
    }
    
    public String getSsid() {
        return mSsid;
    }
    
    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }
    
    public void setLinkSpeed(int linkSpeed) {
        this.linkSpeed = linkSpeed;
    }
    
    public void setRssi(int rssi) {
        this.rssi = rssi;
    }
}
