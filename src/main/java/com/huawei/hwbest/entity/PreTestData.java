/*
 * Holds whole-network performance data. The type and the target IpBean list are fixed at
 * construction. The per-key Data results sit in a TreeMap, so getDatas lists them in ascending key
 * order. The BRAS IP, a code and a KPI test URL are set separately after construction.
 */
package com.huawei.hwbest.entity;

import com.huawei.hwbest.analyze.IpBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 整体性能数据
 */
public class PreTestData {

    private String brasIp;

    private int code;

    private String kpiTestUrl;

    private int type;

    private List<IpBean> ips;

    /**
     * The constructor creates a TreeMap here. setDataMap can swap in any Map, including null, and
     * the ordering of getDatas then follows that map.
     */
    private Map<Integer, Data> dataMap;

    /**
     * ips is kept as the given reference, so later changes to that list show through getIps.
     */
    public PreTestData(int type, List<IpBean> ips) {
        this.type = type;
        this.ips = ips;
        dataMap = new TreeMap<>();
    }

    public String getBrasIp() {
        return brasIp;
    }

    public int getCode() {
        return code;
    }

    public Map<Integer, Data> getDataMap() {
        return dataMap;
    }

    /**
     * Builds a new list on each call, and returns an empty list rather than null when the map is
     * null or empty. Changing the returned list does not change the map.
     */
    public List<Data> getDatas() {
        if (dataMap != null && dataMap.size() > 0) {
            return new ArrayList<>(dataMap.values());
        }
        return new ArrayList<>();
    }

    public List<IpBean> getIps() {
        return ips;
    }

    public String getKpiTestUrl() {
        return kpiTestUrl;
    }

    public int getType() {
        return type;
    }

    public void setBrasIp(String brasIp) {
        this.brasIp = brasIp;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setDataMap(Map<Integer, Data> dataMap) {
        this.dataMap = dataMap;
    }

    public void setIps(List<IpBean> ips) {
        this.ips = ips;
    }

    public void setKpiTestUrl(String kpiTestUrl) {
        this.kpiTestUrl = kpiTestUrl;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * One target's result: its IP, a delay value, a loss rate, the list of individual delay
     * samples and a type label.
     */
    public static class Data {
        private String ip;

        /**
         * 时延
         */
        private double delay;
        /**
         * 丢包率
         */
        private double lostPackageRate;

        /**
         * 时延
         */
        private List<Float> delays;
        /**
         * ip的类型
         */
        private String type;

        public double getDelay() {
            return delay;
        }

        public List<Float> getDelays() {
            return delays;
        }

        public String getIp() {
            return ip;
        }

        public double getLostPackageRate() {
            return lostPackageRate;
        }

        public String getType() {
            return type;
        }

        public void setDelay(double delay) {
            this.delay = delay;
        }

        public void setDelays(List<Float> delays) {
            this.delays = delays;
        }

        public void setIp(String ip) {
            this.ip = ip;
        }

        public void setLostPackageRate(double lostPackageRate) {
            this.lostPackageRate = lostPackageRate;
        }

        public void setType(String type) {
            this.type = type;
        }
    }

}
