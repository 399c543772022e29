package com.huawei.hms.petalspeed.speedtest;

import com.huawei.hms.petalspeed.speedtest.model.SpeedResult;
import com.huawei.hms.petalspeed.speedtest.model.SpeedValueBean;

/**
 * Speed Test callback interface.
 */
public interface SpeedTestCallback {

    /**
     * Called when the SpeedTest is started.
     */
    void onStart();

    /**
     * Called when an exception occurs during the SpeedTest.
     *
     * @param exception Exception contents.
     */
    void onError(final Exception exception);

    /**
     * Called when the test configuration is prepared.
     *
     * @param success whether the preparation succeeded.
     * @param config configuration contents.
     */
    void onPrepared(final boolean success, final SpeedTestConfig config);

    /**
     * Called after the test server is ready.
     *
     * @param speedTestServer server for test load.
     */
    void onServerSelected(final SpeedTestServer speedTestServer);

    /**
     * Called when the delay information is ready.
     *
     * @param pingResult delay information
     */
    void onPingResult(final SpeedResult.PingResult pingResult);

    /**
     * Called for individual point values sampled by test load (download).
     *
     * @param sampleData  sampling point speed data.
     */
    void onSample(SpeedValueBean sampleData);


    /**
     * Called when the test load speed changes (download).
     *
     * @param speed            speed value.
     * @param totalTransferSize total traffic during testing.
     * @param verdict          evaluation verdict.
     */
    void onSpeedUpdate(float speed, long totalTransferSize, SpeedVerdict verdict);

    /**
     * Called for individual point values sampled by test load (upload).
     *
     * @param sampleData  sampling point speed data.
     */
    void onUploadSample(SpeedValueBean sampleData);


    /**
     * Called when the test load speed changes (upload).
     *
     * @param speed            speed value.
     * @param totalTransferSize total traffic during testing.
     * @param verdict          evaluation verdict.
     */
    void onUploadSpeedUpdate(float speed, long totalTransferSize, SpeedVerdict verdict);

    /**
     * Called when an exception occurs during the upload test load.
     *
     * @param exception exception information.
     */
    void onUploadError(final Exception exception);


    /**
     * Called when the SpeedTest is finish.
     */
    void onFinish();

    /**
     * Called when the SpeedTest is finish and stop.
     */
    void onStop();

    /**
     * Called when the SpeedTest is suspend.
     */
    void suspendSpeedTest();

    /**
     * Called when the SpeedTest is stop unexpectedly.
     *
     * @param exception exception contents.
     */
    void onStopError(final Exception exception);
}
