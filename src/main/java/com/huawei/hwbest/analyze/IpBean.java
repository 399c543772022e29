/*
 * Holds the result for one hop. Gson fills it by field name and reads the address from either
 * "ipAddress" or "ip". type is transient, so Gson neither reads nor writes it; when built with new
 * it starts at FAIL until IpAnalyseTask.setIsp sets 0 or 1.
 */
package com.huawei.hwbest.analyze;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * ip对象.
 */
public class IpBean {
    /**
     * Marks a hop whose type has not been assigned yet.
     */
    private static final int FAIL = -1;

    private String ret;

    /**
     * Accepts either JSON key for the address; the value is written back out under "ipAddress".
     */
    @SerializedName(value = "ipAddress", alternate = "ip")
    private String ipAddress;

    private int level;

    private String operator;

    /**
     * setIsp assigns 0 for local network hops and 1 for operator hops.
     */
    private transient int type = FAIL;

    /**
     * The analysers read element 1 as the province and element 3 as the operator, checking the
     * list size before each read.
     */
    private List<String> data;

    public List<String> getData() {
        return data;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public int getLevel() {
        return level;
    }

    public String getOperator() {
        return operator;
    }

    public String getRet() {
        return ret;
    }

    public int getType() {
        return type;
    }

    public void setData(List<String> data) {
        this.data = data;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public void setRet(String ret) {
        this.ret = ret;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // The data list is printed under the label "isData".
        return "ret=" + ret + " ipAddress=" + ipAddress + " operator=" + operator + " type=" + type + " isData=" + data;
    }


    /**
     * IpBean.
     *
     * @param ipAddress ipAddress
     */
    public IpBean(String ipAddress) {
        this.ipAddress = ipAddress;
    }
}
