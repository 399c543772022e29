/*
 * Holds a snapshot of the connected Wi-Fi network, the nearby networks grouped as same-channel or
 * adjacent-channel interference, and connection and location details for upload. getAll builds one
 * display list from current, same and neighbor, marking the current entry by its name. getFreqType
 * is a static helper that sorts a frequency into band code 0, 1 or -1. Several fields are public
 * and also have accessors, so callers can change them either way.
 */
package cn.veltanix.netmaster.entity.wifi;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class WifiResult {
    /**
     * Starts at -1, while the other int fields start at 0.
     */
    private int wifiStandardValue = -1;//标准值
    /**
     * name, bssId, freq, channelWidth, channel, capabilities, type, speed and rssi are public, so
     * code can write them without the setters; the getters read the same fields.
     */
    public String name; //ssid
    public String bssId; //bssid
    public int freq; //频率
    public int channelWidth; //信道带宽
    public int channel; //信道
    public String capabilities; //安全性
    /**
     * Null until setCurrent is called, and getAll dereferences it without a check.
     */
    private DisWifi current = null; //当前
    /**
     * same and neighbor may stay null; getAll skips a null list.
     */
    private List<DisWifi> same ; //同频
    private List<DisWifi> neighbor; //邻频
    /**
     * These counts are set separately and are not derived from the sizes of same or neighbor.
     */
    private int sameFreq; //同频干扰数目
    private int neighborFreq; //邻频干扰数目
    /**
     * show is only stored and returned; getAll does not include it.
     */
    private List<DisWifi> show;
    /**
     * Uses the same codes as getFreqType, but nothing in this class sets type from freq.
     */
    public int type; //0: 2.4G ;1 5G
    private String bssFac;
    public int speed;
    public int rssi;
    private String mac;
    private String operator;
    private String broadbandPackage;
    private String dns;
    private String province;
    private String city;
    private String taskID;
    private String fttrVendor;
    private String fttrType;
    private String apType;
    @Expose(serialize = false, deserialize = false)
    private int rssiMax;
    @Expose(serialize = false, deserialize = false)
    private int rssiMin;
    @Expose(serialize = false, deserialize = false)
    private int speedMin;
    private String ip;
    /**
     * No method in this class reads these band labels.
     */
    public static final String DUAL_BAND = "DUAL_BAND";  // 双频
    public static final String SINGLE_BAND = "SINGLE_BAND"; // 单频

    public int getWifiStandardValue() {
        return wifiStandardValue;
    }

    public void setWifiStandardValue(int wifiStandardValue) {
        this.wifiStandardValue = wifiStandardValue;
    }

    /**
     * Leaves every field at its default, so getAll fails until setCurrent has been called.
     */
    public WifiResult() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDns() {
        return dns;
    }

    public void setDns(String dns) {
        this.dns = dns;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public int getFreq() {
        return freq;
    }

    public void setFreq(int freq) {
        this.freq = freq;
    }

    public int getSameFreq() {
        return sameFreq;
    }

    public void setSameFreq(int sameFreq) {
        this.sameFreq = sameFreq;
    }

    public int getNeighborFreq() {
        return neighborFreq;
    }

    public void setNeighborFreq(int neighborFreq) {
        this.neighborFreq = neighborFreq;
    }

    public String getCapabilities() {
        return capabilities;
    }

    public void setCapabilities(String capabilities) {
        this.capabilities = capabilities;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public String getBssFac() {
        return bssFac;
    }

    public void setBssFac(String bssFac) {
        this.bssFac = bssFac;
    }

    public int getChannelWidth() {
        return channelWidth;
    }

    public void setChannelWidth(int channelWidth) {
        this.channelWidth = channelWidth;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getBroadbandPackage() {
        return broadbandPackage;
    }

    public void setBroadbandPackage(String broadbandPackage) {
        this.broadbandPackage = broadbandPackage;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getBssId() {
        return bssId;
    }

    public void setBssId(String bssId) {
        this.bssId = bssId;
    }

    public String getTaskID() {
        return taskID;
    }

    public void setTaskID(String taskID) {
        this.taskID = taskID;
    }

    public String getFttrVendor() {
        return fttrVendor;
    }

    public void setFttrVendor(String fttrVendor) {
        this.fttrVendor = fttrVendor;
    }

    public String getFttrType() {
        return fttrType;
    }

    public void setFttrType(String fttrType) {
        this.fttrType = fttrType;
    }

    public String getApType() {
        return apType;
    }

    public void setApType(String apType) {
        this.apType = apType;
    }

    public int getRssiMax() {
        return rssiMax;
    }

    public void setRssiMax(int rssiMax) {
        this.rssiMax = rssiMax;
    }

    public int getRssiMin() {
        return rssiMin;
    }

    public void setRssiMin(int rssiMin) {
        this.rssiMin = rssiMin;
    }

    public int getSpeedMin() {
        return speedMin;
    }

    public void setSpeedMin(int speedMin) {
        this.speedMin = speedMin;
    }

    public DisWifi getCurrent() {
        return current;
    }

    public void setCurrent(DisWifi current) {
        this.current = current;
    }

    public List<DisWifi> getSame() {
        return same;
    }

    public void setSame(List<DisWifi> same) {
        this.same = same;
    }

    public List<DisWifi> getNeighbor() {
        return neighbor;
    }

    public void setNeighbor(List<DisWifi> neighbor) {
        this.neighbor = neighbor;
    }

    public List<DisWifi> getShow() {
        return show;
    }

    public void setShow(List<DisWifi> show) {
        this.show = show;
    }

    /**
     * Each call appends "(当前)" to the name of the current DisWifi object itself, not a copy,
     * unless the name already ends with it. Calling twice therefore keeps a single "(当前)". Throws
     * NullPointerException when current is unset. Order is current first, then same, then
     * neighbor. Entries found in both lists appear twice.
     */
    public List<DisWifi> getAll() {
        // A new list is built on each call, so adding or removing entries does not affect same or
        // neighbor, although the DisWifi objects inside are shared.
        final List<DisWifi> all = new ArrayList<>();
        // A null name becomes "null(当前)", because string concatenation renders null as "null".
        if (current.getName() == null || !current.getName().endsWith("(当前)")) {
            current.setName(current.getName() + "(当前)");
        }
        all.add(current);
        if (same != null ) {
            all.addAll(same);
        }
        if (neighbor != null ) {
            all.addAll(neighbor);
        }
        return all;
    }

    /**
     * Both bounds are exclusive. getFreqType returns the literal -1, which has the same value as
     * FREQ_DEFAULT.
     */
    private static final int FREQ_2400 = 2400;
    private static final int FREQ_2500 = 2500;
    private static final int FREQ_4900 = 4900;
    private static final int FREQ_5900 = 5900;
    private static final int FREQ_DEFAULT = -1;

    public static int getFreqType(int freq) {
        // Examples: 2412 gives 0 and 5180 gives 1, while exactly 2400, 2500, 4900 or 5900, or any
        // value outside both ranges, gives -1.
        if (freq > FREQ_2400 && freq < FREQ_2500) {
            return 0;
        }
        if (freq > FREQ_4900 && freq < FREQ_5900) {
            return 1;
        }
        return -1;
    }
}
