/*
 * Holds one type's scoring config, read from a JSON array by ExperScoreCalc: weight becomes the
 * item's total score, and ppSeries is multiplied by the measured value to give the earned score.
 */
package com.huawei.hwbest.analyze.experience;

/**
 * E2E 体验指数测量参数总分配置
 */
public class ExperIndexWeight {

    /**
     * 体验指数类型
     */
    private ExperIndexType type;

    /**
     * 权重值, 默认为0.
     */
    private int weight = 0;

    /**
     * PP数列
     */
    private int ppSeries;

    /**
     * Used when no config matches a type; weight and ppSeries are both 0, so that item adds
     * nothing to the complex totals.
     */
    public static ExperIndexWeight getEmpty(ExperIndexType type) {
        ExperIndexWeight eip = new ExperIndexWeight();
        eip.setType(type);

        return eip;
    }

    public int getPpSeries() {
        return ppSeries;
    }

    public ExperIndexType getType() {
        return type;
    }

    public int getWeight() {
        return weight;
    }

    public void setPpSeries(int ppSeries) {
        this.ppSeries = ppSeries;
    }

    public void setType(ExperIndexType type) {
        this.type = type;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }
}
