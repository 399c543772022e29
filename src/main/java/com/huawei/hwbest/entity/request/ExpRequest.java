/*
 * Request body that carries a list of experience-score parameters together with a device
 * identifier and a task id. The fields are only set and read through plain accessors; nothing here
 * checks, copies or fills them.
 */
package com.huawei.hwbest.entity.request;

import com.huawei.hwbest.analyze.experience.ExperParams;

import java.util.List;

public class ExpRequest {
    private List<ExperParams> experienceScore;
    private String imei;
    private long taskId;
    
    public List<ExperParams> getExperienceScore() {
        return experienceScore;
    }
    
    public String getImei() {
        return imei;
    }
    
    public long getTaskId() {
        return taskId;
    }
    
    public void setExperienceScore(List<ExperParams> experienceScore) {
        this.experienceScore = experienceScore;
    }
    
    public void setImei(String imei) {
        this.imei = imei;
    }
    
    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }
}
