package com.huawei.hms.petalspeed.mobileinfo.bean;

/**
 * Signal of a cell, in the platform's units (dBm, dB, ASU, level 0 to 4).
 */
public class DataSignalStrength {
    private final int type;

    private int rssi;

    private int level;

    private int asu;

    private int evdoEcio;

    private int sinr;

    private int wcdmaRscp;

    private int rsrp;

    private int rsrq;

    private int cqi;

    private int[] nrData;

    private int actualNetwork;

    private int networkMode;

    /**
     * A reading of the same cell from another source, for the values this one lacks.
     */
    private DataSignalStrength substitute;

    /**
     * @param type cell type of the ECellInfo that read it
     */
    public DataSignalStrength(int type) {
        this.type = type;
    }

    public int getEnumType() {
        return type;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setAsu(int asu) {
        this.asu = asu;
    }

    public void setEvdoEcio(int evdoEcio) {
        this.evdoEcio = evdoEcio;
    }

    public void setSinr(int sinr) {
        this.sinr = sinr;
    }

    public void setWcdmaRscp(int wcdmaRscp) {
        this.wcdmaRscp = wcdmaRscp;
    }

    public void setRsrp(int rsrp) {
        this.rsrp = rsrp;
    }

    public void setRsrq(int rsrq) {
        this.rsrq = rsrq;
    }

    public void setCqi(int cqi) {
        this.cqi = cqi;
    }

    /**
     * NR readings: SS-RSRP, SS-RSRQ, SS-SINR, CSI-RSRP, CSI-RSRQ, CSI-SINR.
     */
    public void setNrData(int ssRsrp, int ssRsrq, int ssSinr, int csiRsrp, int csiRsrq, int csiSinr) {
        this.nrData = new int[] {ssRsrp, ssRsrq, ssSinr, csiRsrp, csiRsrq, csiSinr};
    }

    public void setActualNetwork(int actualNetwork) {
        this.actualNetwork = actualNetwork;
    }

    public void setNetworkMode(int networkMode) {
        this.networkMode = networkMode;
    }

    public void setSubstitute(DataSignalStrength substitute) {
        this.substitute = substitute;
    }
}
