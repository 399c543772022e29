/*
 * Holds one game test session: start and end timestamps as text, a pcap file path, the measured
 * network delay, and a target IP that has a default.
 */
package com.huawei.hwbest.entity;

public class GameVpn {
    private String startTimestamp;
    private String endTimestamp;
    private String pcapPath;
    private double networkDelay;
    /**
     * The default address stays in place until setIp replaces it.
     */
    private String ip = "10.1.10.1";

    public String getEndTimestamp() {
        return this.endTimestamp;
    }

    public String getIp() {
        return this.ip;
    }

    public double getNetworkDelay() {
        return this.networkDelay;
    }

    public String getPcapPath() {
        return this.pcapPath;
    }

    public String getStartTimestamp() {
        return this.startTimestamp;
    }

    public void setEndTimestamp(final String endTimestamp) {
        this.endTimestamp = endTimestamp;
    }

    public void setIp(final String ip) {
        this.ip = ip;
    }

    /**
     * Stored as given; this class does not compute it.
     */
    public void setNetworkDelay(final double networkDelay) {
        this.networkDelay = networkDelay;
    }

    public void setPcapPath(final String pcapPath) {
        this.pcapPath = pcapPath;
    }

    public void setStartTimestamp(final String startTimestamp) {
        this.startTimestamp = startTimestamp;
    }
}
