/*
 * Describes the connected WiFi network, on top of the location data inherited from AbsLocation,
 * together with lists of other networks found on the same and on nearby frequencies. Several
 * fields are public and also have accessors, so either way of writing them changes the same value.
 * getAll builds a display list with the current network first and its name marked, followed by the
 * same-frequency and neighbouring networks. getFreqType maps a frequency value to 0 for the 2.4G
 * range, 1 for the 5G range and -1 otherwise. rssiMax, rssiMin and speedMin carry Gson's @Expose
 * with both directions off, which excludes them only under a Gson built with
 * excludeFieldsWithoutExposeAnnotation.
 */
package com.huawei.hwbest.entity.result;

import com.google.gson.annotations.Expose;
import com.huawei.hwbest.entity.AbsLocation;
import com.huawei.hwbest.entity.wifi.DisWifi;

import java.util.ArrayList;
import java.util.List;

public class WifiResult extends AbsLocation {

    /**
     * 当前频点 2.4G
     */
    private static final int FREQ_2400 = 2400;
    /**
     * 当前频点 2.5G
     */
    private static final int FREQ_2500 = 2500;
    /**
     * 当前频点 5G
     */
    private static final int FREQ_4900 = 4900;
    /**
     * 当前频点 5G
     */
    private static final int FREQ_5900 = 5900;

    /**
     * 默认频点
     */
    private static final int FREQ_DEFAULT = -1;
    /**
     * 单频
     */
    public static final String SINGLE_BAND = "SINGLE_BAND";

    /**
     * 双频
     */
    public static final String DUAL_BAND = "DUAL_BAND";

    /**
     * 接入类型
     */
    private String apType;

    /**
     * 宽带套餐
     */
    private String broadbandPackage;

    /**
     * 路由器制造商
     */
    private String bssFac;

    /**
     * WIFI的BSSID
     */
    public String bssId;

    /**
     * 加密模式
     */
    public String capabilities;
    /**
     * 当前信道
     */
    public int channel;
    /**
     * 信道宽度
     */
    public int channelWidth;
    /**
     * dns
     */
    private String dns;
    /**
     * 当前频点
     */
    public int freq;
    /**
     * fttr的Type
     */
    private String fttrType;
    /**
     * fttr的制造商
     */
    private String fttrVendor;
    /**
     * wifi的mac
     */
    private String mac;
    /**
     * IP地址
     */
    private String ip;
    /**
     * wifi名称
     */
    public String name;
    /**
     * 当前附近频点个数
     */
    private int neighborFreq;
    /**
     * 运营商名称
     */
    private String operator;
    /**
     * 当前RSSI
     */
    public int rssi;
    /**
     * 当前最大RSSI
     */
    @Expose(deserialize = false, serialize = false)
    private int rssiMax;
    /**
     * 当前最小RSSI
     */
    @Expose(deserialize = false, serialize = false)
    private int rssiMin;

    /**
     * 当前同频个数
     */
    private int sameFreq;
    /**
     * 当前速度
     */
    public int speed;
    /**
     * 最小速率
     */
    @Expose(deserialize = false, serialize = false)
    private int speedMin;
    /**
     * 当前工作类型
     */
    public int type;
    /**
     * WIFI是什么协议的
     */
    private int wifiStandardValue = -1;

    /**
     * 当前连接的wifi
     */
    private DisWifi current = null;

    /**
     * 同频Wifi
     */
    private List<DisWifi> same;

    /**
     * By default Gson names JSON keys after the field, so this value appears as taskID, while its
     * accessors are spelled TaskId.
     */
    private String taskID;

    /**
     * 邻近频点wifi
     */
    private List<DisWifi> neighbor;

    /**
     * Kept apart from same and neighbor and left out of getAll; only setShow and getShow reach it.
     */
    private List<DisWifi> show;

    /**
     * 构造函数
     */
    public WifiResult() {

    }

    /**
     * current must be set before this call, because its name is read without a null check; same
     * and neighbor are optional. The returned list is new on each call but holds the same DisWifi
     * objects.
     */
    public List<DisWifi> getAll() {

        List<DisWifi> list = new ArrayList<>();
        // Renames the current entry in place rather than on a copy. The marker is appended only
        // once, and callers holding current see the new name.
        if (!String.valueOf(current.getName()).endsWith("(当前)")) {
            current.setName(current.getName() + "(当前)");
        }
        // current always comes first, then same and then neighbor, each in its own list order.
        list.add(current);
        if (same != null) {
            list.addAll(same);
        }
        if (neighbor != null) {
            list.addAll(neighbor);
        }
        return list;
    }

    public String getApType() {
        return apType;
    }

    public String getBroadbandPackage() {
        return broadbandPackage;
    }

    public String getBssFac() {
        return bssFac;
    }

    public String getBssId() {
        return bssId;
    }

    /**
     * getBssIds and setBssIds read and write the same bssId field as getBssId and setBssId.
     */
    public String getBssIds() {
        return bssId;
    }

    public String getCapabilities() {
        return capabilities;
    }

