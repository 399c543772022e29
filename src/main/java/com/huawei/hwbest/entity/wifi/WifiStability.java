/*
 * Carries the outcome of a WiFi stability test: the network under test, progress, raw signal and
 * rate samples as strings, and their summaries with an experience score. Location data comes from
 * AbsLocation. createResult copies the summaries into a new Result: signal strength goes to the
 * rssi setters, negotiated rate to the speed setters, and the two variance fields fill the
 * Result's shake values. The rssi, speed, rssiShake and speedShake fields are stored here but not
 * read by createResult.
 */
package com.huawei.hwbest.entity.wifi;

import com.huawei.hwbest.entity.AbsLocation;

/**
 * WiFi稳定性
 */
public class WifiStability extends AbsLocation {
    /**
     * A long here, unlike the string taskId of WifiRoamVo; it is 0 until set.
     */
    private long taskId; // 唯一标识

    private String operator; // 运营商

    private String imei; // IMEI

    private String broadbandPackage; // 用户宽带包

    private String wifiName; // WiFi名

    private String type; // WiFi模式

    private String channel; // 频点

    private String channelWidth; // 频宽

    /**
     * Kept as text, so it must be parsed before use as a count.
     */
    private String testTimes; // 测试次数

    /**
     * Free text; nothing here ties it to isFinish.
     */
    private String progress; // 进度

    /**
     * Read through isFinish and written through setFinish.
     */
    private boolean isFinish; // 是否完成

    private String testtimelong; // 测试时长

    /**
     * Raw samples in one string; max, min, average and variance are set separately and never
     * recomputed from it.
     */
    private String signalStrengthInfo; // 信号强度数据

    private int signalStrengthMax; // 信号最大值

    private int signalStrengthMin; // 信号最小值

    /**
     * Float, while max and min are ints; createResult passes each one through its own setter.
     */
    private float signalStrengthAvg; // 信号平均值

    private double rssi;

    /**
     * Distinct from signalStrengthVariance; createResult doesn't use this value.
     */
    private double rssiShake; // 信号抖动

    /**
     * Becomes the Result's rssiShake in createResult.
     */
    private double signalStrengthVariance; // 信号方差

    /**
     * Raw rate samples; like signalStrengthInfo, the summaries below are not derived from it.
     */
    private String negotiatedRateInfo; // 速率数据

    private int negotiatedRateMax; // 速率最大值

    private int negotiatedRateMin; // 速率最小值

    private float negotiatedRateAvg; // 速率平均值

    /**
     * Stored alongside the negotiated rate summaries but not read by createResult.
     */
    private double speed; // 速率

    /**
     * Distinct from negotiatedRateVariance; createResult doesn't use this value.
     */
    private double speedShake; // 速率抖动

    /**
     * Becomes the Result's speedShake in createResult.
     */
    private double negotiatedRateVariance; // 速率方差

    /**
     * Becomes the Result's score in createResult.
     */
    private float expScore; // 体验分

    private String sdkKey;

    /**
     * Builds a new Result on each call from the current field values, so later setter calls don't
     * change a Result already returned. For example, signal max -40, min -70 and variance 12.5
     * yield a Result with rssiMax -40, rssiMin -70 and rssiShake 12.5.
     */
    public Result createResult() {
        Result mResult = new Result();
        mResult.setRssiMax(getSignalStrengthMax());
        mResult.setRssiMin(getSignalStrengthMin());
        mResult.setRssiAvg(getSignalStrengthAvg());
        // The shake value comes from the variance field, not from the rssiShake field.
        mResult.setRssiShake(getSignalStrengthVariance());

        mResult.setSpeedMax(getNegotiatedRateMax());
        mResult.setSpeedMin(getNegotiatedRateMin());
        mResult.setSpeedAvg(getNegotiatedRateAvg());
        // As above, speedShake takes the variance, not the speedShake field.
        mResult.setSpeedShake(getNegotiatedRateVariance());

        mResult.setScore(getExpScore());
        return mResult;
    }

    public String getBroadbandPackage() {
        return broadbandPackage;
    }

    public String getChannel() {
        return channel;
    }

