/*
 * Describes the environment a test ran in: box id, operator, network type, Wi-Fi name, bandwidth
 * text, signal strength, location and software version. The constructor seeds the box id from the
 * SettingManager singleton. getBoxids adds the current settings suffix on every read rather than
 * storing it. copy builds a fresh instance carrying only part of these fields. getBandFloatValue
 * turns the bandwidth text into a number.
 */
package com.huawei.hwbest.entity;

import cn.veltanix.netmaster.utils.StringUtil;
import com.huawei.hwbest.entity.collector.WifiResults;
import com.huawei.hwbest.entity.map.LocationBean;
import com.huawei.hwbest.log.AppLogger;
import com.huawei.hwbest.setting.SettingManager;

public class CollectorResults extends AbstractTestResult {

    private static final AppLogger LOG = new AppLogger("CollectorResults");
    private static final long serialVersionUID = -1582483187346768170L;

    /**
     * Marks "unset" for networktype and signalStrength, and is the num value copy passes to
     * setBandwidths.
     */
    private static final int MINUS_ONE = -1;
    /**
     * Returned when the bandwidth text, after "M" and "G" are removed, is exactly "1". Both "1G"
     * and "1M" give 1024, while "100M" gives 100.0.
     */
    private static final float BAND = 1024F;
    private String boxid;
    private int isPosition;
    private String isp;
    private int networktype = MINUS_ONE;
    private String wifiName="";
    private String bandwidth = "";
    private int signalStrength = MINUS_ONE;
    /**
     * Carries the project's runtime-retained JsonIgnore marker. It starts as an empty
     * LocationBean, so copy can call getLocation().copy() unless setLocation was given null.
     */
    private @JsonIgnore
    LocationBean location = new LocationBean();
    /**
     * Transient, so Java serialization leaves it out; it is written only through setWifiResults
     * and has no getter here.
     */
    private transient WifiResults wifiResults = null;

    private String softwareVersion="";

    public CollectorResults() {
        this.setBoxids(SettingManager.getInstance().getBoxId());

    }

    /**
     * Copies bandwidth, box id, operator, Wi-Fi name, network type, a copy of the location and the
     * position flag. It leaves out signal strength, software version, wifiResults and the
     * base-class ids. It reads the raw boxid field rather than getBoxids, so the suffix is not
     * added twice.
     */
    public CollectorResults copy(){
        CollectorResults result = new CollectorResults();
        result.setBandwidths(this.getBandwidths(),MINUS_ONE);
        result.setBoxids(this.boxid);
        result.setIsp(this.getIsp());
        result.setWifiName(this.getWifiName());
        result.setNetworktypes(this.getNetworktypes());
        result.setLocation(this.getLocation().copy());
        result.setIsPosition(this.getIsPosition());
        return result;
    }

    public float getBandFloatValue() {
        // Empty bandwidth text returns -1. Text that is still not a number after the letters are
        // removed, such as "abc", makes Float.valueOf throw NumberFormatException.
        if (StringUtil.isEmpty(bandwidth)) {
            return -1;
        }
        String band = bandwidth.replace("M","").replace("G","");
        if ("1".equals(band)) {
            return BAND;
        } else {
            return Float.valueOf(band);
        }
    }

    /**
     * @return the bandwidth
     */
    public String getBandwidths() {
        return this.bandwidth;
    }

    /**
     * @return the boxid
     */
    public String getBoxids() {
        // The suffix is read from settings on each call. With boxid "A1" and suffix "x" this
        // returns "A1_x"; a null boxid gives "null_x".
        return this.boxid+"_"+SettingManager.getInstance().getBoxIdSuffix();
    }

    /**
     * @return the isPosition
     */
    public int getIsPosition() {
        return this.isPosition;
    }

    /**
     * @return the isp
     */
    public String getIsp() {
        return this.isp;
    }

    /**
     * @return the location
     */
    public LocationBean getLocation() {
        return this.location;
    }

    /**
     * @return the networktype
     */
    public int getNetworktypes() {
        return this.networktype;
    }

    /**
     * @return the wifiName
     */
    public String getWifiName() {
        return this.wifiName;
    }

    /**
     * @param bandwidth the bandwidth to set
     */
    public void setBandwidths(final String bandwidth,int num) {
        // The num argument is only logged and is not stored.
        LOG.debug("setting num = %s",num);
        this.bandwidth = bandwidth;
    }

    /**
     * @param boxid the boxid to set
     */
    public void setBoxids(final String boxid) {
        this.boxid = boxid;
    }

    /**
     * @param isPosition the isPosition to set
     */
    public void setIsPosition(final int isPosition) {
        this.isPosition = isPosition;
    }

    /**
     * @param isp the isp to set
     */
    public void setIsp(final String isp) {
        this.isp = isp;
    }

    /**
     * @param location the location to set
     */
    public void setLocation(final LocationBean location) {
        this.location = location;
    }

    /**
     * @param networktype the networktype to set
     */
    public void setNetworktypes(final int networktype) {
        this.networktype = networktype;
    }

    public void setSignalStrength(final int signalStrength) {
        this.signalStrength = signalStrength;
    }

    public void setSoftwareVersion(final String softwareVersion) {
        this.softwareVersion = softwareVersion;
    }

    /**
     * @param wifiName the wifiName to set
     */
    public void setWifiName(final String wifiName) {
        this.wifiName = wifiName;
    }

    /**
     * @param wifiResults the wifiResults to set
     */
    public void setWifiResults(final WifiResults wifiResults) {
        this.wifiResults = wifiResults;
    }
}
