/*
 * Holds the delay, packet loss rate and operator measured before and after a cross-network test,
 * plus the maximum delay for each side, and renders them all as one text line. Every field has a
 * plain getter and setter with no checks.
 */
package com.huawei.hwbest.entity.result;

/**
 * 跨网测试结果参数
 */
public class CorssNetResult {
    
    /**
     * The fields form before/after pairs. The numbers default to 0.0 and the operators to null
     * until they are set.
     */
    private double afterCorssNetDelay;
    private String afterCorssNetOperator;
    private double afterCorssNetPacketLossRate;
    private double beforeCorssNetDelay;
    private String beforeCorssNetOperator;
    private double beforeCorssNetPacketLossRate;
    /**
     * In the accessor names, the before maximum uses Cross while every other field uses Corss, so
     * callers must match each name exactly.
     */
    private double maxAfterCorssNetDelay;
    private double maxBeforeCrossNetDelay;
    
    public double getAfterCorssNetDelay() {
        return this.afterCorssNetDelay;
    }
    
    public String getAfterCorssNetOperator() {
        return this.afterCorssNetOperator;
    }
    
    public double getAfterCorssNetPacketLossRate() {
        return this.afterCorssNetPacketLossRate;
    }
    
    public double getBeforeCorssNetDelay() {
        return this.beforeCorssNetDelay;
    }
    
    public String getBeforeCorssNetOperator() {
        return this.beforeCorssNetOperator;
    }
    
    public double getBeforeCorssNetPacketLossRate() {
        return this.beforeCorssNetPacketLossRate;
    }
    
    public double getMaxAfterCorssNetDelay() {
        return this.maxAfterCorssNetDelay;
    }
    
    public double getMaxBeforeCrossNetDelay() {
        return this.maxBeforeCrossNetDelay;
    }
    
    public void setAfterCorssNetDelay(double afterCorssNetDelay) {
        this.afterCorssNetDelay = afterCorssNetDelay;
    }
    
    public void setAfterCorssNetOperator(String afterCorssNetOperator) {
        this.afterCorssNetOperator = afterCorssNetOperator;
    }
    
    public void setAfterCorssNetPacketLossRate(double afterCorssNetPacketLossRate) {
        this.afterCorssNetPacketLossRate = afterCorssNetPacketLossRate;
    }
    
    public void setBeforeCorssNetDelay(double beforeCorssNetDelay) {
        this.beforeCorssNetDelay = beforeCorssNetDelay;
    }
    
    public void setBeforeCorssNetOperator(String beforeCorssNetOperator) {
        this.beforeCorssNetOperator = beforeCorssNetOperator;
    }
    
    public void setBeforeCorssNetPacketLossRate(double beforeCorssNetPacketLossRate) {
        this.beforeCorssNetPacketLossRate = beforeCorssNetPacketLossRate;
    }
    
    public void setMaxAfterCorssNetDelay(double maxAfterCorssNetDelay) {
        this.maxAfterCorssNetDelay = maxAfterCorssNetDelay;
    }
    
    public void setMaxBeforeCrossNetDelay(double maxBeforeCrossNetDelay) {
        this.maxBeforeCrossNetDelay = maxBeforeCrossNetDelay;
    }
    
    @Override
    public String toString() {
        // Every value, numbers included, is wrapped in single quotes. The first key is printed as
        // beforCorssNetDelay, and the two maxima come last, so the printed order differs from the
        // field order. A null operator prints as the text null.
        return "CorssNetResult{beforCorssNetDelay='" + this.beforeCorssNetDelay + '\'' + ", beforeCorssNetPacketLossRate='" + this.beforeCorssNetPacketLossRate + '\'' + ", beforeCorssNetOperator='" + this.beforeCorssNetOperator + '\'' + ", afterCorssNetDelay='" + this.afterCorssNetDelay + '\'' + ", afterCorssNetPacketLossRate='" + this.afterCorssNetPacketLossRate + '\'' + ", afterCorssNetOperator='" + this.afterCorssNetOperator + '\'' + ", maxBeforeCrossNetDelay='" + this.maxBeforeCrossNetDelay + '\'' + ", maxAfterCorssNetDelay='" + this.maxAfterCorssNetDelay + '\'' + '}';
    }
}
