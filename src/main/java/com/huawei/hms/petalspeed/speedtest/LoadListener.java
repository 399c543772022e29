package com.huawei.hms.petalspeed.speedtest;

import com.huawei.hms.petalspeed.speedtest.model.SpeedValueBean;

/**
 * Test load monitoring listener.
 */
public interface LoadListener {
    /**
     * Called when an exception occurs during the test load.
     *
     * @param exception Exception contents.
     */
    void onError(Exception exception);

    /**
     * Called with the server selected for the test load.
     *
     * @param speedTestServer server for test load.
     */
    void onServerSelected(final SpeedTestServer speedTestServer);

    /**
     * Called when the test load speed changes.
     *
     * @param speed speed value.
     * @param totalTransferSize total traffic during testing.
     * @param verdict evaluation verdict.
     */
    void onSpeedUpdate(float speed, long totalTransferSize, SpeedVerdict verdict);

    /**
     * Called for individual point values sampled by test load.
     *
     * @param sampleData sampling point speed data.
     * @param totalTransferSize total traffic during testing.
     */
    void onSample(SpeedValueBean sampleData, long totalTransferSize);
}
