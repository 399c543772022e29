/*
 * Base class for one measurement result, holding test id, record id, sample time, a recycle count
 * and a completion status. A result counts as SUCCESS until setCompletions is called with
 * something else. Passing FAILURE then calls the fillFailureData hook, which a subclass can
 * override to write failure values into its own fields.
 */
package com.huawei.hwbest.entity;

import com.huawei.hwbest.entity.enumeration.EnumCompletions;

import java.io.Serializable;

/**
 * 测量结果基类
 *
 */
public abstract class AbstractTestResult implements Serializable, Cloneable {
    private static final long serialVersionUID = 3910405228168551877L;
    /**
     * Set only through the constructors; the no-argument constructor passes 0 here.
     */
    protected int recyleCount=0;
    private long testId;
    private long id;
    private long sampleTime;
    private EnumCompletions completions = EnumCompletions.SUCCESS;

    public AbstractTestResult() {
        this(0);
    }

    public EnumCompletions getCompletions() {
        return this.completions;
    }

    public long getId() {
        return this.id;
    }

    public int getRecyleCounts() {
        return this.recyleCount;
    }

    public long getSampleTime() {
        return this.sampleTime;
    }

    public long getTestId() {
        return this.testId;
    }

    /**
     * The status is stored before the hook runs, so an override of fillFailureData already sees
     * FAILURE from getCompletions.
     */
    public void setCompletions(final EnumCompletions completions) {
        this.completions = completions;
        if (completions == EnumCompletions.FAILURE) {
            this.fillFailureData();
        }
    }

    public void setId(final long id) {
        this.id = id;
    }

    public void setSampleTime(final long sampleTime) {
        this.sampleTime = sampleTime;
    }

    public void setTestId(final long testId) {
        this.testId = testId;
    }

    public AbstractTestResult(int recyleCount) {
        this.recyleCount = recyleCount;
    }

    /**
     * Does nothing here, so a subclass that does not override it keeps its measured values after a
     * FAILURE.
     */
    protected void fillFailureData() {

    }

    /**
     * Always 0 in the base class; only a subclass override gives a real score.
     */
    public double getMos() {
        return 0;
    }
}
