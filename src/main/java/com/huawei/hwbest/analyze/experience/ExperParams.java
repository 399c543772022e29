/*
 * Carries one measured item, or the complex aggregate, through ExperScoreCalc: callers set type
 * and value, and calcExperScore fills totalScore, experScore, ratio, level and grade in place. The
 * calculator builds the complex instance itself, with type COMPLEX and the sums of the per-item
 * scores.
 */
package com.huawei.hwbest.analyze.experience;

/**
 * E2E体验指数测量项结果
 */
public class ExperParams {

    /**
     * 指数类型
     */
    private ExperIndexType type;

    private String itemName;

    /**
     * 指标分数
     */
    private double value;

    /**
     * 体验指数总分
     */
    private double totalScore;

    /**
     * 体验指数得分
     */
    private double experScore;

    /**
     * 体验指数分数百分比
     */
    private double ratio;

    /**
     * 体验指数等级
     */
    private int grade;

    private double minMos;

    /**
     * 体验指数等级阈值等级
     */
    private ExperLevel level;

    public double getExperScore() {
        return experScore;
    }

    /**
     * Copied from the level's grade, or -1 when no band matched; an object returned before any
     * grading keeps the int default 0.
     */
    public int getGrade() {
        return grade;
    }

    public String getItemName() {
        return itemName;
    }

    /**
     * Null when the ratio fell outside every band.
     */
    public ExperLevel getLevel() {
        return level;
    }

    public double getMinMos() {
        return minMos;
    }

    /**
     * Keeps its previous value, 0.0 for a fresh object, when totalScore is 0, because the division
     * is then skipped.
     */
    public double getRatio() {
        return ratio;
    }

    public double getTotalScore() {
        return totalScore;
    }

    public ExperIndexType getType() {
        return type;
    }

    public double getValue() {
        return value;
    }

    public void setExperScore(double experScore) {
        this.experScore = experScore;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public void setLevel(ExperLevel level) {
        this.level = level;
    }

    public void setMinMos(double minMos) {
        this.minMos = minMos;
    }

    public void setRatio(double ratio) {
        this.ratio = ratio;
    }

    public void setTotalScore(double totalScore) {
        this.totalScore = totalScore;
    }

    public void setType(ExperIndexType type) {
        this.type = type;
    }

    public void setValue(double value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "ExperParams{" +
                "type=" + type +
                ", itemName='" + itemName + '\'' +
                ", value=" + value +
                ", totalScore=" + totalScore +
                ", experScore=" + experScore +
                ", ratio=" + ratio +
                ", grade=" + grade +
                ", level=" + level +
                '}';
    }

    /**
     * Type and value are the inputs the calculator reads; every other field starts at 0 or null.
     */
    public ExperParams(ExperIndexType type, double value) {
        this.type = type;
        this.value = value;
    }

    public ExperParams() {

    }
}
