/*
 * Base for test results: holds ids, sample time and completion status, and turns a MOS score into
 * a one-character grade. Subclasses override getMos to supply the score and fillFailureData to set
 * failure values, which setCompletions triggers.
 */
package cn.veltanix.netmaster.entity;

import cn.veltanix.netmaster.entity.enumeration.EnumCompletions;

import java.io.Serializable;

public abstract class AbstractTestResult implements Serializable, Cloneable {
    /**
     * Marker value that subclasses write into fields that hold no measurement yet.
     */
    public static final int DEFAULT_VAL = -1;

    private static final double GRADE_BAD = 1.5;
    private static final double GRADE_POOR = 2.5;
    private static final double GRADE_M = 3.0;
    private static final double GRADE_GOOD = 3.5;
    private static final double GRADE_EXC = 4.5;
    private long id;
    private long sampleTime; //采样时间
    private long testId;
    private EnumCompletions completions;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getSampleTime() {
        return sampleTime;
    }

    public void setSampleTime(long sampleTime) {
        this.sampleTime = sampleTime;
    }

    public long getTestId() {
        return testId;
    }

    public void setTestId(long testId) {
        this.testId = testId;
    }

    public EnumCompletions getCompletions() {
        return completions;
    }

    /**
     * The status is stored before the hook runs, so fillFailureData already sees FAILURE; SUCCESS
     * and null skip the hook.
     */
    public void setCompletions(EnumCompletions completions) {
        this.completions = completions;
        if (completions == EnumCompletions.FAILURE) {
            fillFailureData();
        }
    }

    protected void fillFailureData() {

    }

    /**
     * Default score of 0, which getExpLevel grades as the lowest level.
     */
    public double getMos() {
        return 0;
    }

    /**
     * Thresholds are checked in rising order and the first one the score falls below wins: 3.2 is
     * not below 1.5, 2.5 or 3.0 but is below 3.5, so it gets 良; 3.5 or more gets 优.
     */
    public String getExpLevel() {
        if (getMos() < GRADE_BAD) {
            return "劣";
        } else if (getMos() < GRADE_POOR) {
            return "差";
        } else if (getMos() < GRADE_M) {
            return "中";
        } else if (getMos() < GRADE_GOOD) {
            return "良";
        }
        return "优";
    }

}
