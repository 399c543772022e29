/*
 * Holds the inputs of one HbbServiceDiagnosis run, an experience index type and a task ID, which
 * HbbServiceDiagnosis hands unchanged to DiagnosisRunner.
 */
package com.huawei.hwbest.analyze.diagnosis;

import com.huawei.hwbest.analyze.experience.ExperIndexType;

/**
 * 描述：HbbServiceDiagnosis诊断参数
 */
public class DiagnosisParams {

    /**
     * 任务类型
     */
    private ExperIndexType indexType;

    /**
     * 任务ID
     */
    private long taskId;

    public ExperIndexType getIndexType() {
        return indexType;
    }

    public long getTaskId() {
        return taskId;
    }

    public void setIndexType(ExperIndexType indexType) {
        this.indexType = indexType;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }
}
