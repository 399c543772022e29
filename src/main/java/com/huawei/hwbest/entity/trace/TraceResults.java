/*
 * Holds the results of one trace test as a mutable bean: the device and app identity, the tester's
 * location and address, the test identifiers and timing, the source and resolved URLs with video
 * clarity, and the ordered list of Hop records. Every String field starts as an empty string and
 * every number starts at zero, so a getter returns null only if a setter was given null. reset
 * puts nearly every field back to that starting state, which lets one instance be reused across
 * runs.
 */
package com.huawei.hwbest.entity.trace;

import java.util.ArrayList;

public class TraceResults {
    private String uuid = "";

    private String osType = "";

    private String version = "";

    private String countryCode = "";

    private String country = "";

    private String city = "";

    private String lat = "";

    private String lon = "";

    private String ip = "";

    private String testTime = "";

    private long testId = 0L;

    private int tatalTimeConsuming = 0;

    private String serverIp = "";

    private String srcUrl = "";

    private String realUrl = "";

    private String videoClarity = "";

    /**
     * Starts as an empty list that this object creates; after setHopList it holds the caller's
     * list instead, and both sides then share it.
     */
    private ArrayList<Hop> hopList = new ArrayList<Hop>();

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getCountryCode() {
        return countryCode;
    }

    /**
     * Returns the live list, not a copy, so a caller that adds hops changes this object's state
     * directly.
     */
    public ArrayList<Hop> getHopList() {
        return hopList;
    }

    public String getIp() {
        return ip;
    }

    public String getLat() {
        return lat;
    }

    public String getLon() {
        return lon;
    }

    public String getOsType() {
        return osType;
    }

    public String getRealUrl() {
        return realUrl;
    }

    public String getServerIp() {
        return serverIp;
    }

    public String getSrcUrl() {
        return srcUrl;
    }

    public int getTatalTimeConsuming() {
        return tatalTimeConsuming;
    }

    public long getTestId() {
        return testId;
    }

    public String getTestTime() {
        return testTime;
    }

    public String getUuid() {
        return uuid;
    }

    public String getVersion() {
        return version;
    }

    public String getVideoClarity() {
        return videoClarity;
    }

    /**
     * Sets every field except testTime back to its declared initial value; testTime keeps whatever
     * was last set.
     */
    public void reset() {
        country = "";
        countryCode = "";
        city = "";
        ip = "";
        lat = "";
        lon = "";
        uuid = "";
        osType = "";
        version = "";
        testId = 0L;
        tatalTimeConsuming = 0;
        serverIp = "";
        srcUrl = "";
        realUrl = "";
        videoClarity = "";

        // Clears the held list in place instead of replacing it, so a list passed in through
        // setHopList or taken from getHopList is emptied as well; the isEmpty check only skips the
        // call when there is nothing to clear.
        if (!hopList.isEmpty()) {
            hopList.clear();
        }
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    /**
     * Stores the reference as given; if null is passed, a later reset throws NullPointerException
     * at hopList.isEmpty().
     */
    public void setHopList(ArrayList<Hop> hopList) {
        this.hopList = hopList;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public void setOsType(String osType) {
        this.osType = osType;
    }

    public void setRealUrl(String realUrl) {
        this.realUrl = realUrl;
    }

    public void setServerIp(String serverIp) {
        this.serverIp = serverIp;
    }

    public void setSrcUrl(String srcUrl) {
        this.srcUrl = srcUrl;
    }

    public void setTatalTimeConsuming(int tatalTimeConsuming) {
        this.tatalTimeConsuming = tatalTimeConsuming;
    }

    public void setTestId(long testId) {
        this.testId = testId;
    }

    public void setTestTime(String testTime) {
        this.testTime = testTime;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setVideoClarity(String videoClarity) {
        this.videoClarity = videoClarity;
    }

}
