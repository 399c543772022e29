/*
 * Answers every SpeedTestCallback event of one run by writing a line through LogManager.d,
 * prefixed with the run's task id. It keeps no state other than that id, and each method only
 * logs.
 */
package com.huawei.hms.petalspeed.speedtest;

import com.huawei.hms.petalspeed.speedtest.common.log.LogManager;
import com.huawei.hms.petalspeed.speedtest.model.SpeedResult;
import com.huawei.hms.petalspeed.speedtest.model.SpeedValueBean;

/**
 * Logs the course of one speed test run.
 */
public class SpeedTestCallbackImpl implements SpeedTestCallback {
    /**
     * The tag names the task rather than this class, so all these lines share the SpeedTestTask
     * tag.
     */
    public static final String TAG = "SpeedTestTask";

    private final long taskId;

    public SpeedTestCallbackImpl(long taskId) {
        this.taskId = taskId;
    }

    /**
     * Every event passes through here, so task 7 starting logs "task 7: start".
     */
    private void log(String event) {
        LogManager.d(TAG, "task " + taskId + ": " + event);
    }

    @Override
    public void onStart() {
        log("start");
    }

    @Override
    public void onError(Exception exception) {
        // String concatenation logs the exception through its toString.
        log("error " + exception);
    }

    @Override
    public void onPrepared(boolean success, SpeedTestConfig config) {
        // The flag is logged under the label "ai"; the config is not logged.
        log("prepared, ai " + success);
    }

    @Override
    public void onServerSelected(SpeedTestServer speedTestServer) {
        // The server is logged through its toString.
        log("server " + speedTestServer);
    }

    @Override
    public void onPingResult(SpeedResult.PingResult pingResult) {
        // The three values are logged as PingResult gives them, with ms and % labels added.
        log("ping " + pingResult.getPingLatency() + " ms, jitter " + pingResult.getJitterLatency()
            + " ms, loss " + pingResult.getPckLossPercent() + "%");
    }

    @Override
    public void onSample(SpeedValueBean sampleData) {
        log("sample " + sampleData.getIndex() + ": " + sampleData.getSpeedValue());
    }

    @Override
    public void onSpeedUpdate(float speed, long totalTransferSize, SpeedVerdict verdict) {
        // The verdict is not logged, and the bytes/ms label is added here whatever unit the speed
        // is in.
        log("speed " + speed + " bytes/ms, " + totalTransferSize + " bytes");
    }

    @Override
    public void onUploadSample(SpeedValueBean sampleData) {
        log("upload sample " + sampleData.getIndex() + ": " + sampleData.getSpeedValue());
    }

    @Override
    public void onUploadSpeedUpdate(float speed, long totalTransferSize, SpeedVerdict verdict) {
        log("upload speed " + speed + " bytes/ms, " + totalTransferSize + " bytes");
    }

    @Override
    public void onUploadError(Exception exception) {
        log("upload error " + exception);
    }

    @Override
    public void onFinish() {
        log("finish");
    }

    @Override
    public void onStop() {
        log("stop");
    }

    @Override
    public void suspendSpeedTest() {
        // Only logs; nothing is stopped here.
        log("suspend");
    }

    @Override
    public void onStopError(Exception exception) {
        log("stop error " + exception);
    }
}
