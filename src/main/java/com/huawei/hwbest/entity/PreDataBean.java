/*
 * Plain holder pairing an IP address with a result string.
 */
package com.huawei.hwbest.entity;

public class PreDataBean {
    private String ip;
    private String ret;

    public String getIp() {
        return ip;
    }

    public String getRet() {
        return ret;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setRet(String ret) {
        this.ret = ret;
    }
}
