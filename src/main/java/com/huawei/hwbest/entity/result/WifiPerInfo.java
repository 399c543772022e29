/*
 * Groups a task id, an imei string and a list of WiFi samples with a box object whose debug flag
 * is copied from DebugSwitch when the holder is built.
 */
package com.huawei.hwbest.entity.result;

import com.huawei.hwbest.utils.DebugSwitch;

import java.util.List;

public class WifiPerInfo {

    private MoblileTestResultVo.Box boxInfo;

    private String imei;

    private long taskId;

    private List<WifiPerResult> wifi;

    /**
     * 构造函数
     */
    public WifiPerInfo() {
        // The box is created eagerly, so getBoxInfo never returns null unless setBoxInfo is given
        // null; a replacement box keeps whatever debug flag it already had.
        boxInfo = new MoblileTestResultVo.Box();
        boxInfo.setDebug(DebugSwitch.isDebug());
    }

    public MoblileTestResultVo.Box getBoxInfo() {
        return boxInfo;
    }

    public String getImei() {
        return imei;
    }

    public long getTaskId() {
        return taskId;
    }

    public List<WifiPerResult> getWifi() {
        return wifi;
    }

    public void setBoxInfo(MoblileTestResultVo.Box boxInfo) {
        this.boxInfo = boxInfo;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public void setWifi(List<WifiPerResult> wifi) {
        this.wifi = wifi;
    }
}
