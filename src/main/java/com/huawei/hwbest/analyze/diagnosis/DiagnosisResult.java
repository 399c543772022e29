/*
 * Holds the outcome of one diagnosed item: delay, packet loss and jitter figures and abnormal
 * flags for the family, bearer, bras and before/after cross segments. It also holds per-segment
 * status codes that take the UNKNOWN, ABNORMAL, NORMAL or FAILURE values. Nothing here derives a
 * flag or status from the numbers; callers set each one through its setter. finishOne() and
 * finished() keep an atomic completion counter that is left out of serialization, getTypeToken()
 * supplies the Gson type for a list of results, and toString() summarises the family, bearer and
 * bras segments.
 */
package com.huawei.hwbest.analyze.diagnosis;

import com.google.gson.reflect.TypeToken;
import com.huawei.hwbest.analyze.experience.ExperIndexType;
import com.huawei.hwbest.entity.JsonIgnore;
import com.huawei.hwbest.entity.result.CorssNetResult;
import com.huawei.hwbest.entity.result.CrossProvinceResult;
import com.huawei.hwbest.entity.result.WifiResult;

import java.lang.reflect.Type;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 描述：勘测结果
 */
public class DiagnosisResult {

    /**
     * 未知状态
     */
    public static final int UNKNOWN = -1;

    /**
     * 异常
     */
    public static final int ABNORMAL = 0;

    /**
     * 正常
     */
    public static final int NORMAL = 1;

    /**
     * 检测失败
     */
    public static final int FAILURE = 2;


    /**
     * 已完成数
     */
    private final transient AtomicInteger count = new AtomicInteger(0);

    /**
     * FAIL and SUCCESS are the status words toString prints, and any status other than 1 prints
     * FAIL.
     */
    private static final String FAIL = "failed";
    private static final String SUCCESS = "succeed";
    /**
     * DELAY and LOSS begin with a space but the segment labels do not, so each loss value runs
     * into the next label, as in "loss=0.0server=succeed".
     */
    private static final String DELAY = " dely=";
    private static final String LOSS = " loss=";

    /**
     * Peak delay per segment, stored separately from the delay fields below and filled only
     * through their setters.
     */
    private double maxBrasDelay;
    private double maxBearerNetDelay;
    private double maxFamilyNetDelay;
    /**
     * Largest jitter RTT per segment; these fields and wifiResult carry the project's JsonIgnore
     * marker, while the other fields do not.
     */
    @JsonIgnore
    private double bearerMaxShakeRtt;
    @JsonIgnore
    private double brasMaxShakeRtt;
    @JsonIgnore
    private double afterCrossMaxShakeRtt;
    @JsonIgnore
    private double beforeCrossMaxShakeRtt;
    @JsonIgnore
    private double homeMaxShakeRtt;

    /**
     * Test identifier, stored and returned as given; toString leaves it out.
     */
    private long testId;

    /**
     * Experience index type of the item, the same type DiagnosisParams carries for the task.
     */
    private ExperIndexType indexType;

    /**
     * Set by callers to mark the whole item as failed. It is independent of the per-segment status
     * codes, so a failed item may still hold UNKNOWN statuses.
     */
    private boolean isFailed;
    /**
     * Flags for the cross-network and cross-province cases; their detail objects are
     * corssNetResult and crossProvinceResult below.
     */
    private boolean isCorssNet;
    private boolean isCorssProvince;

    /**
     * Both start true, so a result that no caller updates reports the counts as over.
     */
    private boolean isBrasCountOver = true;
    private boolean isBearerCountOver = true;

    /**
     * Each segment has three abnormal flags, for loss rate, delay and jitter, and all of them stay
     * false until a caller sets them.
     */
    private boolean bearerLossRateAbnormal;
    private boolean bearerDelayAbnormal;
    private boolean bearerShakeAbnormal;

    private boolean brasLossRateAbnormal;
    private boolean brasDelayAbnormal;
    private boolean brasShakeAbnormal;

    private boolean beforeCrossLossRateAbnormal;
    private boolean beforeCrossDelayAbnormal;
    private boolean beforeCrossShakeAbnormal;

    private boolean afterCrossLossRateAbnormal;
    private boolean afterCrossDelayAbnormal;
    private boolean afterCrossShakeAbnormal;

    private boolean familyLossRateAbnormal;
    private boolean familyDelayAbnormal;
    private boolean familyShakeAbnormal;

    /**
     * Latest delay per segment; the unit is whatever callers store, and toString prints the raw
     * double.
     */
    private double familyNetDelay;
    private double bearerNetDelay;
    private double brasDelay;

