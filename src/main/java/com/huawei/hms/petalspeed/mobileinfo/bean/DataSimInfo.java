/*
 * Holds one SIM card's operator names, identifiers and codes, filled in one setter per field with
 * no checks. Any field that is never set keeps its default: null for the strings, 0 for the codes
 * and false for active.
 */
package com.huawei.hms.petalspeed.mobileinfo.bean;

/**
 * A SIM card and its operator.
 */
public class DataSimInfo {
    private String operatorName;

    private String simCarrierName;

    private String iccid;

    private String imsi;

    private String phoneNum;

    /**
     * Held as an int, so a leading zero is lost: "05" and "5" are stored alike.
     */
    private int mcc;

    private int mnc;

    private boolean active;

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    public void setSimCarrierName(String simCarrierName) {
        this.simCarrierName = simCarrierName;
    }

    public void setIccid(String iccid) {
        this.iccid = iccid;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public void setMcc(int mcc) {
        this.mcc = mcc;
    }

    public void setMnc(int mnc) {
        this.mnc = mnc;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
