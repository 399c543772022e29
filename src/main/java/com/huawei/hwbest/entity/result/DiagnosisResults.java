/*
 * Gathers the diagnosis results of one task together with a device identifier, the diagnosis time
 * and Wi-Fi info. addResult lets results arrive in batches, while setDiagnosisResult replaces the
 * whole list.
 */
package com.huawei.hwbest.entity.result;

import com.huawei.hwbest.analyze.diagnosis.DiagnosisResult;

import java.util.ArrayList;
import java.util.List;

public class DiagnosisResults {
    
    private List<DiagnosisResult> diagnosisResult;
    
    private long diagnosisTime;
    
    private String imei;
    
    private long taskId;
    
    private WifiResult wifiInfo;
    
    /**
     * Creates the list on the first call and then appends the batch. A null batch still leaves an
     * empty list in place. Example: addResult(null) followed by addResult([a, b]) gives [a, b].
     * After setDiagnosisResult, later calls append to the list that was set.
     */
    public void addResult(List<DiagnosisResult> result) {
        if (null == this.diagnosisResult) {
            this.diagnosisResult = new ArrayList<DiagnosisResult>();
        }
        if (null != result) {
            this.diagnosisResult.addAll(result);
        }
    }
    
    public List<DiagnosisResult> getDiagnosisResult() {
        return diagnosisResult;
    }
    
    public long getDiagnosisTime() {
        return diagnosisTime;
    }
    
    public String getImei() {
        return imei;
    }
    
    public long getTaskId() {
        return taskId;
    }
    
    public WifiResult getWifiInfo() {
        return wifiInfo;
    }
    
    public void setDiagnosisResult(List<DiagnosisResult> diagnosisResult) {
        this.diagnosisResult = diagnosisResult;
    }
    
    public void setDiagnosisTime(long diagnosisTime) {
        this.diagnosisTime = diagnosisTime;
    }
    
    public void setImei(String imei) {
        this.imei = imei;
    }
    
    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }
    
    public void setWifiInfo(WifiResult wifiInfo) {
        this.wifiInfo = wifiInfo;
    }
}