    /**
     * Packet loss rate per segment, printed raw by toString, so whether it is a fraction or a
     * percent is decided by callers.
     */
    private double familyNetPacketLossRate;
    private double bearerNetPacketLossRate;
    private double brasPacketLossRate;

    /**
     * Display name of the diagnosed item; toString leaves it out.
     */
    private String itemName;

    /**
     * Statuses start at UNKNOWN (-1), so a segment that was never tested is told apart from
     * ABNORMAL (0) and FAILURE (2). toString still prints "failed" for it, since only 1 counts as
     * success.
     */
    private int familyNetStatus = UNKNOWN;
    private int bearerNetStatus = UNKNOWN;
    private int brasStatus = UNKNOWN;
    private int busiServiceStatus = UNKNOWN;

    @JsonIgnore
    private WifiResult wifiResult;

    /**
     * Starts as an empty CorssNetResult, so getCorssNetResult() is non-null until a caller sets
     * null, while crossProvinceResult starts null.
     */
    private CorssNetResult corssNetResult = new CorssNetResult();

    private CrossProvinceResult crossProvinceResult;


    /**
     * Returns the generic type List<DiagnosisResult> captured by the private TypeToken subclass.
     * It is for Gson calls such as fromJson(json, DiagnosisResult.getTypeToken()), which need the
     * element type that a raw List.class would lose.
     */
    public static Type getTypeToken() {
        return new DiagnosisResultType().getType();
    }

    /**
     * Adds one to the completion counter atomically, so several threads can report finished parts
     * without losing updates. The counter is transient, so Gson skips it by default.
     */
    public void finishOne() {
        count.incrementAndGet();
    }

    /**
     * Reads the counter's current value; a caller comparing it to an expected total gets a
     * snapshot that other threads may move on right after.
     */
    public int finished() {
        return count.get();
    }

    public double getAfterCrossMaxShakeRtt() {
        return afterCrossMaxShakeRtt;
    }

    public double getBearerMaxShakeRtt() {
        return bearerMaxShakeRtt;
    }

    public double getBearerNetDelay() {
        return bearerNetDelay;
    }

    public double getBearerNetPacketLossRate() {
        return bearerNetPacketLossRate;
    }

    public int getBearerNetStatus() {
        return bearerNetStatus;
    }

    public double getBeforeCrossMaxShakeRtt() {
        return beforeCrossMaxShakeRtt;
    }

    public double getBrasDelay() {
        return brasDelay;
    }

    public double getBrasMaxShakeRtt() {
        return brasMaxShakeRtt;
    }

    public double getBrasPacketLossRate() {
        return brasPacketLossRate;
    }

    public int getBrasStatus() {
        return brasStatus;
    }

    public int getBusiServiceStatus() {
        return busiServiceStatus;
    }

    public CorssNetResult getCorssNetResult() {
        return corssNetResult;
    }

    /**
     * Null until setCrossProvinceResult is called, even when isCorssProvince is true.
     */
    public CrossProvinceResult getCrossProvinceResult() {
        return crossProvinceResult;
    }

    public double getFamilyNetDelay() {
        return familyNetDelay;
    }

    public double getFamilyNetPacketLossRate() {
        return familyNetPacketLossRate;
    }

    public int getFamilyNetStatus() {
        return familyNetStatus;
    }

    public double getHomeMaxShakeRtt() {
        return homeMaxShakeRtt;
    }

    public ExperIndexType getIndexType() {
        return indexType;
    }

    public String getItemName() {
        return itemName;
    }

    public double getMaxBearerNetDelay() {
        return maxBearerNetDelay;
    }

    public double getMaxBrasDelay() {
        return maxBrasDelay;
    }

    public double getMaxFamilyNetDelay() {
        return maxFamilyNetDelay;
    }

    public long getTestId() {
        return testId;
    }

    public WifiResult getWifiResult() {
        return wifiResult;
    }

    public boolean isAfterCrossDelayAbnormal() {
        return afterCrossDelayAbnormal;
    }

    public boolean isAfterCrossLossRateAbnormal() {
        return afterCrossLossRateAbnormal;
    }

    public boolean isAfterCrossShakeAbnormal() {
        return afterCrossShakeAbnormal;
    }

    public boolean isBearerCountOver() {
        return isBearerCountOver;
    }

    public boolean isBearerDelayAbnormal() {
        return bearerDelayAbnormal;
    }

    public boolean isBearerLossRateAbnormal() {
        return bearerLossRateAbnormal;
    }

