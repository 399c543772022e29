package com.huawei.hms.petalspeed.mobileinfo.bean;

/**
 * Identity of a cell. The meaning of area and cell id depends on the type: LAC and CID (GSM,
 * WCDMA, TD-SCDMA), SID and BID (CDMA), TAC and CI (LTE), TAC and NCI (NR).
 */
public class DataCellInfo {
    private final int type;

    private int area;

    private long cellId;

    private int ci;

    private int psc;

    private int arfcn;

    private int mcc;

    private int mnc;

    private int cdmaBid;

    private int cdmaNid;

    private int cdmaSid;

    private int eci;

    private int pci;

    private int[] bands;

    private long nci;

    private int actualNetwork;

    private int networkMode;

    /**
     * @param type cell type of the ECellInfo that read it
     */
    public DataCellInfo(int type) {
        this.type = type;
    }

    public DataCellInfo(int type, int area, long cellId) {
        this.type = type;
        this.area = area;
        this.cellId = cellId;
    }

    public int getEnumType() {
        return type;
    }

    public void setCi(int ci) {
        this.ci = ci;
    }

    public void setPsc(int psc) {
        this.psc = psc;
    }

    public void setArfcn(int arfcn) {
        this.arfcn = arfcn;
    }

    public void setMcc(int mcc) {
        this.mcc = mcc;
    }

    public void setMnc(int mnc) {
        this.mnc = mnc;
    }

    public void setCdmaBid(int cdmaBid) {
        this.cdmaBid = cdmaBid;
    }

    public void setCdmaNid(int cdmaNid) {
        this.cdmaNid = cdmaNid;
    }

    public void setCdmaSid(int cdmaSid) {
        this.cdmaSid = cdmaSid;
    }

    public void setEci(int eci) {
        this.eci = eci;
    }

    public void setPci(int pci) {
        this.pci = pci;
    }

    public void setBands(int[] bands) {
        this.bands = bands;
    }

    public void setNci(long nci) {
        this.nci = nci;
    }

    public void setActualNetwork(int actualNetwork) {
        this.actualNetwork = actualNetwork;
    }

    public void setNetworkMode(int networkMode) {
        this.networkMode = networkMode;
    }
}
