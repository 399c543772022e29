/*
 * Merges several diagnosis results into one list row. newInstance seeds a row from the first
 * result. Each later result goes through addResult, which adds its delays and loss rates to
 * running sums and keeps the largest values seen. count records how many results were merged, so
 * the plain delay and rate fields hold totals, and a mean is the total divided by getCount.
 * indexType and wifiResult come only from the first result. rats and delys are set only from
 * outside through their setters.
 */
package com.huawei.hwbest.entity;

import com.huawei.hwbest.analyze.diagnosis.DiagnosisResult;
import com.huawei.hwbest.analyze.experience.ExperIndexType;
import com.huawei.hwbest.entity.result.WifiResult;

public class DiagnosisListItem {
    private static final int NUM_TWO = 2;
    private static final int NUM_THREE = 3;

    /**
     * After addResult this and the other non-max delay and rate fields hold sums over all merged
     * results, not single readings.
     */
    private double netDely; // 承载侧网络时延
    private double maxNetDely; // 承载侧网络时延最大值
    private double netRat;// 承载侧网络丢包率
    private double maxNetRat; // 承载侧网络丢包率最大值
    private double famDely; // 宽带侧网络时延
    private double maxFamDely; // 宽带侧网络时延最大值
    private double famRat; // 宽带侧网络丢包率
    private double maxFamRat; // 宽带侧网络丢包率最大值
    private double barsDely; // BRAS侧网络时延
    private double maxBarsDely; // BRAS侧网络时延最大值
    private double barsRat; // BRAS侧网络丢包率
    private double maxBarsRat; // BRAS侧网络丢包率最大值
    private ExperIndexType indexType;
    private int count;
    private double[] rats;
    private double[] delys;
    private WifiResult wifiResult;

    /**
     * The maximum delays start from the result's reported maximum delays. The maximum loss rates
     * start from its plain loss rates, so they track the highest per-result loss rate.
     */
    public static DiagnosisListItem newInstance(DiagnosisResult obj, WifiResult wifiResult) {
        DiagnosisListItem item = new DiagnosisListItem();
        item.indexType = obj.getIndexType();

        item.famDely = obj.getFamilyNetDelay();
        item.maxFamDely = obj.getMaxFamilyNetDelay();
        item.famRat = obj.getFamilyNetPacketLossRate();
        item.maxFamRat = obj.getFamilyNetPacketLossRate();

        item.netDely = obj.getBearerNetDelay();
        item.maxNetDely = obj.getMaxBearerNetDelay();
        item.netRat = obj.getBearerNetPacketLossRate();
        item.maxNetRat = obj.getBearerNetPacketLossRate();

        item.barsDely = obj.getBrasDelay();
        item.maxBarsDely = obj.getMaxBrasDelay();
        item.barsRat = obj.getBrasPacketLossRate();
        item.maxBarsRat = obj.getBrasPacketLossRate();

        item.wifiResult = wifiResult;
        // Raises count from 0 to 1, so the seeded row already counts its first result.
        item.count++;
        return item;

    }

    /**
     * Adds each delay and loss rate to its sum and keeps the larger of the stored and incoming
     * maximum. For example, a row seeded with family delay 10 and maximum 15 that receives delay
     * 20 and maximum 12 ends with famDely 30, maxFamDely 15 and count 2, giving a mean of 15. It
     * does not check that obj has the same index type as the row.
     */
    public void addResult(DiagnosisResult obj) {
        famDely += obj.getFamilyNetDelay();
        // On a tie the incoming value is taken, which is the same number.
        maxFamDely = maxFamDely > obj.getMaxFamilyNetDelay() ? maxFamDely : obj.getMaxFamilyNetDelay();

        famRat += obj.getFamilyNetPacketLossRate();
        maxFamRat = maxFamRat > obj.getFamilyNetPacketLossRate() ? maxFamRat : obj.getFamilyNetPacketLossRate();

        netDely += obj.getBearerNetDelay();
        maxNetDely = maxNetDely > obj.getMaxBearerNetDelay() ? maxNetDely : obj.getMaxBearerNetDelay();

        netRat += obj.getBearerNetPacketLossRate();
        maxNetRat = maxNetRat > obj.getBearerNetPacketLossRate() ? maxNetRat : obj.getBearerNetPacketLossRate();

        barsDely += obj.getBrasDelay();
        maxBarsDely = maxBarsDely > obj.getMaxBrasDelay() ? maxBarsDely : obj.getMaxBrasDelay();

        barsRat += obj.getBrasPacketLossRate();
        maxBarsRat = maxBarsRat > obj.getBrasPacketLossRate() ? maxBarsRat : obj.getBrasPacketLossRate();
        count++;

    }

    public double getBarsDely() {
        return this.barsDely;
    }

    public double getBarsRat() {
        return this.barsRat;
    }

    public int getCount() {
        return this.count;
    }

    public double[] getDelys() {
        return this.delys;
    }

    public double getFamDely() {
        return this.famDely;
    }

    public double getFamRat() {
        return this.famRat;
    }

    public ExperIndexType getIndexType() {
        return this.indexType;
    }

    public double getMaxBarsDely() {
        return this.maxBarsDely;
    }

    public double getMaxBarsRat() {
        return this.maxBarsRat;
    }

    public double getMaxFamDely() {
        return this.maxFamDely;
    }

    public double getMaxFamRat() {
        return this.maxFamRat;
    }

    public double getMaxNetDely() {
        return this.maxNetDely;
    }

    public double getMaxNetRat() {
        return this.maxNetRat;
    }

    public double getNetDely() {
        return this.netDely;
    }

    public double getNetRat() {
        return this.netRat;
    }

    public double[] getRats() {
        return this.rats;
    }

    public WifiResult getWifiResult() {
        return this.wifiResult;
    }

    public void setBarsDely(final double barsDely) {
        this.barsDely = barsDely;
    }

    public void setBarsRat(final double barsRat) {
        this.barsRat = barsRat;
    }

    public void setCount(final int count) {
        this.count = count;
    }

    public void setDelys(final double[] delys) {
        this.delys = delys;
    }

    public void setFamDely(final double famDely) {
        this.famDely = famDely;
    }

    public void setFamRat(final double famRat) {
        this.famRat = famRat;
    }

    public void setIndexType(final ExperIndexType indexType) {
        this.indexType = indexType;
    }

    public void setMaxBarsDely(final double maxBarsDely) {
        this.maxBarsDely = maxBarsDely;
    }

    public void setMaxBarsRat(final double maxBarsRat) {
        this.maxBarsRat = maxBarsRat;
    }

    public void setMaxFamDely(final double maxFamDely) {
        this.maxFamDely = maxFamDely;
    }

    public void setMaxFamRat(final double maxFamRat) {
        this.maxFamRat = maxFamRat;
    }

    public void setMaxNetDely(final double maxNetDely) {
        this.maxNetDely = maxNetDely;
    }

    public void setMaxNetRat(final double maxNetRat) {
        this.maxNetRat = maxNetRat;
    }

    public void setNetDely(final double netDely) {
        this.netDely = netDely;
    }

    public void setNetRat(final double netRat) {
        this.netRat = netRat;
    }

    public void setRats(final double[] rats) {
        this.rats = rats;
    }
}