    public boolean isBearerShakeAbnormal() {
        return bearerShakeAbnormal;
    }

    public boolean isBeforeCrossDelayAbnormal() {
        return beforeCrossDelayAbnormal;
    }

    public boolean isBeforeCrossLossRateAbnormal() {
        return beforeCrossLossRateAbnormal;
    }

    public boolean isBeforeCrossShakeAbnormal() {
        return beforeCrossShakeAbnormal;
    }

    public boolean isBrasCountOver() {
        return isBrasCountOver;
    }

    public boolean isBrasDelayAbnormal() {
        return brasDelayAbnormal;
    }

    public boolean isBrasLossRateAbnormal() {
        return brasLossRateAbnormal;
    }

    public boolean isBrasShakeAbnormal() {
        return brasShakeAbnormal;
    }

    public boolean isCorssNet() {
        return isCorssNet;
    }

    public boolean isCorssProvince() {
        return isCorssProvince;
    }

    public boolean isFailed() {
        return isFailed;
    }

    public boolean isFamilyDelayAbnormal() {
        return familyDelayAbnormal;
    }

    public boolean isFamilyLossRateAbnormal() {
        return familyLossRateAbnormal;
    }

    public boolean isFamilyShakeAbnormal() {
        return familyShakeAbnormal;
    }

    public void setAfterCrossDelayAbnormal(boolean afterCrossDelayAbnormal) {
        this.afterCrossDelayAbnormal = afterCrossDelayAbnormal;
    }

    public void setAfterCrossLossRateAbnormal(boolean afterCrossLossRateAbnormal) {
        this.afterCrossLossRateAbnormal = afterCrossLossRateAbnormal;
    }

    public void setAfterCrossMaxShakeRtt(double afterCrossMaxShakeRtt) {
        this.afterCrossMaxShakeRtt = afterCrossMaxShakeRtt;
    }

    public void setAfterCrossShakeAbnormal(boolean afterCrossShakeAbnormal) {
        this.afterCrossShakeAbnormal = afterCrossShakeAbnormal;
    }

    /**
     * Overrides the true default; there is no separate reset, so callers must pass true to restore
     * it.
     */
    public void setBearerCountOver(boolean isBearerCountOver) {
        this.isBearerCountOver = isBearerCountOver;
    }

    public void setBearerDelayAbnormal(boolean bearerDelayAbnormal) {
        this.bearerDelayAbnormal = bearerDelayAbnormal;
    }

    public void setBearerLossRateAbnormal(boolean bearerLossRateAbnormal) {
        this.bearerLossRateAbnormal = bearerLossRateAbnormal;
    }

    public void setBearerMaxShakeRtt(double bearerMaxShakeRtt) {
        this.bearerMaxShakeRtt = bearerMaxShakeRtt;
    }

    public void setBearerNetDelay(double bearerNetDelay) {
        this.bearerNetDelay = bearerNetDelay;
    }

    public void setBearerNetPacketLossRate(double bearerNetPacketLossRate) {
        this.bearerNetPacketLossRate = bearerNetPacketLossRate;
    }

    public void setBearerNetStatus(int bearerNetStatus) {
        this.bearerNetStatus = bearerNetStatus;
    }

    public void setBearerShakeAbnormal(boolean bearerShakeAbnormal) {
        this.bearerShakeAbnormal = bearerShakeAbnormal;
    }

    public void setBeforeCrossDelayAbnormal(boolean beforeCrossDelayAbnormal) {
        this.beforeCrossDelayAbnormal = beforeCrossDelayAbnormal;
    }

    public void setBeforeCrossLossRateAbnormal(boolean beforeCrossLossRateAbnormal) {
        this.beforeCrossLossRateAbnormal = beforeCrossLossRateAbnormal;
    }

    public void setBeforeCrossMaxShakeRtt(double beforeCrossMaxShakeRtt) {
        this.beforeCrossMaxShakeRtt = beforeCrossMaxShakeRtt;
    }

    public void setBeforeCrossShakeAbnormal(boolean beforeCrossShakeAbnormal) {
        this.beforeCrossShakeAbnormal = beforeCrossShakeAbnormal;
    }

    public void setBrasCountOver(boolean isBrasCountOver) {
        this.isBrasCountOver = isBrasCountOver;
    }

    public void setBrasDelay(double brasDelay) {
        this.brasDelay = brasDelay;
    }

    public void setBrasDelayAbnormal(boolean brasDelayAbnormal) {
        this.brasDelayAbnormal = brasDelayAbnormal;
    }

