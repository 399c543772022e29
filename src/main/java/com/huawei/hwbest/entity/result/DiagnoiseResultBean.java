/*
 * Holds one diagnosis test's id, item and content together with an IP list and per-target ping
 * results. The nested Data class carries each target's figures: delays as strings, an integer list
 * named abnormalList, a lost-packet rate, a maximum shake RTT and a type string. The setters store
 * the lists by reference and the getters return that same reference, so changes made by callers
 * show up here.
 */
package com.huawei.hwbest.entity.result;

import com.huawei.hwbest.analyze.IpBean;

import java.util.List;

public class DiagnoiseResultBean {
    
    private List<IpBean> ipList;
    
    /**
     * Stays null until setPingResyltList is called. The element type is the nested Data class
     * below.
     */
    private List<Data> pingResyltList;
    
    private String testContent;
    
    private long testId;
    
    private String testItem;
    
    public List<IpBean> getIpList() {
        return this.ipList;
    }
    
    public List<Data> getPingResyltList() {
        return this.pingResyltList;
    }
    
    public String getTestContent() {
        return this.testContent;
    }
    
    public long getTestId() {
        return this.testId;
    }
    
    public String getTestItem() {
        return this.testItem;
    }
    
    public void setIpList(List<IpBean> ipList) {
        this.ipList = ipList;
    }
    
    public void setPingResyltList(List<Data> pingResyltList) {
        this.pingResyltList = pingResyltList;
    }
    
    public void setTestContent(String testContent) {
        this.testContent = testContent;
    }
    
    public void setTestId(long testId) {
        this.testId = testId;
    }
    
    public void setTestItem(String testItem) {
        this.testItem = testItem;
    }
    
    /**
     * A static nested class, so its instances can be created without an outer bean. Each instance
     * describes one pinged IP.
     */
    public static class Data {
        
        private List<Integer> abnormalList;
        
        /**
         * The delays are held as strings rather than numbers.
         */
        private List<String> delays;
        
        private String ip;
        
        private double lostPackageRate;
        
        private double maxShakeRtt;
        
        private String type;
        
        public List<Integer> getAbnormalList() {
            return this.abnormalList;
        }
        
        public List<String> getDelays() {
            return this.delays;
        }
        
        public String getIp() {
            return this.ip;
        }
        
        public double getLostPackageRate() {
            return this.lostPackageRate;
        }
        
        public double getMaxShakeRtt() {
            return this.maxShakeRtt;
        }
        
        public String getType() {
            return this.type;
        }
        
        public void setAbnormalList(List<Integer> abnormalList) {
            this.abnormalList = abnormalList;
        }
        
        public void setDelays(List<String> delays) {
            this.delays = delays;
        }
        
        public void setIp(String ip) {
            this.ip = ip;
        }
        
        public void setLostPackageRate(double lostPackageRate) {
            this.lostPackageRate = lostPackageRate;
        }
        
        public void setMaxShakeRtt(double maxShakeRtt) {
            this.maxShakeRtt = maxShakeRtt;
        }
        
        public void setType(String type) {
            this.type = type;
        }
    }
}
