/*
 * Records a single check of a device moving between two access points: the BSSID, name and
 * frequency type before and after, whether a switch happened, a shake count, timestamps, and the
 * switch time and loss rate as display strings. getDelay turns the millisecond delay into display
 * text and shows a fixed label for anything above 2000 ms.
 */
package cn.veltanix.netmaster.entity.wifi;

public class WifiAroundBean {
    /**
     * The text fields start as "--" rather than null, so they show that placeholder until a caller
     * sets them.
     */
    private String switchTime = "--";
    private String lostRate = "--";
    private String beforeBssid;
    private String afterBssid;
    private int beforeFreqType;
    private int afterFreqType;
    private int shakeCount;
    private String beforeWifiName;
    private String afterWifiName;
    /**
     * This is the numeric time of the switch, stored apart from the switchTime display string;
     * neither value updates the other.
     */
    private long switchTimestamp;
    private boolean isSwitch ;
    /**
     * Milliseconds, as read by getDelay; getsDelay returns the raw number.
     */
    private int sDelay ;
    private long testTime ;

    public long getTestTime() {
        return testTime;
    }

    public void setTestTime(long testTime) {
        this.testTime = testTime;
    }

    public String getSwitchTime() {
        return switchTime;
    }

    public void setSwitchTime(String switchTime) {
        this.switchTime = switchTime;
    }

    public int getsDelay() {
        return sDelay;
    }

    public void setsDelay(int sDelay) {
        this.sDelay = sDelay;
    }

    public String getLostRate() {
        return lostRate;
    }

    public void setLostRate(String lostRate) {
        this.lostRate = lostRate;
    }

    public String getBeforeBssid() {
        return beforeBssid;
    }

    public void setBeforeBssid(String beforeBssid) {
        this.beforeBssid = beforeBssid;
    }

    public String getAfterBssid() {
        return afterBssid;
    }

    public void setAfterBssid(String afterBssid) {
        this.afterBssid = afterBssid;
    }

    public int getBeforeFreqType() {
        return beforeFreqType;
    }

    public void setBeforeFreqType(int beforeFreqType) {
        this.beforeFreqType = beforeFreqType;
    }

    public int getAfterFreqType() {
        return afterFreqType;
    }

    public void setAfterFreqType(int afterFreqType) {
        this.afterFreqType = afterFreqType;
    }

    public int getShakeCount() {
        return shakeCount;
    }

    public void setShakeCount(int shakeCount) {
        this.shakeCount = shakeCount;
    }

    public String getBeforeWifiName() {
        return beforeWifiName;
    }

    public void setBeforeWifiName(String beforeWifiName) {
        this.beforeWifiName = beforeWifiName;
    }

    public String getAfterWifiName() {
        return afterWifiName;
    }

    public void setAfterWifiName(String afterWifiName) {
        this.afterWifiName = afterWifiName;
    }

    public long getSwitchTimestamp() {
        return switchTimestamp;
    }

    public void setSwitchTimestamp(long switchTimestamp) {
        this.switchTimestamp = switchTimestamp;
    }

    public boolean isSwitch() {
        return isSwitch;
    }

    public void setSwitch(boolean aSwitch) {
        isSwitch = aSwitch;
    }

    public String getDelay() {
        // The limit is exclusive: 2000 gives "2000ms" and 2001 gives "大于2s". Negative values pass
        // through unchanged, so -1 gives "-1ms".
        if (sDelay > 2 * 1000) {
            return "大于2s";
        }
        return sDelay + "ms";

    }
}
