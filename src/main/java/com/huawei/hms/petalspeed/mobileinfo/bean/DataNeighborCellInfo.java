/*
 * Pairs one cell's identity with its signal reading; both references are set once in the
 * constructor and cannot change afterwards.
 */
package com.huawei.hms.petalspeed.mobileinfo.bean;

/**
 * A neighbouring cell with its signal.
 */
public class DataNeighborCellInfo {
    private final DataCellInfo cellInfo;

    private final DataSignalStrength signalStrength;

    public DataNeighborCellInfo(DataCellInfo cellInfo, DataSignalStrength signalStrength) {
        this.cellInfo = cellInfo;
        this.signalStrength = signalStrength;
    }
}
