/*
 * Holds one WiFi roaming record: the access point before and after a handover, the phone and
 * subscriber details, location, packet loss and handover delay. Each field has a plain getter and
 * setter with no checks. Most values are strings, so callers must parse them before any numeric
 * use; only recordId and switchingDuration are ints. The constructor stamps taskId with the
 * current epoch milliseconds, so each new instance gets a time-based id unless setTaskId replaces
 * it.
 */
package com.huawei.hwbest.entity.wifi;

/**
 * WiFi漫游时延表实体
 */
public class WifiRoamVo {
    private String phoneFirm; // 手机厂商

    private String phoneType; // 手机型号

    /**
     * Kept as text, so callers must parse it before comparing with beforeBandwidth.
     */
    private String afterBandwidth; // 漫游后用户带宽(M)

    private String afterBssid; // 漫游后BSSID

    private String afterChannel; // 漫游后信道号

    /**
     * Free text with no check, so any value other than the two bands noted is stored as given.
     */
    private String afterFrepType; // 漫游后WIFI频段，5G or 2G

    private String afterVendor; // 漫游后厂商标识

    private String afterVendorType; // 漫游后厂商ITYPE

    private String afterWifiStandardName; // 漫游后WIFI标准

    private String beforeBandwidth; // 漫游前用户带宽(M)

    /**
     * Compare with afterBssid to see whether the access point changed.
     */
    private String beforeBssid; // 漫游前BSSID

    private String beforeChannel; // 漫游前信道号

    private String beforeFrepType; // 漫游前WIFI频段，5G or 2G

    private String beforeVendor; // 漫游前厂商标识

    private String beforeVendorType; // 漫游前厂商ITYPE

    private String beforeWifiStandardName; // 漫游前WIFI标准

    private String broadbandPackage; // 用户宽带包

    private String city; // 用户所在城市

    private String familyName; // 宽带账号

    /**
     * String id, separate from the int recordId and the time-based taskId.
     */
    private String id; // 记录ID

    private String imei; // 用户IMEI

    private String operator; // 运营商

    /**
     * Stored as text with no range check, so values outside 0 to 100 pass through unchanged.
     */
    private String packetlossRate; // 丢包率（%）

    private String province; // 用户所在省份

    /**
     * No format is enforced here; the value is stored exactly as the caller gives it.
     */
    private String rcdCreateDate; // 记录生成时间

    /**
     * Int, so it reads 0 until set, and 0 can't be told apart from an unset value.
     */
    private int recordId;

    /**
     * No default; stays null until setSdkKey is called.
     */
    private String sdkKey;

    /**
     * Int with no unit fixed here; like recordId it defaults to 0, so a missing delay reads as 0.
     */
    private int switchingDuration; // 漫游时延

    /**
     * Point in time of the switch as text, kept apart from the duration above.
     */
    private String switchingTime; // 切换时间

    /**
     * Filled by the constructor, so it is never null right after construction.
     */
    private String taskId;

    /**
     * Calling it at epoch millisecond 1234567890123 gives taskId "1234567890123". Two objects
     * built in the same millisecond get equal ids.
     */
    public WifiRoamVo() {
        setTaskId(String.valueOf(System.currentTimeMillis()));
    }

    public String getAfterBandwidth() {
        return afterBandwidth;
    }

    public String getAfterBssid() {
        return afterBssid;
    }

    public String getAfterChannel() {
        return afterChannel;
    }

    public String getAfterFrepType() {
        return afterFrepType;
    }

    public String getAfterVendor() {
        return afterVendor;
    }

    public String getAfterVendorType() {
        return afterVendorType;
    }

    public String getAfterWifiStandardName() {
        return afterWifiStandardName;
    }

    public String getBeforeBandwidth() {
        return beforeBandwidth;
    }

    public String getBeforeBssid() {
        return beforeBssid;
    }

    public String getBeforeChannel() {
        return beforeChannel;
    }