    public int getChannel() {
        return channel;
    }

    public int getChannelWidth() {
        return channelWidth;
    }

    public DisWifi getCurrent() {
        return current;
    }

    public String getDns() {
        return dns;
    }

    public int getFreq() {
        return freq;
    }

    public String getFttrType() {
        return fttrType;
    }

    public String getFttrVendor() {
        return fttrVendor;
    }

    public String getIp() {
        return ip;
    }

    public String getMac() {
        return mac;
    }

    public String getName() {
        return name;
    }

    public List<DisWifi> getNeighbor() {
        return neighbor;
    }

    public int getNeighborFreq() {
        return neighborFreq;
    }

    public String getOperator() {
        return operator;
    }

    public int getRssi() {
        return rssi;
    }

    public int getRssiMax() {
        return rssiMax;
    }

    public int getRssiMin() {
        return rssiMin;
    }

    public List<DisWifi> getSame() {
        return same;
    }

    public int getSameFreq() {
        return sameFreq;
    }

    public List<DisWifi> getShow() {
        return show;
    }

    public int getSpeed() {
        return speed;
    }

    public int getSpeedMin() {
        return speedMin;
    }

    public String getTaskId() {
        return taskID;
    }

    public int getType() {
        return type;
    }

    /**
     * Returns -1 until setWifiStandardValue is called.
     */
    public int getWifiStandardValue() {
        return wifiStandardValue;
    }

    public void setApType(String apType) {
        this.apType = apType;
    }

    public void setBroadbandPackage(String broadbandPackage) {
        this.broadbandPackage = broadbandPackage;
    }

    public void setBssFac(String bssFac) {
        this.bssFac = bssFac;
    }

    public void setBssId(String bssId) {
        this.bssId = bssId;
    }

    public void setBssIds(String bssId) {
        this.bssId = bssId;
    }

    public void setCapabilities(String capabilities) {
        this.capabilities = capabilities;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public void setChannelWidth(int channelWidth) {
        this.channelWidth = channelWidth;
    }

    /**
     * With null stored here, a later getAll throws when it reads the name.
     */
    public void setCurrent(DisWifi current) {
        this.current = current;
    }

    public void setDns(String dns) {
        this.dns = dns;
    }

    /**
     * getFreqType is static and does not read this field, so a caller must pass freq to it
     * explicitly.
     */
    public void setFreq(int freq) {
        this.freq = freq;
    }

    public void setFttrType(String fttrType) {
        this.fttrType = fttrType;
    }

    public void setFttrVendor(String fttrVendor) {
        this.fttrVendor = fttrVendor;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNeighbor(List<DisWifi> neighbor) {
        this.neighbor = neighbor;
    }

    public void setNeighborFreq(int neighborFreq) {
        this.neighborFreq = neighborFreq;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public void setRssiMax(int rssiMax) {
        this.rssiMax = rssiMax;
    }

    public void setRssiMin(int rssiMin) {
        this.rssiMin = rssiMin;
    }

    public void setSame(List<DisWifi> same) {
        this.same = same;
    }

    public void setSameFreq(int sameFreq) {
        this.sameFreq = sameFreq;
    }

    public void setShow(List<DisWifi> show) {
        this.show = show;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public void setSpeedMin(int speedMin) {
        this.speedMin = speedMin;
    }

    public void setTaskId(String taskId) {
        this.taskID = taskId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setWifiStandardValue(int wifiStandardValue) {
        this.wifiStandardValue = wifiStandardValue;
    }

    @Override
    public String toString() {
        // Covers only part of the state: name, dns, ip, the operator and fttr values, the DisWifi
        // lists and the min and max values are not included. channelWidth is printed with an MHZ
        // suffix.
        StringBuilder result = new StringBuilder();
        result.append("rssi:" + rssi).append(", ");
        result.append("freq:" + freq).append(", ");
        result.append("sameFreq:" + sameFreq).append(", ");
        result.append("capabilities:" + capabilities).append(", ");
        result.append("speed:" + speed).append(", ");
        result.append("type:" + type).append(", ");
        result.append("channel:" + channel).append(", ");
        result.append("channelWidth:" + channelWidth).append("MHZ, ");
        result.append("mac:" + mac).append(",");
        result.append("bssId:" + bssId);
        result.append("wifiStandardValue: " + wifiStandardValue).append(";");
        return result.toString();
    }

    /**
     * 得到当前频点的类型
     *
     * @param freq 频点
     * @return 类型
     */
    public static int getFreqType(int freq) {

        // Both bounds are exclusive. 2412 gives 0 and 5180 gives 1, while exactly 2400, 2500, 4900
        // or 5900, or anything between 2500 and 4900, falls through to -1.
        if (freq > FREQ_2400 && freq < FREQ_2500) {
            // 2.4G频点
            return 0;
        }
        if (freq > FREQ_4900 && freq < FREQ_5900) {
            // 5G频点
            return 1;
        }
        // 默认频点
        return FREQ_DEFAULT;
    }

}
