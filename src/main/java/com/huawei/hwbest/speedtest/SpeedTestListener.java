/*
 * Callbacks a speed test reports through: an int progress, string values for server location,
 * carrier, delay and both speeds, a results object on finish, and an error message on failure.
 */
package com.huawei.hwbest.speedtest;

import com.huawei.hwbest.entity.speedtest.SpeedTestResults;

public interface SpeedTestListener {

    void speedTestFinish(SpeedTestResults results);

    void updateProgress(int progress);

    void serverLoaction(String serverLocation);

    void serverCarrier(String serverCarrier);

    void speedDelay(String speedDelay);

    void downloadSpeed(String downloadSpeed);

    void uploadSpeed(String uploadSpeed);

    void failed(String errorMsg);
}
