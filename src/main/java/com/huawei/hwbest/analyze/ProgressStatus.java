/*
 * Carries one progress report: a progress value, a status code taken from the string constants
 * below, and a message. HbbServiceDiagnosis.changeProgress fills a fresh one through the setters
 * and passes it to AnalysisProgress.progress together with the result list.
 */
package com.huawei.hwbest.analyze;

/**
 * 进度返回结果
 *
 */
public class ProgressStatus {

    /**
     * 进行状态值
     */
    public static final String WAITTING = "WAITTING";   //等待开始
    public static final String RUNNING = "RUNNING";     //进行中
    public static final String SINGLE_TYPE_SUCCESS = "SINGLE_TYPE_SUCCESS";   //单个场景完成，成功
    public static final String SINGLE_TYPE_FAILED = "SINGLE_TYPE_FAILED";   //单个场景完成，失败
    public static final String SINGLE_TASK_SUCCESS = "SINGLE_TASK_SUCCESS"; //单个勘测任务完成，成功
    public static final String SINGLE_TASK_FAILURE = "SINGLE_TASK_FAILURE"; //单个勘测任务完成，失败


    private double progress;        //进度
    private String msg;             //消息提示或错误信息
    /**
     * Meant to hold one of the constants above, but the setter accepts any string and checks
     * nothing.
     */
    private String status;         //运行状态码

    public String getMsg() {
        return msg;
    }

    public double getProgress() {
        return progress;
    }

    public String getStatus() {
        return status;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setProgress(double progress) {
        this.progress = progress;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