    public void setBrasLossRateAbnormal(boolean brasLossRateAbnormal) {
        this.brasLossRateAbnormal = brasLossRateAbnormal;
    }

    public void setBrasMaxShakeRtt(double brasMaxShakeRtt) {
        this.brasMaxShakeRtt = brasMaxShakeRtt;
    }

    public void setBrasPacketLossRate(double brasPacketLossRate) {
        this.brasPacketLossRate = brasPacketLossRate;
    }

    public void setBrasShakeAbnormal(boolean brasShakeAbnormal) {
        this.brasShakeAbnormal = brasShakeAbnormal;
    }

    public void setBrasStatus(int brasStatus) {
        this.brasStatus = brasStatus;
    }

    public void setBusiServiceStatus(int busiServiceStatus) {
        this.busiServiceStatus = busiServiceStatus;
    }

    public void setCorssNet(boolean isCorssNet) {
        this.isCorssNet = isCorssNet;
    }

    /**
     * Accepts null, after which getCorssNetResult() returns null.
     */
    public void setCorssNetResult(CorssNetResult corssNetResult) {
        this.corssNetResult = corssNetResult;
    }

    public void setCorssProvince(boolean isCorssProvince) {
        this.isCorssProvince = isCorssProvince;
    }

    public void setCrossProvinceResult(CrossProvinceResult crossProvinceResult) {
        this.crossProvinceResult = crossProvinceResult;
    }

    public void setFailed(boolean isFailed) {
        this.isFailed = isFailed;
    }

    public void setFamilyDelayAbnormal(boolean familyDelayAbnormal) {
        this.familyDelayAbnormal = familyDelayAbnormal;
    }

    public void setFamilyLossRateAbnormal(boolean familyLossRateAbnormal) {
        this.familyLossRateAbnormal = familyLossRateAbnormal;
    }

    public void setFamilyNetDelay(double familyNetDelay) {
        this.familyNetDelay = familyNetDelay;
    }

    public void setFamilyNetPacketLossRate(double familyNetPacketLossRate) {
        this.familyNetPacketLossRate = familyNetPacketLossRate;
    }

    public void setFamilyNetStatus(int familyNetStatus) {
        this.familyNetStatus = familyNetStatus;
    }

    public void setFamilyShakeAbnormal(boolean familyShakeAbnormal) {
        this.familyShakeAbnormal = familyShakeAbnormal;
    }

    public void setHomeMaxShakeRtt(double homeMaxShakeRtt) {
        this.homeMaxShakeRtt = homeMaxShakeRtt;
    }

    public void setIndexType(ExperIndexType indexType) {
        this.indexType = indexType;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public void setMaxBearerNetDelay(double maxBearerNetDelay) {
        this.maxBearerNetDelay = maxBearerNetDelay;
    }

    public void setMaxBrasDelay(double maxBrasDelay) {
        this.maxBrasDelay = maxBrasDelay;
    }

    public void setMaxFamilyNetDelay(double maxFamilyNetDelay) {
        this.maxFamilyNetDelay = maxFamilyNetDelay;
    }

    public void setTestId(long testId) {
        this.testId = testId;
    }

    /**
     * The WifiResult is stored by reference, so later changes to that object show through
     * getWifiResult().
     */
    public void setWifiResult(WifiResult wifiResult) {
        this.wifiResult = wifiResult;
    }

    /**
     * Concatenates status, delay and loss for the family (labelled wifi), bearer (labelled server)
     * and bras (labelled insert) segments. For example, familyNetStatus 1, delay 12.5, loss 0.0
     * and bearerNetStatus UNKNOWN begin "wifi=succeed dely=12.5 loss=0.0server=failed".
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("wifi=").append(familyNetStatus == 1 ? SUCCESS : FAIL);
        builder.append(DELAY).append(familyNetDelay);
        builder.append(LOSS).append(familyNetPacketLossRate);
        builder.append("server=").append(bearerNetStatus == 1 ? SUCCESS : FAIL);
        builder.append(DELAY).append(bearerNetDelay);
        builder.append(LOSS).append(bearerNetPacketLossRate);
        builder.append("insert=").append(brasStatus == 1 ? SUCCESS : FAIL);
        builder.append(DELAY).append(brasDelay);
        builder.append(LOSS).append(brasPacketLossRate);
        return builder.toString();
    }

    /**
     * Exists only so TypeToken can read its generic superclass; getTypeToken() creates a new
     * instance on each call.
     */
    private static class DiagnosisResultType extends TypeToken<List<DiagnosisResult>> {
    }
}
