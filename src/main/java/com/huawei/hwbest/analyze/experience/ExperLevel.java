/*
 * Describes one grade band loaded from a threshold JSON file; ExperScoreCalc picks the first band
 * whose range holds a ratio and copies the band's grade into the result.
 */
package com.huawei.hwbest.analyze.experience;

/**
 * E2E体验等级
 */
public class ExperLevel {

    /**
     * 等级
     */
    private int grade;

    /**
     * 分数百分比检测范围下限
     */
    private double lowValue;

    /**
     * 分数百分比检测范围上限
     */
    private double highValue;

    /**
     * 该等级描述
     */
    private String text;

    /**
     * 显示图片
     */
    private String icon;

    /**
     * 该等级是否需要启动端侧诊断
     */
    private boolean isDiagnosis;

    public int getGrade() {
        return grade;
    }

    /**
     * The range is half-open: a ratio equal to lowValue matches and one equal to highValue does
     * not, so with bands 0.6 to 0.8 and 0.8 to 1.0 a ratio of 0.8 lands in the upper band, while a
     * ratio exactly at the top band's highValue matches no band and grades as -1.
     */
    public double getHighValue() {
        return highValue;
    }

    public String getIcon() {
        return icon;
    }

    public double getLowValue() {
        return lowValue;
    }

    public String getText() {
        return text;
    }

    public boolean isDiagnosis() {
        return isDiagnosis;
    }

    public void setDiagnosis(boolean diagnosis) {
        isDiagnosis = diagnosis;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public void setHighValue(double highValue) {
        this.highValue = highValue;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setLowValue(double lowValue) {
        this.lowValue = lowValue;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * The boolean is printed under the key diagnosis, without the is prefix of the field.
     */
    @Override
    public String toString() {
        return "ExperLevel{" +
                "grade=" + grade +
                ", lowValue=" + lowValue +
                ", highValue=" + highValue +
                ", text='" + text + '\'' +
                ", icon='" + icon + '\'' +
                ", diagnosis=" + isDiagnosis +
                '}';
    }
}