    public String getBeforeFrepType() {
        return beforeFrepType;
    }

    public String getBeforeVendor() {
        return beforeVendor;
    }

    public String getBeforeVendorType() {
        return beforeVendorType;
    }

    public String getBeforeWifiStandardName() {
        return beforeWifiStandardName;
    }

    public String getBroadbandPackage() {
        return broadbandPackage;
    }

    public String getCity() {
        return city;
    }

    public String getFamilyName() {
        return familyName;
    }

    public String getId() {
        return id;
    }

    public String getImei() {
        return imei;
    }

    public String getOperator() {
        return operator;
    }

    public String getPacketlossRate() {
        return packetlossRate;
    }

    public String getPhoneFirm() {
        return phoneFirm;
    }

    public String getPhoneType() {
        return phoneType;
    }

    public String getProvince() {
        return province;
    }

    public String getRcdCreateDate() {
        return rcdCreateDate;
    }

    public int getRecordId() {
        return recordId;
    }

    public String getSdkKey() {
        return sdkKey;
    }

    public int getSwitchingDuration() {
        return switchingDuration;
    }

    public String getSwitchingTime() {
        return switchingTime;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setAfterBandwidth(String afterBandwidth) {
        this.afterBandwidth = afterBandwidth;
    }

    public void setAfterBssid(String afterBssid) {
        this.afterBssid = afterBssid;
    }

    public void setAfterChannel(String afterChannel) {
        this.afterChannel = afterChannel;
    }

    public void setAfterFrepType(String afterFrepType) {
        this.afterFrepType = afterFrepType;
    }

    public void setAfterVendor(String afterVendor) {
        this.afterVendor = afterVendor;
    }

    public void setAfterVendorType(String afterVendorType) {
        this.afterVendorType = afterVendorType;
    }

    public void setAfterWifiStandardName(String afterWifiStandardName) {
        this.afterWifiStandardName = afterWifiStandardName;
    }

    public void setBeforeBandwidth(String beforeBandwidth) {
        this.beforeBandwidth = beforeBandwidth;
    }

    public void setBeforeBssid(String beforeBssid) {
        this.beforeBssid = beforeBssid;
    }

    public void setBeforeChannel(String beforeChannel) {
        this.beforeChannel = beforeChannel;
    }

    public void setBeforeFrepType(String beforeFrepType) {
        this.beforeFrepType = beforeFrepType;
    }

    public void setBeforeVendor(String beforeVendor) {
        this.beforeVendor = beforeVendor;
    }

    public void setBeforeVendorType(String beforeVendorType) {
        this.beforeVendorType = beforeVendorType;
    }

    public void setBeforeWifiStandardName(String beforeWifiStandardName) {
        this.beforeWifiStandardName = beforeWifiStandardName;
    }

    public void setBroadbandPackage(String broadbandPackage) {
        this.broadbandPackage = broadbandPackage;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }

    /**
     * Only replaces id; recordId and taskId are unchanged.
     */
    public void setId(String id) {
        this.id = id;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public void setPacketlossRate(String packetlossRate) {
        this.packetlossRate = packetlossRate;
    }

    public void setPhoneFirm(String phoneFirm) {
        this.phoneFirm = phoneFirm;
    }

    public void setPhoneType(String phoneType) {
        this.phoneType = phoneType;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setRcdCreateDate(String rcdCreateDate) {
        this.rcdCreateDate = rcdCreateDate;
    }

    public void setRecordId(int recordId) {
        this.recordId = recordId;
    }

    public void setSdkKey(String sdkKey) {
        this.sdkKey = sdkKey;
    }

    /**
     * Negative values are accepted as given.
     */
    public void setSwitchingDuration(int switchingDuration) {
        this.switchingDuration = switchingDuration;
    }

    public void setSwitchingTime(String switchingTime) {
        this.switchingTime = switchingTime;
    }

    /**
     * Overwrites the time-based id set by the constructor.
     */
    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }
}