    public String getChannelWidth() {
        return channelWidth;
    }

    public float getExpScore() {
        return expScore;
    }

    public String getImei() {
        return imei;
    }

    public float getNegotiatedRateAvg() {
        return negotiatedRateAvg;
    }

    public String getNegotiatedRateInfo() {
        return negotiatedRateInfo;
    }

    public int getNegotiatedRateMax() {
        return negotiatedRateMax;
    }

    public int getNegotiatedRateMin() {
        return negotiatedRateMin;
    }

    public double getNegotiatedRateVariance() {
        return negotiatedRateVariance;
    }

    public String getOperator() {
        return operator;
    }

    public String getProgress() {
        return progress;
    }

    public double getRssi() {
        return rssi;
    }

    public double getRssiShake() {
        return rssiShake;
    }

    public float getSignalStrengthAvg() {
        return signalStrengthAvg;
    }

    public String getSignalStrengthInfo() {
        return signalStrengthInfo;
    }

    public int getSignalStrengthMax() {
        return signalStrengthMax;
    }

    public int getSignalStrengthMin() {
        return signalStrengthMin;
    }

    public double getSignalStrengthVariance() {
        return signalStrengthVariance;
    }

    public double getSpeed() {
        return speed;
    }

    public double getSpeedShake() {
        return speedShake;
    }

    public long getTaskId() {
        return taskId;
    }

    public String getTestTimes() {
        return testTimes;
    }

    public String getTesttimelong() {
        return testtimelong;
    }

    public String getType() {
        return type;
    }

    public String getWifiName() {
        return wifiName;
    }

    /**
     * The getter has no "get" prefix; bean tools would see the property as "finish".
     */
    public boolean isFinish() {
        return isFinish;
    }

    public void setBroadbandPackage(String broadbandPackage) {
        this.broadbandPackage = broadbandPackage;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setChannelWidth(String channelWidth) {
        this.channelWidth = channelWidth;
    }

    public void setExpScore(float expScore) {
        this.expScore = expScore;
    }

    public void setFinish(boolean finish) {
        isFinish = finish;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setNegotiatedRateAvg(float negotiatedRateAvg) {
        this.negotiatedRateAvg = negotiatedRateAvg;
    }

    public void setNegotiatedRateInfo(String negotiatedRateInfo) {
        this.negotiatedRateInfo = negotiatedRateInfo;
    }

    public void setNegotiatedRateMax(int negotiatedRateMax) {
        this.negotiatedRateMax = negotiatedRateMax;
    }

    public void setNegotiatedRateMin(int negotiatedRateMin) {
        this.negotiatedRateMin = negotiatedRateMin;
    }

    public void setNegotiatedRateVariance(double negotiatedRateVariance) {
        this.negotiatedRateVariance = negotiatedRateVariance;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    public void setRssi(double rssi) {
        this.rssi = rssi;
    }

    public void setRssiShake(double rssiShake) {
        this.rssiShake = rssiShake;
    }

    public void setSdkKey(String sdkKey) {
        this.sdkKey = sdkKey;
    }

    public void setSignalStrengthAvg(float signalStrengthAvg) {
        this.signalStrengthAvg = signalStrengthAvg;
    }

    public void setSignalStrengthInfo(String signalStrengthInfo) {
        this.signalStrengthInfo = signalStrengthInfo;
    }

    public void setSignalStrengthMax(int signalStrengthMax) {
        this.signalStrengthMax = signalStrengthMax;
    }

    public void setSignalStrengthMin(int signalStrengthMin) {
        this.signalStrengthMin = signalStrengthMin;
    }

    public void setSignalStrengthVariance(double signalStrengthVariance) {
        this.signalStrengthVariance = signalStrengthVariance;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public void setSpeedShake(double speedShake) {
        this.speedShake = speedShake;
    }

    /**
     * Replaces the default of 0; no uniqueness check is made.
     */
    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public void setTestTimes(String testTimes) {
        this.testTimes = testTimes;
    }

    public void setTesttimelong(String testtimelong) {
        this.testtimelong = testtimelong;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setWifiName(String wifiName) {
        this.wifiName = wifiName;
    }
}
